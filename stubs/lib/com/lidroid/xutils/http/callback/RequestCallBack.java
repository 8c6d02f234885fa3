/*
 * Stand-in for com.lidroid.xutils.http.callback.RequestCallBack (xUtils 2, not served). HttpUtils
 * calls every method on the main thread: onStart first, then onLoading as bytes move, then exactly
 * one of onSuccess or onFailure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * @param total       bytes expected (-1 when the server gives no length)
     * @param current     bytes sent or received so far
     * @param isUploading true while the request body is being sent
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
