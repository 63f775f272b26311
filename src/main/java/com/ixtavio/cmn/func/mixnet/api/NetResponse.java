package com.ixtavio.cmn.func.mixnet.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * An HTTP response of the mixnet client: status code, headers and body stream.
 */
public class NetResponse {

    public final int code;
    public final Map<String, String> headers;
    public final InputStream body;

    public NetResponse(int code, Map<String, String> headers, InputStream body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public void close() {
        try {
            if (body != null) {
                body.close();
            }
        } catch (IOException ignored) {
        }
    }
}
