/*
 * Stand-in for com.umeng.socialize.media.UMImage (Umeng share SDK, not served): holds the image
 * URL given; nothing is loaded.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
