package com.bytedance.sdk.a.b;

import okhttp3.Request;

/**
 * An HTTP request, handed on to OkHttp.
 */
public final class c {
    final Request request;

    private c(Request request) {
        this.request = request;
    }

    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a() {
            builder.get();
            return this;
        }

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(d body) {
            builder.post(body.body);
            return this;
        }

        public c d() {
            return new c(builder.build());
        }
    }
}
