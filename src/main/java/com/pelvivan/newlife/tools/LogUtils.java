/*
 * Writes messages to the Android log at error level under a tag.
 */
package com.pelvivan.newlife.tools;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
