/*
 * Stand-in for com.aliyun.vodplayer.media.AliyunVidSts (Aliyun video player SDK, not served): the
 * video source (video id and STS credentials) handed to AliyunVodPlayerView.setVidSts. A plain
 * holder; getters let tests read it back.
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSts {

    private String vid;
    private String acId;
    private String akSceret;
    private String securityToken;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public void setAkSceret(String akSceret) {
        this.akSceret = akSceret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getVid() {
        return vid;
    }

    public String getAcId() {
        return acId;
    }

    public String getAkSceret() {
        return akSceret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
