/*
 * Receives the camera's auto-focus result and forwards the success flag to a registered Handler as
 * a delayed message. A handler is used once and then cleared. setHandler must therefore be called
 * before each autoFocus request, as CameraManager.requestAutoFocus does.
 */
package com.pelvivan.newlife.capture.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
    private static final String TAG = "CameraAutoFocusCallback";

    /**
     * Delay between focus completion and message delivery.
     */
    private static final long FOCUS_DELAY_MS = 1500L;

    private Handler handler;
    private int messageId;

    void setHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            // The message's what is messageId and its obj is the boxed success flag.
            Message message = handler.obtainMessage(messageId, success);
            // Deliver the focus result to the handler after a delay
            handler.sendMessageDelayed(message, FOCUS_DELAY_MS);
            // Cleared so that a later callback arriving without a new setHandler is only logged,
            // not delivered.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
