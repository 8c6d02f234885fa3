/*
 * Holds one order row: its own id, the id of the course bought, a picture, a title, a price and a
 * pay flag, all set and read through plain accessors with no checks.
 */
package com.pelvivan.newlife.model;

/** Item of MyOrderInfo.orderList. */
public class OrderInfo {
    private String orderId;
    private String courseId;
    private String pic;
    private String title;
    /**
     * Price is kept as text, so any sum or comparison needs a parse first.
     */
    private String price;
    /**
     * Pay state is a String, not a boolean; when never set it reads as null.
     */
    private String isPay;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }
}
