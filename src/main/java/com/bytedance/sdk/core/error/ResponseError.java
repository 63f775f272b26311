package com.bytedance.sdk.core.error;

import com.bytedance.sdk.core.net.NetworkResponse;

/**
 * A request that failed; networkResponse is what the server answered, when it answered.
 */
public class ResponseError extends Exception {
    public final NetworkResponse networkResponse;

    public ResponseError(String message) {
        super(message);
        networkResponse = null;
    }

    public ResponseError(NetworkResponse response) {
        super(response == null ? null : "status " + response.statusCode);
        networkResponse = response;
    }

    public ResponseError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
