package com.pelvivan.newlife.capture.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Keeps the camera focusing while it is open. start() posts the first autofocus request, so it runs
 * after the caller's startPreview in the same main-thread turn; every focus result (which
 * CameraAutoFocusCallback delivers 1500 ms late) asks for the next one, until stop(). stopPreview
 * also ends the chain, since it clears the focus callback's handler.
 */
final class FocusController {
    private static final String TAG = "FocusController";
    private static final int MSG_FOCUS = 1;

    private static boolean running;

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CameraManager manager = CameraManager.get();
            if (!running || manager == null) {
                return;
            }
            try {
                manager.requestAutoFocus(this, MSG_FOCUS);
            } catch (RuntimeException e) {
                // Some cameras refuse autofocus; scanning goes on without it.
                Log.w(TAG, "Autofocus failed", e);
            }
        }
    };

    static void start() {
        running = true;
        handler.removeMessages(MSG_FOCUS);
        handler.sendEmptyMessage(MSG_FOCUS);
    }

    static void stop() {
        running = false;
        handler.removeMessages(MSG_FOCUS);
    }
}
