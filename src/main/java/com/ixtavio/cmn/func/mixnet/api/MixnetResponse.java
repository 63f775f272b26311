/*
 * Both constructors fill the NetResponse fields as well as their own. The public one wraps a whole
 * byte array in a ByteArrayInputStream as body, sets contentLength to the array length, and leaves
 * message and headerProvider null. The builder path keeps the engine's stream with data null. In
 * both paths inputStream is the same object passed to NetResponse as body, so close() ends it.
 */
package com.ixtavio.cmn.func.mixnet.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * A response of the mixnet client: either read whole (statusCode and data), or streaming as the
 * engine builds it (code, contentLength and inputStream, closed by close()).
 */
public class MixnetResponse extends NetResponse {

    public final int statusCode;
    public final byte[] data;
    public final String message;
    public final long contentLength;
    public final InputStream inputStream;
    public final HeaderProvider headerProvider;

    public MixnetResponse(int statusCode, Map<String, String> headers, byte[] data) {
        // A null array gives a null body here and contentLength 0 below.
        super(statusCode, headers, data != null ? new ByteArrayInputStream(data) : null);
        this.statusCode = statusCode;
        this.data = data;
        this.message = null;
        this.contentLength = data != null ? data.length : 0;
        // Reads the field set by super, so this is the same stream object and not a second one
        // over data.
        this.inputStream = body;
        this.headerProvider = null;
    }

    MixnetResponse(Builder builder) {
        super(builder.code, builder.headers, builder.inputStream);
        this.statusCode = builder.code;
        this.data = null;
        this.message = builder.message;
        this.contentLength = builder.contentLength;
        this.inputStream = builder.inputStream;
        this.headerProvider = builder.headerProvider;
    }

    @Override
    public String toString() {
        // Prints the array's length when data is present, otherwise contentLength, which stays -1
        // for a streamed body with no Content-Length.
        return "MixnetResponse{statusCode=" + statusCode + ", length=" + (data != null ? data.length : contentLength) + "}";
    }

    public static class Builder {
        /**
         * Stays 0 unless setCode is called.
         */
        private int code;
        private String message;
        /**
         * Stays -1 unless setHeaderNumber is called.
         */
        private long contentLength = -1;
        private Map<String, String> headers;
        private HeaderProvider headerProvider;
        private InputStream inputStream;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The Content-Length header, -1 when absent.
         */
        public Builder setHeaderNumber(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setHeaderProvider(HeaderProvider headerProvider) {
            this.headerProvider = headerProvider;
            return this;
        }

        public Builder setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public MixnetResponse build() {
            return new MixnetResponse(this);
        }
    }
}
