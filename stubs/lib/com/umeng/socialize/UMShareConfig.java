/*
 * Stand-in for com.umeng.socialize.UMShareConfig (Umeng share SDK, not served): holds the one
 * setting the app makes. The stand-in sign-in does not depend on it.
 */
package com.umeng.socialize;

public class UMShareConfig {

    private boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }

    public boolean getNeedAuthOnGetUserInfo() {
        return needAuthOnGetUserInfo;
    }
}
