/*
 * Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, not served). PLAIN: nothing leaves
 * the machine and no WeChat app is involved. getPlatformInfo always signs in as ONE local stand-in
 * identity, reporting onStart and then onComplete(platform, 0, data) on the main thread, where data
 * holds these fixed values:
 *   "uid"     = "standin-uid-0001"
 *   "unionid" = "standin-uid-0001"
 *   "openid"  = "standin-openid-0001"
 *   "name"    = "本地微信用户"
 *   "iconurl" = ""   (no picture)
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final String STANDIN_UID = "standin-uid-0001";
    public static final String STANDIN_UNIONID = "standin-uid-0001";
    public static final String STANDIN_OPENID = "standin-openid-0001";
    public static final String STANDIN_NAME = "本地微信用户";
    public static final String STANDIN_ICONURL = "";

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> data = new HashMap<String, String>();
        data.put("uid", STANDIN_UID);
        data.put("unionid", STANDIN_UNIONID);
        data.put("openid", STANDIN_OPENID);
        data.put("name", STANDIN_NAME);
        data.put("iconurl", STANDIN_ICONURL);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 0, data);
            }
        });
    }

    /** Nothing is held per activity, so there is nothing to free. */
    public void release() {
    }
}
