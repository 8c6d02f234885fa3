/*
 * Wraps one shared xUtils HttpUtils to do a signed multipart upload and a file download.
 * getInstance creates the helper and the HttpUtils on its first call. It must run before
 * getHttpUtils, uploadFiles or download, which all read the shared field. The upload signs its
 * text fields with the same scheme as RequestHelper and hands the parsed reply, or null, to a
 * Converter. download reports its outcome as 1 or 0 through a ResultCallback.
 */
package com.pelvivan.newlife.api;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvivan.newlife.tools.HashUtils;
import com.pelvivan.newlife.weight.LoadingDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class XUtilsHelper {

    /**
     * Both fields are created lazily by getInstance; httpUtils is static, so every caller shares
     * one client.
     */
    private static XUtilsHelper instance = null;
    private static HttpUtils httpUtils = null;

    public static XUtilsHelper getInstance() {
        if (instance == null)
            instance = new XUtilsHelper();
        if (httpUtils == null)
            httpUtils = new HttpUtils();
        return instance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public HttpUtils getHttpUtils() {
        return httpUtils;
    }

    /**
     * 上传文件
     *
     * @param context
     * @param url
     * @param param
     * @param uploads 需要上传的文件,格式为 key@path
     **/
    public <T> T uploadFiles(Context context, String url, Map<String, String> param, String obj, List<String> uploads, Class<T> clazz, Converter converter) {
        //计算sign
        String sign = signParams(param);
        // sign is added before the other fields and covers only param; file fields never take part
        // in it.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sign", sign);
        for (String key : param.keySet())
            params.addBodyParameter(key, param.get(key));
        for (String m : uploads) {
            // Same key@path format as RequestHelper.uploadFiles: entries with no path part are
            // skipped.
            if (m.split("@").length == 1)
                continue;
            String key = m.split("@")[0];
            String value = m.split("@")[1];
            Log.e("value==1==", value);
            File file = new File(value);
            params.addBodyParameter(key, file);
        }
        LoadingDialog dialog = new LoadingDialog(context, "\u5904\u7406\u4e2d", false, true);
        // Sends the same version: v1 header as RequestHelper.
        params.setHeader("version", "v1");
        // On success the body is parsed with RequestHelper.parseOrNull, so a non-JSON reply and a
        // failed call both reach the converter as null.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                converter.convert(RequestHelper.parseOrNull(responseInfo.result, clazz));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                converter.convert(null);
            }

            @Override
            public void onStart() {
            }
        });

        return null;
    }

    /**
     * 下载文件
     *
     * @param url
     * @param target
     */
    public void download(String url, String target, final ResultCallback callback) {
        // The outcome goes to the callback as the Integer 1 on success or 0 on failure; the
        // downloaded File itself is not passed on.
        httpUtils.download(url, target, true,true,new RequestCallBack<File>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.e("\u4e0b\u8f7d\u5931\u8d25","");
                callback.onResult(0);
            }

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                Log.e("\u4e0b\u8f7d\u6210\u529f", "");
                callback.onResult(1);
            }
        });
    }


    /**
     * Must stay identical to RequestHelper.signParams, or the two helpers produce different
     * signatures for the same params.
     */
    private static String signParams(Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        String[] keys = map.keySet().toArray(new String[0]);
        Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
        if (map.size() > 0) {
            for (int i = 0; i < keys.length; i++) {
                if (map.get(keys[i]) != null && !map.get(keys[i]).equals(""))
                    sb.append(keys[i] + "=" + map.get(keys[i]) + "&");
            }
        } else
            sb.append("&");
        Log.e("sing==", sb.toString());
        // The suffix follows the trailing "&" of the last pair, so {a=1} hashes "a=1&" followed by
        // the key= suffix.
        sb.append("key=SIGN_KEY_PLACEHOLDER");
        return HashUtils.hash(sb.toString()).toUpperCase();
    }

}
