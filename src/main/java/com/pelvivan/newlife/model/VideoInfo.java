/*
 * One video row: its id and its course id, the two titles, a picture, a browse time, a length, a
 * free flag and a trial-play length, all Strings with unchecked accessors.
 */
package com.pelvivan.newlife.model;

/** Video item of browseRecords and course/detail. */
public class VideoInfo {
    private String videoId;
    /**
     * Course id links the video to its course; both ids are Strings.
     */
    private String courseId;
    private String videoTitle;
    private String videoPic;
    private String courseTitle;
    /**
     * Browse time is text, so ordering rows by it needs parsing first.
     */
    private String browseTime;
    /**
     * Video length is also a String, kept in whatever format it was set.
     */
    private String videoTime;
    /**
     * Free flag and trial-play length mirror the same fields of VideoDetailInfo, and are also
     * Strings.
     */
    private String isFree;
    private String tryPlayTime;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getBrowseTime() {
        return browseTime;
    }

    public void setBrowseTime(String browseTime) {
        this.browseTime = browseTime;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getTryPlayTime() {
        return tryPlayTime;
    }

    public void setTryPlayTime(String tryPlayTime) {
        this.tryPlayTime = tryPlayTime;
    }
}
