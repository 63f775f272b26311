// Stand-in for the network core's call response passed along its call observers.
package com.heytap.cache.model;

public final class Response {
    private final int code;

    public Response(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
