/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (old WeChat SDK package, not served): the
 * answer IWXAPI.handleIntent gives to IWXAPIEventHandler.onResp. errCode 0 = paid, -1 = error,
 * -2 = cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    /** The kind of request answered; 5 = pay. */
    public int getType() {
        return type;
    }
}
