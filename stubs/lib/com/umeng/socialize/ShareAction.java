/*
 * Stand-in for com.umeng.socialize.ShareAction (Umeng share SDK, not served). PLAIN: nothing leaves
 * the machine. share() keeps what it was given as the last share (ShareAction.getLastShare(), with
 * getPlatform() and getMedia(); the UMWeb gives URL, title, thumbnail and description), then
 * reports onStart and onResult (done) on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static volatile ShareAction lastShare;

    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        lastShare = this;
        final UMShareListener listener = callback;
        final SHARE_MEDIA shared = platform;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(shared);
                listener.onResult(shared);
            }
        });
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getMedia() {
        return media;
    }

    /** The ShareAction whose share() ran last, or null. */
    public static ShareAction getLastShare() {
        return lastShare;
    }

    /** Forgets the last share (for tests). */
    public static void clearLastShare() {
        lastShare = null;
    }
}
