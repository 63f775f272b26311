package com.bytedance.sdk.a.b;

import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP client, handed on to OkHttp.
 */
public final class ab {
    private final OkHttpClient client;

    private ab(OkHttpClient client) {
        this.client = client;
    }

    public Call a(c request) {
        return new Call(client.newCall(request.request));
    }

    public static final class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public e a() throws IOException {
            return new e(call.execute());
        }
    }

    public static final class a_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /**
         * The factory's certificates are checked against the platform's trusted ones.
         */
        public a_2 a(SSLSocketFactory factory) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        builder.sslSocketFactory(factory, (X509TrustManager) tm);
                        break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public a_2 a(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        public ab c() {
            return new ab(builder.build());
        }
    }
}
