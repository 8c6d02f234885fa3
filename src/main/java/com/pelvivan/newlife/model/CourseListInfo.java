/*
 * Holds a course list reply with two lists of CourseListItemInfo, a hot list and a main list, each
 * with its own heading text, plus a count on top of what Response holds.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of course, course/search and myCourse. */
public class CourseListInfo extends Response {
    /**
     * count is text and is not derived from either list's size here, so it can differ from both.
     */
    private String count;
    private String hotCourseTitle;
    private String courseTitle;
    /**
     * Both lists use the same item type and stay null until set, so a reply without hot courses
     * leaves hotCourseList null.
     */
    private List<CourseListItemInfo> hotCourseList;
    private List<CourseListItemInfo> courseList;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getHotCourseTitle() {
        return hotCourseTitle;
    }

    public void setHotCourseTitle(String hotCourseTitle) {
        this.hotCourseTitle = hotCourseTitle;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public List<CourseListItemInfo> getHotCourseList() {
        return hotCourseList;
    }

    public void setHotCourseList(List<CourseListItemInfo> hotCourseList) {
        this.hotCourseList = hotCourseList;
    }

    public List<CourseListItemInfo> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListItemInfo> courseList) {
        this.courseList = courseList;
    }
}
