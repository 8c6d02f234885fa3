/*
 * Holds a login reply's aid and isNewPer, both Strings. isNewPer must be compared as text, since
 * nothing here turns it into a boolean.
 */
package com.pelvivan.newlife.model;

/** Reply of checkCode, bindWechat and getUserInfoByWechat. */
public class LoginInfo extends Response {
    private String aid;
    private String isNewPer;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getIsNewPer() {
        return isNewPer;
    }

    public void setIsNewPer(String isNewPer) {
        this.isNewPer = isNewPer;
    }
}
