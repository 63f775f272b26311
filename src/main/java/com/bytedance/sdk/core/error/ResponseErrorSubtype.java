package com.bytedance.sdk.core.error;

/**
 * A request that timed out.
 */
public class ResponseErrorSubtype extends ResponseError {
    public ResponseErrorSubtype(String message) {
        super(message);
    }
}
