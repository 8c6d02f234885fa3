/*
 * Holds one course as the detail reply describes it: display texts, price texts and the list of
 * its videos as VideoInfo items. Every field is a String or a list, set and read through plain
 * accessors with no checks, so any may be null when the reply lacks it.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of course/detail. */
public class CourseDetailInfo extends Response {
    private String coursePic;
    /**
     * isAlreadyBuy is a String, not a boolean, and nothing here converts it, so callers decide
     * ownership by comparing its text.
     */
    private String isAlreadyBuy;
    private String courseTitle;
    private String courseDescribe;
    private String price;
    private String courseTime;
    private String priceDescribe;
    /**
     * Nothing initialises videoList, so a reply with no videos leaves it null rather than empty;
     * check it before iterating.
     */
    private List<VideoInfo> videoList;

    public String getCoursePic() {
        return coursePic;
    }

    public void setCoursePic(String coursePic) {
        this.coursePic = coursePic;
    }

    public String getIsAlreadyBuy() {
        return isAlreadyBuy;
    }

    public void setIsAlreadyBuy(String isAlreadyBuy) {
        this.isAlreadyBuy = isAlreadyBuy;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseDescribe() {
        return courseDescribe;
    }

    public void setCourseDescribe(String courseDescribe) {
        this.courseDescribe = courseDescribe;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getPriceDescribe() {
        return priceDescribe;
    }

    public void setPriceDescribe(String priceDescribe) {
        this.priceDescribe = priceDescribe;
    }

    public List<VideoInfo> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoInfo> videoList) {
        this.videoList = videoList;
    }
}
