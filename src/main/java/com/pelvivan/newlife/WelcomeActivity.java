/*
 * Decides which screen follows launch, using values held in SpUtils: the "guide_show" first-launch
 * flag and the ad settings that AdActivity also reads. routeHandler carries the routing from
 * onCreate to the delayed message, and onDestroy removes that message.
 */
package com.pelvivan.newlife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelvivan.newlife.tools.SpUtils;

import java.io.File;

//启动开屏欢迎页面
public class WelcomeActivity extends Activity {
    /**
     * Kept as a field so that onDestroy can remove the message posted in onCreate.
     */
    private Handler routeHandler;

    /**
     * Sets no layout. After 2000 ms it routes as follows: on first launch to GuidePageActivity;
     * otherwise to AdActivity if the ad is enabled and its file exists; otherwise to MainActivity.
     * It finishes in every case. Leaving before then drops the pending route.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The default is true, so a device with no stored flag counts as a first launch.
                // The flag is cleared before the guide opens, so the guide appears only once.
                boolean isFirstOpen = SpUtils.getBoolean2("guide_show", true);
                if(isFirstOpen){//判断是否第一次打开，是：进入引导页，否：进入广告页/会员页
                    SpUtils.putBoolean("guide_show",false);
                    // The launching action goes to GuidePageActivity only when it is non-empty.
                    if(TextUtils.isEmpty(getIntent().getAction())) {
                        startActivity(new Intent(WelcomeActivity.this, GuidePageActivity.class));
                    }else {
                        startActivity(new Intent(WelcomeActivity.this, GuidePageActivity.class).setAction(getIntent().getAction()));
                    }
                    finish();
                }else {
                    String localUrl = SpUtils.getString2("openAdName", "");
                    String isShow = SpUtils.getString2("openAdIsShow", "0");
                    String openAdTime = SpUtils.getString2("openAdTime", "2");
                    File file = new File(localUrl);
                    // The ad is shown only when "openAdIsShow" is exactly "1" and the stored path
                    // names an existing file. The ad route passes no action, unlike the main
                    // route.
                    if (isShow.equals("1") && file.exists()) {
                        //广告页
                        startActivity(new Intent(WelcomeActivity.this, AdActivity.class));
                        finish();
                    } else {
                        //会员页面
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class).setAction(getIntent().getAction()));
                        finish();
                    }
                }
            }
        };
        // handleMessage ignores the message's what value of 0; only the delay matters.
        routeHandler.sendEmptyMessageDelayed(0,2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches every pending message and callback on this handler.
        routeHandler.removeCallbacksAndMessages(null);
    }
}
