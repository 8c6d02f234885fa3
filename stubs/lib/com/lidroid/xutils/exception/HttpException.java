/*
 * Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2, not served): the failure
 * handed to RequestCallBack.onFailure. getExceptionCode() is the HTTP status, or 0 when no status
 * came back (connection or file error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
