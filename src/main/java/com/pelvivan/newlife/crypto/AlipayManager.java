/*
 * Plain billing stand-in for the Alipay payment call: the Alipay SDK is out of reach, so nothing is
 * ever paid here. pay() answers "cancel" (not paid) through the callback on the main thread. The
 * answer is the one static field `answer`; no main code ever sets it to a paid answer, only code
 * among the tests may set it to "success" or "delaySuccess" to drive the paid path.
 */
package com.pelvivan.newlife.crypto;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelvivan.newlife.api.ResultCallback;

public class AlipayManager {
    /**
     * What every pay() answers. "cancel" means not paid; only tests may set a paid answer.
     */
    static String answer = "cancel";

    private final ResultCallback callback;

    public AlipayManager(Activity activity, ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes the signed order string from the server and answers, a moment later on the main thread,
     * with the String in answer.
     */
    public void pay(String orderInfo) {
        final String result = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
