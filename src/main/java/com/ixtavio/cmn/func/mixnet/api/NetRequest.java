/*
 * Holds an HTTP call as four final fields filled once by Builder.build, and the package-private
 * constructor leaves Builder as the way in from other packages. Method defaults to GET, and url,
 * headers and body stay null unless set. Nothing is checked here: NetManager.execute returns null
 * for a null url and upper-cases the method.
 */
package com.ixtavio.cmn.func.mixnet.api;

import java.util.Map;

/**
 * An HTTP request of the mixnet client: method, url, headers and body.
 */
public class NetRequest {

    public final String method;
    public final String url;
    public final Map<String, String> headerMap;
    public final byte[] data;

    NetRequest(String method, String url, Map<String, String> headerMap, byte[] data) {
        this.method = method;
        this.url = url;
        this.headerMap = headerMap;
        this.data = data;
    }

    public static class Builder {
        String method = "GET";
        String url;
        Map<String, String> headerMap;
        byte[] data;

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeaderMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public NetRequest build() {
            return new NetRequest(method, url, headerMap, data);
        }
    }
}
