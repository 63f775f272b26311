package com.bytedance.sdk.openadsdk.proxy.exception;

import java.io.IOException;

/**
 * The origin answered a request with a response that can't be used.
 */
public class ProxyRequestException extends IOException {
    public ProxyRequestException(String message) {
        super(message);
    }
}
