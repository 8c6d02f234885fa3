/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (old WeChat SDK package, not served): the
 * answer IWXAPI.handleIntent gives to IWXAPIEventHandler.onResp. errCode 0 = paid, -1 = error,
 * -2 = cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;

    public BaseResp(int errCode) {
        this.errCode = errCode;
    }
}
