/*
 * Shows toasts through the app Context, so callers need no Activity. The three public methods all
 * lead into showToast, which calls Toast.makeText directly on the main thread, or posts the call
 * there from any other thread.
 */
package com.pelvivan.newlife.tools;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelvivan.newlife.app.NewLifeApplication;

/**
 * Toasts on the app Context, always shown from the main thread.
 */
public class ToastUtils {

    public static void showShortToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void show(String message) {
        showShortToast(message);
    }

    private static void showToast(final String message, final int duration) {
        // A Toast needs a thread with a Looper, so a background caller's message and duration are
        // kept as finals and replayed on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(NewLifeApplication.getContext(), message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewLifeApplication.getContext(), message, duration).show();
                }
            });
        }
    }
}
