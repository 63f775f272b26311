package com.bytedance.sdk.net.error;

import com.bytedance.sdk.core.error.ResponseError;

/**
 * The connection to the server failed.
 */
public class NetworkError extends ResponseError {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
