package com.pelvivan.newlife.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelvivan.newlife.app.NewLifeApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved settings, in the app's SharedPreferences.
 * The video progress lives under the user's aid as one String: the JSON object text of the map
 * courseId+videoId -> position in ms, e.g. {"c1v1":"15000"}. VideoDetailActivity reads and writes
 * it as a map (getMap/putMap), MainActivity uploads the text (getString2) and login stores the
 * text the server returns (putFloat).
 */
public class SpUtils {
    private static final String NAME = "newlife";

    private static SharedPreferences prefs() {
        return NewLifeApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString2(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the progress text under key (a String, despite the name): the same key is read back
     * with getString2 and getMap.
     */
    public static void putFloat(String key, String value) {
        putString(key, value);
    }

    /**
     * The map stored by putMap (or the progress text) under key; empty when nothing is stored.
     */
    public static Map<String, String> getMap(String key) {
        String text = getString2(key, "");
        if (TextUtils.isEmpty(text)) {
            return new HashMap<>();
        }
        return JSON.parseObject(text, new TypeReference<HashMap<String, String>>() {
        });
    }

    public static void putMap(String key, Map<String, String> map) {
        putString(key, JSON.toJSONString(map));
    }
}
