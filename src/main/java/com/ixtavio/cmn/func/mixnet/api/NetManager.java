package com.ixtavio.cmn.func.mixnet.api;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileUtils;

/**
 * Runs a request on the mixnet client and reads the whole body. Returns null when the request
 * could not be sent.
 */
public final class NetManager {

    private static final NetManager INSTANCE = new NetManager();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public MixnetResponse execute(Context context, NetRequest request) {
        if (request == null || request.url == null) {
            return null;
        }
        String method = request.method != null ? request.method.toUpperCase() : "GET";
        MixnetResponse response = MixnetClient.getInstance().execute(context, new MixnetRequest.Builder().setUrl(request.url)
                .setMethod(method).setHeaders(request.headerMap).setBody(request.data).build());
        if (response == null) {
            return null;
        }
        try {
            return new MixnetResponse(response.code, response.headers, FileUtils.readStreamToBytes(response.inputStream));
        } finally {
            response.close();
        }
    }
}
