/*
 * Builder fills in one call for the mixnet engine, with the method defaulting to GET and url,
 * headers and body left null unless set. The fields take the builder's own references, so changing
 * the map or array after build also changes the request.
 */
package com.ixtavio.cmn.func.mixnet.api;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A request for the mixnet engine; each one gets its own requestId.
 */
public class MixnetRequest {

    /**
     * Shared by every request in the process, so getAndIncrement hands out 1, 2, 3 and so on
     * across threads, and no two requests get the same id.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public final String url;
    public final String method;
    public final Map<String, String> headers;
    public final byte[] body;
    public final long requestId;

    MixnetRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        body = builder.body;
        requestId = NEXT_ID.getAndIncrement();
    }

    @Override
    public String toString() {
        return "MixnetRequest{" + method + ' ' + url + ", id=" + requestId + '}';
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private Map<String, String> headers;
        private byte[] body;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public MixnetRequest build() {
            return new MixnetRequest(this);
        }
    }
}
