package com.bytedance.sdk.openadsdk.proxy.exception;

/**
 * Thrown when a proxy task finds itself cancelled.
 */
public class ProxyCancelledException extends Exception {
}
