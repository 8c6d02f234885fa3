/*
 * One course entry of a CourseListInfo list, held as five plain String properties with no checks.
 */
package com.pelvivan.newlife.model;

public class CourseListItemInfo {
    private String courseId;
    private String coursePic;
    private String courseTitle;
    /**
     * Like the CourseDetailInfo field of the same name this is a String, so both need the same
     * text comparison to tell whether a course is bought.
     */
    private String isAlreadyBuy;
    /**
     * type is a String here but an int in IconInfo and ModuleInfo.
     */
    private String type;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCoursePic() {
        return coursePic;
    }

    public void setCoursePic(String coursePic) {
        this.coursePic = coursePic;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getIsAlreadyBuy() {
        return isAlreadyBuy;
    }

    public void setIsAlreadyBuy(String isAlreadyBuy) {
        this.isAlreadyBuy = isAlreadyBuy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
