package com.ixtavio.cmn.func.mixnet.api;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * A response whose body has been read whole: statusCode and data.
 */
public class MixnetResponse extends NetResponse {

    public final int statusCode;
    public final byte[] data;

    public MixnetResponse(int statusCode, Map<String, String> headers, byte[] data) {
        super(statusCode, headers, data != null ? new ByteArrayInputStream(data) : null);
        this.statusCode = statusCode;
        this.data = data;
    }

    @Override
    public String toString() {
        return "MixnetResponse{statusCode=" + statusCode + ", length=" + (data != null ? data.length : 0) + "}";
    }
}
