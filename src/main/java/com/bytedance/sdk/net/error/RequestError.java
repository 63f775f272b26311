package com.bytedance.sdk.net.error;

import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.net.NetworkResponse;

/**
 * The answer arrived but could not be turned into the request's result.
 */
public class RequestError extends ResponseError {
    public RequestError(NetworkResponse response) {
        super(response);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
