/*
 * Video detail reply: title, description and introduction text, an id for the hosted video,
 * purchase and free flags, a trial-play length, three playback switches, a count and a list of
 * ConsultInfo items. All flags and numbers arrive as Strings, so checks need string comparison and
 * arithmetic needs parsing.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of video. */
public class VideoDetailInfo extends Response {
    private String videoTitle;
    private String videoDescribe;
    private String videoIntroduce;
    /**
     * The hosted video id is kept apart from the display text fields above it.
     */
    private String aliVideoId;
    /**
     * Free flag is a String that is null when never set, so compare it with equals on a known
     * value, not with ==.
     */
    private String isFree;
    private String isAlreadyBuy;
    /**
     * Trial-play length is text with no unit stated here; parse it before comparing it with a
     * playback position.
     */
    private String tryPlayTime;
    /**
     * The three playback switches here are String flags, not booleans, stored as received.
     */
    private String isAutoPlay;
    private String isBackendPlay;
    private String isCirclePlay;
    /**
     * Count is a String and is not derived from the size of consultList.
     */
    private String count;
    /**
     * The consult list reference is stored and returned as is, not copied.
     */
    private List<ConsultInfo> consultList;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDescribe() {
        return videoDescribe;
    }

    public void setVideoDescribe(String videoDescribe) {
        this.videoDescribe = videoDescribe;
    }

    public String getVideoIntroduce() {
        return videoIntroduce;
    }

    public void setVideoIntroduce(String videoIntroduce) {
        this.videoIntroduce = videoIntroduce;
    }

    public String getAliVideoId() {
        return aliVideoId;
    }

    public void setAliVideoId(String aliVideoId) {
        this.aliVideoId = aliVideoId;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getIsAlreadyBuy() {
        return isAlreadyBuy;
    }

    public void setIsAlreadyBuy(String isAlreadyBuy) {
        this.isAlreadyBuy = isAlreadyBuy;
    }

    public String getTryPlayTime() {
        return tryPlayTime;
    }

    public void setTryPlayTime(String tryPlayTime) {
        this.tryPlayTime = tryPlayTime;
    }

    public String getIsAutoPlay() {
        return isAutoPlay;
    }

    public void setIsAutoPlay(String isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public String getIsBackendPlay() {
        return isBackendPlay;
    }

    public void setIsBackendPlay(String isBackendPlay) {
        this.isBackendPlay = isBackendPlay;
    }

    public String getIsCirclePlay() {
        return isCirclePlay;
    }

    public void setIsCirclePlay(String isCirclePlay) {
        this.isCirclePlay = isCirclePlay;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<ConsultInfo> getConsultList() {
        return consultList;
    }

    public void setConsultList(List<ConsultInfo> consultList) {
        this.consultList = consultList;
    }
}
