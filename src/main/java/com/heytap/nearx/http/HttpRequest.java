/*
 * Carries the URL, headers, query pairs and free-form attributes of one HTTP call to an
 * HttpExecutor. Builder collects these in insertion-ordered maps, and build hands those same map
 * objects to the private constructor. A request and its builder therefore share state, and later
 * builder changes appear in requests already built. build requires a non-empty URL, and
 * getAttribute looks up an attribute by key with an unchecked cast.
 */
package com.heytap.nearx.http;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 框架通用HTTP请求对象，用于传递HTTP请求参数到HttpExecutor实现中。
 *
 * 包含请求的URL、Header、查询参数和附加属性。
 */
public final class HttpRequest {
    /**
     * Table for decode; its full range names the parameter in the null check of getAttribute.
     */
    private static short[] encoded = {4400, 4414, 4386};
    public static final Companion COMPANION = new Companion();

    /**
     * 构建 {@link HttpRequest} 实例的构建器类。
     */
    public static final class Builder {
        /**
         * Slices give the three attribute keys used by setTimeouts, the parameter names for the
         * null checks and the message thrown by build.
         */
        private static short[] encoded = {7110, 7106, 7105, 7133, 7133, 7129, 7126, 7114, 7110, 7111, 7111, 7116, 7114, 7133, 7126, 7133, 7104, 7108, 7116, 7126, 7110, 7132, 7133, 3946, 3950, 3949, 3953, 3953, 3957, 3962, 3959, 3936, 3940, 3937, 3962, 3953, 3948, 3944, 3936, 3962, 3946, 3952, 3953, 9629, 9625, 9626, 9606, 9606, 9602, 9613, 9605, 9600, 9627, 9606, 9623, 9613, 9606, 9627, 9631, 9623, 9613, 9629, 9607, 9606, 7714, 7717, 7739, 3006, 2992, 2988, 1514, 1533, 1520, 1513, 1529, 3602, 3614, 3604, 3610, 3679, 3596, 3594, 3597, 3610, 3679, 3590, 3600, 3594, 3679, 3607, 3614, 3593, 3610, 3679, 3612, 3600, 3597, 3597, 3610, 3612, 3595, 3679, 3594, 3597, 3603, 3679, 3665, 3665, 3665, 3667, 3679, 3612, 3594, 3597, 3597, 3610, 3601, 3595, 3679, 3606, 3596, 3679, 3601, 3594, 3603, 3603};
        /**
         * Insertion-ordered, so the executor applies headers in the order they were added.
         */
        private final Map<String, String> headers = new LinkedHashMap();
        /**
         * Holds the timeout values as Integer; through request.getAttributes() the same map also
         * reaches every HttpResponse.
         */
        private final Map<String, Object> attributes = new LinkedHashMap();
        /**
         * The default executor appends these pairs to the URL in insertion order.
         */
        private final Map<String, String> queries = new LinkedHashMap();
        private String url;

        /**
         * This is the live map that build() hands to HttpRequest, so changes made through it also
         * show up in built requests.
         */
        public final Map<String, String> getHeaders() {
            return this.headers;
        }

        /**
         * A repeated name overwrites the earlier value, because headers is a map.
         */
        public final Builder addHeader(String name, String value) {
            Intrinsics.checkParameterIsNotNull(name, decode(67, 70, 3029));
            Intrinsics.checkParameterIsNotNull(value, decode(70, 75, 1436));
            this.headers.put(name, value);
            return this;
        }

        /**
         * The URL is not validated here; build rejects null or empty.
         */
        public final Builder setUrl(String url) {
            Intrinsics.checkParameterIsNotNull(url, decode(64, 67, 7767));
            this.url = url;
            return this;
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int k = 0; k < end - start; k++) {
                chars[k] = (char) (encoded[start + k] ^ key);
            }
            return new String(chars);
        }

        /**
         * Throws IllegalArgumentException when setUrl was never called or was given an empty
         * string.
         */
        public final HttpRequest build() {
            String url = this.url;
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException(decode(75, 126, 3711));
            } else {
                HttpRequest request = new HttpRequest(this.url != null ? this.url : "", this.headers, this.queries, this.attributes);
                return request;
            }
        }

        /**
         * 只记录大于 0 的超时值。
         */
        public final Builder setTimeouts(int firstTimeout, int secondTimeout, int thirdTimeout) {
            Builder builder = this;
            // Each parameter has its own attribute key. A value of 0 or less leaves any earlier
            // value for that key in place, so timeouts can be set across several calls.
            if (firstTimeout > 0) {
                builder.attributes.put(decode(0, 23, 7049), Integer.valueOf(firstTimeout));
            }
            if (secondTimeout > 0) {
                builder.attributes.put(decode(23, 43, 3877), Integer.valueOf(secondTimeout));
            }
            if (thirdTimeout > 0) {
                builder.attributes.put(decode(43, 64, 9682), Integer.valueOf(thirdTimeout));
            }
            return builder;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    private final Map<String, Object> attributes;
    private final Map<String, String> headers;
    private final Map<String, String> queries;
    private final String url;

    /**
     * Stores the maps without copying; within this class only build calls this private
     * constructor.
     */
    private HttpRequest(String url, Map<String, String> headers, Map<String, String> queries, Map<String, Object> attributes) {
        this.url = url;
        this.headers = headers;
        this.queries = queries;
        this.attributes = attributes;
    }

    public final String getUrl() {
        return this.url;
    }

    public final Map<String, String> getQueries() {
        return this.queries;
    }

    public final Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * Returns null for a missing key. The cast to T is unchecked, so a value of another type only
     * fails with ClassCastException where the caller uses it as T.
     */
    public final <T> T getAttribute(String str) {
        Intrinsics.checkParameterIsNotNull(str, decode(0, 3, 4443));
        Map map = this.attributes;
        if (map != null) {
            return (T) map.get(str);
        }
        return null;
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encoded[start + k] ^ key);
        }
        return new String(chars);
    }
}
