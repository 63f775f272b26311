package com.bytedance.sdk.core.error;

/**
 * A request could not take in the answer's body.
 */
public class RequestException extends ResponseError {
    public RequestException(String message) {
        super(message);
    }
}
