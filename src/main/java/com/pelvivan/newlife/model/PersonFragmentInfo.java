/*
 * Carries the personal-page data: the code and msg inherited from Response, plus profile text, a
 * picture, a nickname, a phone, two description lines, course and browsing counts and a code image
 * field. Every field is a String that stays null until its setter runs, and no accessor validates
 * or changes a value.
 */
package com.pelvivan.newlife.model;

/** Reply of userPage. */
public class PersonFragmentInfo extends Response {
    private String about;
    private String underActive;
    private String userPic;
    private String nickname;
    /**
     * Phone is stored exactly as given, with no format check.
     */
    private String phone;
    private String consultDesc;
    private String orderDesc;
    /**
     * Course count arrives as text rather than an int, so it is shown as is or parsed before any
     * arithmetic.
     */
    private String courseCount;
    /**
     * Browsing number is likewise a String; no range or format is checked here.
     */
    private String browsingNum;
    private String rqCode;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getUnderActive() {
        return underActive;
    }

    public void setUnderActive(String underActive) {
        this.underActive = underActive;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getConsultDesc() {
        return consultDesc;
    }

    public void setConsultDesc(String consultDesc) {
        this.consultDesc = consultDesc;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }

    public String getBrowsingNum() {
        return browsingNum;
    }

    public void setBrowsingNum(String browsingNum) {
        this.browsingNum = browsingNum;
    }

    public String getRqCode() {
        return rqCode;
    }

    public void setRqCode(String rqCode) {
        this.rqCode = rqCode;
    }
}
