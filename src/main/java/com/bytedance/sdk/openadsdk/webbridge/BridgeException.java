package com.bytedance.sdk.openadsdk.webbridge;

/**
 * A failed call, with the code that goes back to the page.
 */
class BridgeException extends Exception {
    final int code;

    BridgeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
