package com.bytedance.sdk.openadsdk.proxy.exception;

/**
 * The origin reports another length than the one cached for the file.
 */
public class ProxyMismatchException extends Exception {
    public ProxyMismatchException(String message) {
        super(message);
    }
}
