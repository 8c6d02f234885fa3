/*
 * Stand-in for com.lidroid.xutils.http.client.HttpRequest (xUtils 2, not served): only the nested
 * method enum the app names.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
