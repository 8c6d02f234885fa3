/*
 * Holds the user's orders as a list of OrderInfo with two counts kept as Strings. Neither count is
 * derived from orderList, and all three fields stay null until the reply sets them.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of order. */
public class MyOrderInfo extends Response {
    private String unOrderCnt;
    private String alreadyOrderCnt;
    private List<OrderInfo> orderList;

    public String getUnOrderCnt() {
        return unOrderCnt;
    }

    public void setUnOrderCnt(String unOrderCnt) {
        this.unOrderCnt = unOrderCnt;
    }

    public String getAlreadyOrderCnt() {
        return alreadyOrderCnt;
    }

    public void setAlreadyOrderCnt(String alreadyOrderCnt) {
        this.alreadyOrderCnt = alreadyOrderCnt;
    }

    public List<OrderInfo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderInfo> orderList) {
        this.orderList = orderList;
    }
}
