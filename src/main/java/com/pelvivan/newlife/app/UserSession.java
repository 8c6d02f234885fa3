package com.pelvivan.newlife.app;

import com.pelvivan.newlife.tools.SpUtils;

/**
 * The login state. Everything is kept in SpUtils, so it survives a restart. The logged-in flag is
 * the preference "is_already_logined", which PersonFragment also reads directly. Nothing is set
 * while logged out, so every getter then returns "" (false for isLoggedIn).
 */
public class UserSession {
    private static final String KEY_AID = "aid";
    private static final String KEY_LOGGED_IN = "is_already_logined";
    private static final String KEY_UNION_ID = "union_id";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_WX_NICKNAME = "wx_nickname";
    private static final String KEY_ICON_URL = "icon_url";
    private static final String KEY_NICKNAME = "nickname";

    public static String getAid() {
        return SpUtils.getString2(KEY_AID, "");
    }

    public static void setAid(String aid) {
        SpUtils.putString(KEY_AID, aid);
    }

    /**
     * The user id is the account id.
     */
    public static String getUserId() {
        return getAid();
    }

    public static boolean isLoggedIn() {
        return SpUtils.getBoolean2(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        SpUtils.putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    public static String getUnionId() {
        return SpUtils.getString2(KEY_UNION_ID, "");
    }

    public static void setUnionId(String unionId) {
        SpUtils.putString(KEY_UNION_ID, unionId);
    }

    public static String getOpenId() {
        return SpUtils.getString2(KEY_OPEN_ID, "");
    }

    public static void setOpenId(String openId) {
        SpUtils.putString(KEY_OPEN_ID, openId);
    }

    public static String getWxNickname() {
        return SpUtils.getString2(KEY_WX_NICKNAME, "");
    }

    public static void setWxNickname(String wxNickname) {
        SpUtils.putString(KEY_WX_NICKNAME, wxNickname);
    }

    public static String getIconUrl() {
        return SpUtils.getString2(KEY_ICON_URL, "");
    }

    public static void setIconUrl(String iconUrl) {
        SpUtils.putString(KEY_ICON_URL, iconUrl);
    }

    /**
     * The name shown for the user: the nickname saved from the user page.
     */
    public static String getUserName() {
        return SpUtils.getString2(KEY_NICKNAME, "");
    }

    public static void saveNickname(String nickname) {
        SpUtils.putString(KEY_NICKNAME, nickname);
    }

    /**
     * Logs out locally: the account id, the logged-in flag, the nickname and the WeChat profile
     * are cleared. The last login phone ("phone") is kept for the phone form.
     */
    public static void clearLoginInfo() {
        SpUtils.putString(KEY_AID, "");
        SpUtils.putBoolean(KEY_LOGGED_IN, false);
        SpUtils.putString(KEY_NICKNAME, "");
        SpUtils.putString(KEY_UNION_ID, "");
        SpUtils.putString(KEY_OPEN_ID, "");
        SpUtils.putString(KEY_WX_NICKNAME, "");
        SpUtils.putString(KEY_ICON_URL, "");
    }

    public static void clearUser() {
        clearLoginInfo();
    }
}
