/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (old WeChat SDK package, not served):
 * what IWXAPI.handleIntent reports to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
