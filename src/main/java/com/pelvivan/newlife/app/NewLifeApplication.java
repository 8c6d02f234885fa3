package com.pelvivan.newlife.app;

import android.app.Application;
import android.content.Context;

import com.pelvivan.newlife.api.RequestHelper;

/**
 * Holds the app-wide Context that the static helpers (ToastUtils, SpUtils, AppUtils, UserSession)
 * use, and creates the shared request queue.
 */
public class NewLifeApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        RequestHelper.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
