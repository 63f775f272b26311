package com.bytedance.sdk.a.b;

import java.nio.charset.Charset;

import okhttp3.MediaType;

/**
 * A media type, handed on to OkHttp.
 */
public final class aa {
    final MediaType type;

    private aa(MediaType type) {
        this.type = type;
    }

    public static aa a(String value) {
        MediaType type = MediaType.parse(value);
        return type == null ? null : new aa(type);
    }

    public Charset a(Charset fallback) {
        return type.charset(fallback);
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
