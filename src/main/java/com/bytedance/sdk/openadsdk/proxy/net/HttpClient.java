package com.bytedance.sdk.openadsdk.proxy.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends the proxy's origin requests. Bodies are asked for unencoded, so their bytes are the
 * resource's bytes at the ranges asked.
 */
public class HttpClient {
    private final OkHttpClient client;

    HttpClient(OkHttpClient client) {
        this.client = client;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.url).header("Accept-Encoding", "identity");
        if (request.mode == 4) {
            builder.head();
        }
        if (request.headers != null) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return new HttpResponse(client.newCall(builder.build()).execute());
    }
}
