/*
 * Part of the WeChat pay stand-in (com.tencent.mm.sdk, not served): the one answer every WeChat
 * payment gets, and the extras that carry it to <app package>.wxapi.WXPayEntryActivity.
 * It answers UNPAID: -2, the user cancelled. Only code among the tests may set 0 = paid; no main
 * code ever sets it.
 */
package com.tencent.mm.sdk.openapi;

public class StandInPayAnswer {

    /** errCode of every pay answer: -2 = cancelled (unpaid). Tests only may set 0 = paid. */
    public static int payAnswer = -2;

    /** int extra: the kind of request answered (5 = pay). */
    public static final String EXTRA_TYPE = "standin_wx_resp_type";
    /** int extra: the answer's errCode. */
    public static final String EXTRA_ERR_CODE = "standin_wx_resp_errcode";
}
