/*
 * Holds the status code, header map and body from one response and is created only through
 * ResponseBuilder. The builder starts from an empty header map and ignores a null one, so a built
 * response always has a non-null header map. The body may be null. Getters return the stored
 * objects without copying.
 */
package com.ixtavio.cmn.biz.monitor.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 监测上报响应数据
 */
public final class MonitorResponse {
    private int statusCode; //状态码
    private Map<String, String> headers; //响应头部
    private byte[] body; //包体数据

    /**
     * 构造方法
     * @param statusCode
     * @param headers
     * @param body
     */
    private MonitorResponse(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    /**
     * 获取接口响应头数据
     * @return
     */
    public final Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 获取状态码
     * @return
     */
    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * 获取接口响应包体数据
     * @return
     */
    public final byte[] getBody() {
        return body;
    }

    /**
     * MonitorResponse建造者
     */
    public static final class ResponseBuilder {
        private int statusCode;
        private Map<String, String> headers = new HashMap<String, String>(); //响应头
        private byte[] body = null;

        /**
         * ResponseBuilder的构造方法
         * @param statusCode 响应状态码
         */
        public ResponseBuilder(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * 构造响应头
         * @param headers
         * @return
         */
        public final ResponseBuilder setHeaders(Map<String, String> headers) {
            // Keeping the default empty map lets MonitorRequester look up redirect headers without
            // a null check.
            if (headers == null) {
                return this;
            }
            this.headers = headers;
            return this;
        }

        /**
         * 构造接口响应数据
         * @param body
         * @return
         */
        public final ResponseBuilder setBody(byte[] body) {
            // Null is accepted; DefaultMonitorClient passes null for any non-200 response or
            // failed read.
            this.body = body;
            return this;
        }

        /**
         * 建造MonitorResponse
         * @return
         */
        public final MonitorResponse build() {
            // Hands over the builder's own map and array, so building twice from one builder gives
            // responses that share them.
            return new MonitorResponse(statusCode, headers, body);
        }
    }
}
