package com.pelvivan.newlife.api;

/**
 * One-shot result callback. Integer results (0/1...) are boxed, so receivers may cast with (int).
 */
public interface ResultCallback {
    void onResult(Object result);
}
