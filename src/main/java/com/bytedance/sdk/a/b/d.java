package com.bytedance.sdk.a.b;

import okhttp3.RequestBody;

/**
 * A request body, handed on to OkHttp.
 */
public final class d {
    final RequestBody body;

    private d(RequestBody body) {
        this.body = body;
    }

    public static d a(aa type, byte[] content) {
        return new d(RequestBody.create(type == null ? null : type.type, content));
    }
}
