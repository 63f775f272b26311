package com.bytedance.sdk.a.b;

import java.util.Set;

import okhttp3.Headers;

/**
 * Response headers, handed on to OkHttp: b() the names, a(name) a value.
 */
public final class x {
    private final Headers headers;

    x(Headers headers) {
        this.headers = headers;
    }

    public Set<String> b() {
        return headers.names();
    }

    public String a(String name) {
        return headers.get(name);
    }
}
