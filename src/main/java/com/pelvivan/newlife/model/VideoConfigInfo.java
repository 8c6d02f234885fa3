/*
 * Video configuration reply: three credential-style strings (an id, a secret and a token) beside
 * the inherited code and message, stored and returned unchanged.
 */
package com.pelvivan.newlife.model;

/** Reply of video/config. */
public class VideoConfigInfo extends Response {
    private String akId;
    private String akSecret;
    /**
     * Token is a plain String, with no expiry data kept alongside it.
     */
    private String scuToken;

    public String getAkId() {
        return akId;
    }

    public void setAkId(String akId) {
        this.akId = akId;
    }

    public String getAkSecret() {
        return akSecret;
    }

    public void setAkSecret(String akSecret) {
        this.akSecret = akSecret;
    }

    public String getScuToken() {
        return scuToken;
    }

    public void setScuToken(String scuToken) {
        this.scuToken = scuToken;
    }
}
