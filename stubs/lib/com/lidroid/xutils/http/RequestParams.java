/*
 * Stand-in for com.lidroid.xutils.http.RequestParams (xUtils 2, not served): the body parameters
 * (text and files, kept in the order added) and the headers of one HttpUtils.send.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    /** One body parameter: exactly one of value and file is set. */
    public static class BodyParam {
        public final String name;
        public final String value;
        public final File file;

        BodyParam(String name, String value, File file) {
            this.name = name;
            this.value = value;
            this.file = file;
        }
    }

    private final List<BodyParam> bodyParams = new ArrayList<BodyParam>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BodyParam(name, value, null));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new BodyParam(name, null, file));
    }

    /**
     * Sets the header, replacing an earlier value of the same name.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public List<BodyParam> getBodyParams() {
        return bodyParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
