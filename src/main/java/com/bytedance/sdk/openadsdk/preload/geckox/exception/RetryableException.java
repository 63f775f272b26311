package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A step failed in a way another URL of the package may not.
 */
public class RetryableException extends Exception {
    public RetryableException(String message, Throwable cause) {
        super(message, cause);
    }
}
