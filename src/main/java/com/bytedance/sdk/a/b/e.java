package com.bytedance.sdk.a.b;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * An HTTP response, handed on to OkHttp: c() code, d() message, f() headers, g() body.
 */
public final class e {
    private final Response response;

    e(Response response) {
        this.response = response;
    }

    public int c() {
        return response.code();
    }

    public String d() {
        return response.message();
    }

    public x f() {
        return new x(response.headers());
    }

    public Body g() {
        return new Body(response);
    }

    public static final class Body {
        private final Response response;

        Body(Response response) {
            this.response = response;
        }

        public InputStream d() {
            return response.body().byteStream();
        }

        public String e() throws IOException {
            return response.body().string();
        }
    }
}
