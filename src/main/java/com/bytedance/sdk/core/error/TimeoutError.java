package com.bytedance.sdk.core.error;

/**
 * A request that timed out.
 */
public class TimeoutError extends ResponseError {
    public TimeoutError(String message) {
        super(message);
    }
}
