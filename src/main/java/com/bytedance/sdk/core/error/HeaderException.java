package com.bytedance.sdk.core.error;

/**
 * The headers or body of a request could not be made.
 */
public class HeaderException extends ResponseError {
    public HeaderException(String message) {
        super(message);
    }
}
