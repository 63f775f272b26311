package com.ixtavio.cmn.func.mixnet.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The mixnet client: runs a request on okhttp and reads the whole body. Returns null when the
 * request could not be sent.
 */
public final class NetManager {

    private static final NetManager INSTANCE = new NetManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public MixnetResponse execute(Context context, NetRequest request) {
        if (request == null || request.url == null) {
            return null;
        }
        try {
            Request.Builder builder = new Request.Builder().url(request.url);
            if (request.headerMap != null) {
                for (Map.Entry<String, String> header : request.headerMap.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        builder.header(header.getKey(), header.getValue());
                    }
                }
            }
            String method = request.method != null ? request.method.toUpperCase() : "GET";
            byte[] data = request.data != null ? request.data : new byte[0];
            builder.method(method, "GET".equals(method) || "HEAD".equals(method) ? null
                    : RequestBody.create(MediaType.parse("application/octet-stream"), data));
            try (Response response = client.newCall(builder.build()).execute()) {
                Map<String, String> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
                ResponseBody responseBody = response.body();
                return new MixnetResponse(response.code(), headers, responseBody != null ? responseBody.bytes() : null);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
