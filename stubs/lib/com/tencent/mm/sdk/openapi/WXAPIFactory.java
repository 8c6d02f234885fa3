/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (old WeChat SDK package, not served).
 * PLAIN: nothing leaves the machine. The IWXAPI it makes:
 * - isWXAppInstalled(): true only when the package "com.tencent.mm" is installed (PackageManager);
 * - registerApp(appId): returns true;
 * - sendReq(PayReq), when installed: starts "<app package>.wxapi.WXPayEntryActivity" (new task)
 *   with the pay answer in its extras (StandInPayAnswer.EXTRA_*; errCode = StandInPayAnswer.payAnswer,
 *   -2 = cancelled unless a test set it) and returns true; otherwise returns false;
 * - handleIntent(intent, handler): when the intent carries such an answer, calls handler.onResp
 *   with it (that errCode) and returns true; otherwise returns false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || !isWXAppInstalled()) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent()
                    .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(StandInPayAnswer.EXTRA_TYPE, req.getType())
                    .putExtra(StandInPayAnswer.EXTRA_ERR_CODE, StandInPayAnswer.payAnswer);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(StandInPayAnswer.EXTRA_TYPE)) {
                return false;
            }
            handler.onResp(new BaseResp(intent.getIntExtra(StandInPayAnswer.EXTRA_ERR_CODE, -1)));
            return true;
        }
    }
}
