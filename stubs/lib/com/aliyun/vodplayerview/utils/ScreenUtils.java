/*
 * Stand-in for com.aliyun.vodplayerview.utils.ScreenUtils (Aliyun player view sources, not
 * served): the screen width in pixels.
 */
package com.aliyun.vodplayerview.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
