/*
 * Holds one shared HttpClient, built eagerly when the class loads, with 10-second connect and read
 * timeouts on its OkHttp client.
 */
package com.bytedance.sdk.openadsdk.proxy.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    private final HttpClient client = new HttpClient(new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build());

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public HttpClient getClient() {
        return client;
    }
}
