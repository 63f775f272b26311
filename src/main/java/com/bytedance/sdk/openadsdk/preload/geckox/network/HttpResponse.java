/*
 * Holds an HTTP answer's headers, body, status code and message, fixed when it is built.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.network;

import java.util.Map;

public class HttpResponse {
    public final Map<String, String> headers;
    public final String body;
    public final int code;
    public final String message;

    public HttpResponse(Map<String, String> headers, String body, int code, String message) {
        this.headers = headers;
        this.body = body;
        this.code = code;
        this.message = message;
    }
}
