package com.pelvivan.newlife.api;

import com.android.internal.http.multipart.Part;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A Volley POST whose body is the given parts as multipart/form-data, with the same version: v1
 * header as RequestHelper's other requests. The response body is decoded by the charset in its
 * headers (UTF-8 when none) and handed to the listener.
 */
public class MultipartRequest extends Request<String> {

    private final Part[] parts;
    private final byte[] boundary;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, Part[] parts, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.parts = parts;
        this.listener = listener;
        // One boundary per request, so the body and its Content-Type always agree.
        this.boundary = Part.generateBoundary();
        // Same timeout and retry as RequestHelper.sendRequest: 30 s, one retry.
        setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 1, 1.0f));
    }

    @Override
    public String getBodyContentType() {
        return Part.getContentType(boundary);
    }

    /**
     * A part whose file can no longer be read fails the request: Volley hands the exception to the
     * error listener.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Part.sendParts(out, parts, boundary);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the multipart body", e);
        }
        return out.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("version", "v1");
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data, Charset.forName("UTF-8"));
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
