/*
 * Stand-in for com.lidroid.xutils.http.ResponseInfo (xUtils 2, not served): the result handed to
 * RequestCallBack.onSuccess (the body String of a send, or the File of a download).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
