/*
 * Wraps an OkHttp response so proxy code reads its code, headers and body through one small type.
 * getHeader returns null when the header is absent. The body stream can be consumed only once.
 */
package com.bytedance.sdk.openadsdk.proxy.net;

import java.io.InputStream;

import okhttp3.Response;

public class HttpResponse {
    private final Response response;

    HttpResponse(Response response) {
        this.response = response;
    }

    public int getCode() {
        return response.code();
    }

    public String getHeader(String name) {
        return response.header(name);
    }

    /**
     * Null for a response without a body.
     */
    public InputStream getInputStream() {
        return response.body() == null ? null : response.body().byteStream();
    }
}
