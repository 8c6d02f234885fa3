/*
 * Sends the app's HTTP calls through one shared Volley queue, which init, sendRequest and
 * uploadFiles each create lazily on first use. request is the usual entry point. It adds the
 * device id, signs the parameters with signParams, and builds either a POST body or a GET query.
 * It can show a LoadingDialog, then hands off to sendRequest, whose reply or failure comes back as
 * a string. uploadFiles signs its text fields the same way and posts them with files as multipart.
 * Results reach callers only through the Converter, as an object parsed from JSON by parseOrNull
 * or as null on failure; request and uploadFiles themselves return null.
 */
package com.pelvivan.newlife.api;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelvivan.newlife.state.IntHolder;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.HashUtils;
import com.pelvivan.newlife.tools.LogUtils;
import com.pelvivan.newlife.tools.ToastUtils;
import com.pelvivan.newlife.weight.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RequestHelper {
    /**
     * Shared by every method here. It stays null until init, sendRequest or uploadFiles creates
     * it, and is not replaced once set.
     */
    private static RequestQueue requestQueue;


    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // Only the first call creates the queue; later calls, even with another Context, keep the
        // existing one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, null);
        }
    }


    /**
     * 取消以 context 为 tag 的请求
     *
     * @param context
     */
    public static void cancelRequests(Context context) {
        // Does nothing before the queue exists; otherwise it cancels only requests whose tag
        // equals this context.
        if (requestQueue != null)
            requestQueue.cancelAll(context);
    }


    /**
     * 普通请求接口,上面链接下面参数
     *
     * @param context
     * @param url
     * @param map
     */
    public static void sendRequest(Context context, int method, final String url, final Map<String, String> map, final ResultCallback callback) {
        // Lazy creation lets this run even if init was never called.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, null);
        }
        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure reaches the callback as the string "0" before any toast, so
                // callers treat "0" as the failure marker.
                callback.onResult("0");
                // The toast is chosen by the Volley error type. In Volley, NoConnectionError is a
                // subclass of NetworkError, so it must be tested before the NetworkError branch or
                // it would get that branch's message.
                if (error instanceof ParseError) {
                    ToastUtils.showShortToast("\u89e3\u6790\u9519\u8bef");
                } else if (error instanceof NoConnectionError) {
                    ToastUtils.showShortToast("\u6ca1\u6709\u8fde\u63a5\u7f51\u7edc");
                } else if (error instanceof ServerError) {
                    ToastUtils.showShortToast("\u670d\u52a1\u5668\u9519\u8bef");
                } else if (error instanceof TimeoutError) {
                    ToastUtils.showShortToast("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6");
                } else if (error instanceof NetworkError) {
                    ToastUtils.showShortToast("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668");
                } else if (error instanceof AuthFailureError) {
                    ToastUtils.showShortToast("\u670d\u52a1\u5668\u9a8c\u8bc1\u5931\u8d25");
                } else {
                    ToastUtils.showShortToast("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    // Only errors matching none of the types above are logged.
                    Log.e("==", error.toString());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is sent as form parameters; Volley reads these for
                // body-carrying methods such as POST.
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This is a fresh map that shadows the parameter map, so each request carries only
                // the version: v1 header and none of the parameters.
                Map<String, String> map = new HashMap<String, String>();
                map.put("version", "v1");
                return map;
            }
        };
        // Volley's retry adds timeout × multiplier to the current timeout, so the single retry
        // waits 60 s after the first 30 s attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 1, 1.0f));
        requestQueue.add(stringRequest);
    }


    /**
     * 上传文件
     *
     * @param context
     * @param url
     * @param param
     * @param uploads 需要上传的文件,格式为 key@path
     */
    public static <T> T uploadFiles(Context context, String url, Map<String, String> param, String obj, List<String> uploads, Class<T> clazz, Converter converter) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context, null);
        //生成签名
        String sign = signParams(param);
        LogUtils.logError("sign", sign);
        // Text fields go first, then sign, then files. The sign covers only param, not the files
        // or itself.
        List<Part> parts = new ArrayList<Part>();
        for (String key : param.keySet())
            parts.add(new StringPart(key, param.get(key)));
        parts.add(new StringPart("sign", sign));
        for (String m : uploads) {
            // An entry without "@" splits into one piece and is skipped, and so is "photo@",
            // because split drops trailing empty strings. Only the first two pieces count:
            // "img@/a@b" gives key img and path /a.
            if (m.split("@").length == 1)
                continue;
            String key = m.split("@")[0];
            String value = m.split("@")[1];
            // One missing file aborts the whole upload: the converter gets null at once, no
            // request is queued, and the parts built so far are dropped.
            try {
                parts.add(new FilePart(key, new File(value)));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                converter.convert(null);
                return null;
            }
        }
        // Both listeners below dismiss this dialog if it is showing, on success and on failure
        // alike.
        LoadingDialog dialog = new LoadingDialog(context, "\u5904\u7406\u4e2d", false, true);
        MultipartRequest request = new MultipartRequest(url, parts.toArray(new Part[parts.size()]),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        LogUtils.logError("", s);
                        converter.convert(parseOrNull(s, clazz));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        converter.convert(null);
                    }
                }
        );
        requestQueue.add(request);
        return null;
    }

    /**
     * Joins the non-empty pairs in case-insensitive key order, each followed by "&", then appends
     * the key= suffix, hashes the string with HashUtils.hash and upper-cases the result. For
     * example, {b=2, A=1, c=""} hashes "A=1&b=2&" followed by the suffix.
     */
    private static String signParams(Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        String[] keys = map.keySet().toArray(new String[0]);
        Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
        // An empty map yields "&" plus the suffix. A non-empty map whose values are all null or
        // empty yields the suffix alone with no leading "&", so those two cases sign differently.
        if (map.size() > 0) {
            for (int i = 0; i < keys.length; i++) {
                // Null and empty values are left out of the signed string, though the map itself
                // still holds them.
                if (map.get(keys[i]) != null && !map.get(keys[i]).equals(""))
                    sb.append(keys[i] + "=" + map.get(keys[i]) + "&");
            }
        } else
            sb.append("&");
        Log.e("sing==", sb.toString());
        sb.append("key=SIGN_KEY_PLACEHOLDER");
        return HashUtils.hash(sb.toString()).toUpperCase();
    }

    /**
     * The reply as clazz; a body that is not JSON gives null, as a failure does.
     */
    static <T> T parseOrNull(String body, Class<T> clazz) {
        try {
            return JSON.parseObject(body, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //定义了一个简单的请求方法
    public static <T> T request(final Context context, int method, String domain, final String urlGet, String tip, final Map<String, String> map, boolean cancelable, boolean isShow, final Class<T> clazz, final Converter converter) {
        //附上device_id
        map.put("deviceId", AppUtils.getDeviceId());
        //计算sign签名
        String sign = signParams(map);
        // deviceId was put into the caller's own map before signing, so it is both signed and
        // sent, and the caller's map still contains it afterwards.
        String url = "";
        // For POST, sign is added only after signParams has run, so the sign never covers itself.
        // The map then carries deviceId and sign as form fields.
        if (method == StringRequest.Method.POST) {
            //如果是post请求 直接将sign签名放在参数列表即可
            map.put("sign", sign);
            url = domain + urlGet;
        } else {
            //如果使用get方式进行请求,则需要把传递的数据放在url里面
            String value = "";
            // For GET, the pairs follow the map's own iteration order, not the signing order. Each
            // pair comes after sign, for example domain+path?sign=ABC&deviceId=x. Values are
            // percent-encoded (a null value goes as "null"); the sign covers the plain values.
            if (map.size() > 0) {
                String[] keys = map.keySet().toArray(new String[0]);
                for (String key : keys) {
                    value += "&";
                    value += key + "=" + Uri.encode(String.valueOf(map.get(key)));
                }
            }
            url = domain + urlGet + "?sign=" + sign + value;
        }
        LogUtils.logError("url=", url);
        LogUtils.logError("sign", sign);
        // Stays null when isShow is false; the callback checks for null before dismissing.
        LoadingDialog dialog = null;
        //初始化进度条等基础化信息
        if (isShow) {
            dialog = new LoadingDialog(context, tip, cancelable, isShow);
            // Cancelling the dialog cancels every pending request in the shared queue, including
            // ones started elsewhere, not just this one.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    //dialog取消时,取消队列中所有请求
                    requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            //所有未完成的网络请求都不再继续回调方法
                            return true;
                        }
                    });
                }
            });
        }
        // A final copy lets the anonymous callback capture the dialog.
        final LoadingDialog finalDialog = dialog;
        sendRequest(context, method, url, map, new ResultCallback() {
            @Override
            public void onResult(Object o) {

                // The dialog is dismissed before the "0" check so it also closes when the request
                // fails. A failure reaches the converter as null.
                if (finalDialog != null && finalDialog.isShowing())
                    finalDialog.dismiss();
                // "0" is what sendRequest's error listener passes on failure, so the converter
                // gets null and no parsing is tried.
                if (o.toString().equals("0")) {
                    converter.convert(null);
                    return;
                }


                Log.e(urlGet + "=", o.toString());
                //拿到code 为-100 时通过 EventBus 发送事件
                try {
                    // The body is parsed here only to read code. A body that is not a JSON object
                    // is caught and only logged, and parsing into clazz below still runs. In that
                    // case it yields null via parseOrNull.
                    int code = JSON.parseObject(o.toString()).getIntValue("code");
                    if (code == -100)
                        EventBus.getDefault().post(new IntHolder(code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //本质就是JSON解析, 调用框架将字符串转换为了bean对象
                converter.convert(parseOrNull((String) o, clazz));
            }
        });
        return null;
    }
}
