package com.bytedance.sdk.openadsdk.proxy.exception;

import java.io.IOException;

/**
 * A write to the player's socket failed.
 */
public class ProxyIoException extends Exception {
    public ProxyIoException(IOException cause) {
        super(cause);
    }
}
