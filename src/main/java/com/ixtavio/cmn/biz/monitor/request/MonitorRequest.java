/*
 * Carries the url, method, header map and body for one monitor request and is created only through
 * RequestBuilder, since the constructor is private. The builder supplies a default method decoded
 * from its own table, an empty header map and a null body. It offers no setter for the body, so
 * every built request has a null body. Getters return the stored objects themselves, so a caller
 * that changes the returned header map changes the request.
 */
package com.ixtavio.cmn.biz.monitor.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 监测上报请求
 */
public final class MonitorRequest {
    private String url; //URL
    private String method; //请求方式
    private Map<String, String> headers; //请求头
    private byte[] body; //请求包体

    /**
     * 构造方法
     * @param url 基础URL
     * @param method 请求方式
     * @param headers 请求头
     * @param body 请求包体
     */
    private MonitorRequest(String url, String method, Map<String, String> headers, byte[] body) {
        // The header map and body array are stored as given, so later changes by whoever holds
        // them show through the getters.
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    /**
     * 获取URL
     * @return
     */
    public final String getUrl() {
        return url;
    }

    /**
     * 获取请求包体数据
     * @return
     */
    public final byte[] getBody() {
        return body;
    }

    /**
     * 获取请求方式
     * @return
     */
    public final String getMethod() {
        return method;
    }

    /**
     * 获取请求头数据
     * @return
     */
    public final Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * MonitorRequest建造者
     */
    public static final class RequestBuilder {
        /**
         * Three entries, decoded into the default method for each builder instance.
         */
        private static short[] encoded = {6267, 6265, 6248};
        private String url; //URL
        /**
         * Safe to call from a field initializer because the static table is set up before any
         * builder instance exists.
         */
        private String method = decode(0, 3, 6204); //请求方式
        private Map<String, String> headers = new HashMap<String, String>(); //请求头
        private byte[] body = null; //请求包体

        /**
         * RequestBuilder的构造方法
         * @param url 请求URL
         */
        public RequestBuilder(String url) {
            this.url = url;
        }

        /**
         * 构造请求头
         * @param headers
         * @return
         */
        public final RequestBuilder setHeaders(Map<String, String> headers) {
            // Replaces the default map outright; a null argument is kept, and DefaultMonitorClient
            // then substitutes a new map when sending.
            this.headers = headers;
            return this;
        }

        /**
         * 建造MonitorRequest
         * @return
         */
        public final MonitorRequest build() {
            // Passes the builder's own map, so several builds from one builder share a single
            // header map.
            return new MonitorRequest(url, method, headers, body);
        }

        /**
         * 解码字符串常量(按位异或)
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(chars);
        }
    }
}
