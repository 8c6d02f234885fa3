/*
 * Carries the confirmed order's details as five String fields on top of what Response holds, each
 * with a plain getter and setter and no conversion.
 */
package com.pelvivan.newlife.model;

/** Reply of trade. */
public class ConfirmOrderInfo extends Response {
    private String orderId;
    private String courseName;
    private String orderTime;
    /**
     * Both prices stay as text, so callers must parse them before any arithmetic and must handle a
     * null or non-numeric value themselves.
     */
    private String coursePrice;
    private String realPrice;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(String coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }
}
