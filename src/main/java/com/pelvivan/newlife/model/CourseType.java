/*
 * Holds the list of CourseTypeInfo categories a category reply returns; the list stays null until
 * set.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of course/category, knowledge/category and myCourse/category. */
public class CourseType extends Response {
    private List<CourseTypeInfo> list;

    public List<CourseTypeInfo> getList() {
        return list;
    }

    public void setList(List<CourseTypeInfo> list) {
        this.list = list;
    }
}
