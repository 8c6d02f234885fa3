/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (old WeChat SDK package, not served): a request
 * handed to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The kind of request; 5 = pay. */
    public abstract int getType();
}
