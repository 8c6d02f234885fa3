/*
 * Screen width in pixels for callers that hold an Activity, delegated to the app-wide AppUtils
 * lookup.
 */
package com.pelvivan.newlife.tools;

import android.app.Activity;

public class DisplayUtils {

    /**
     * Same as AppUtils.getScreenWidth().
     */
    public static int getScreenWidth(Activity activity) {
        return AppUtils.getScreenWidth();
    }
}
