/*
 * Stand-in for com.umeng.socialize.UMShareConfig (Umeng share SDK, not served): takes the one
 * setting the app makes. The stand-in sign-in does not depend on it.
 */
package com.umeng.socialize;

public class UMShareConfig {

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
