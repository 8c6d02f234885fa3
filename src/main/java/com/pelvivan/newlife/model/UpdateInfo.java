/*
 * Update reply: a download address, a content text and a state string beside the inherited code
 * and message.
 */
package com.pelvivan.newlife.model;

/** Reply of version. */
public class UpdateInfo extends Response {
    private String url;
    private String content;
    /**
     * State is held as text; no set of allowed values is enforced here.
     */
    private String state;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
