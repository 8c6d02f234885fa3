package com.pelvivan.newlife.model;

/** Reply of getAlipayOrder; data is the signed order string. */
public class JointAlipayInfo extends Response {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
