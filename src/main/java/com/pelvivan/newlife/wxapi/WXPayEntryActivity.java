package com.pelvivan.newlife.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with the result of a payment. It hands the intent to the WeChat api,
 * which calls onResp; errCode 0 means paid and is reported to the listener stored by
 * startPayResult as onPaySuccess, any other code as onPayFailure. Then the screen closes. Each
 * stored listener hears one result.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static PayResultListener payResultListener;

    private IWXAPI api;

    /**
     * Stores the listener that hears the next payment result.
     */
    public static void startPayResult(PayResultListener listener) {
        payResultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        // An intent that is no WeChat answer has nothing to show.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        PayResultListener listener = payResultListener;
        payResultListener = null;
        if (listener != null) {
            if (resp.errCode == 0) {
                listener.onPaySuccess();
            } else {
                listener.onPayFailure();
            }
        }
        finish();
    }

    public interface PayResultListener {
        void onPaySuccess();

        void onPayFailure();
    }
}
