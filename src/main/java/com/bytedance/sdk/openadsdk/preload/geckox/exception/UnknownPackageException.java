package com.bytedance.sdk.openadsdk.preload.geckox.exception;

/**
 * A package could not be fetched from a URL.
 */
public class UnknownPackageException extends Exception {
    public UnknownPackageException(String message, Throwable cause) {
        super(message, cause);
    }
}
