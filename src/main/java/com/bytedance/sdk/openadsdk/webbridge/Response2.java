package com.bytedance.sdk.openadsdk.webbridge;

/**
 * A failed call, with the code that goes back to the page.
 */
class Response2 extends Exception {
    final int code;

    Response2(int code, String message) {
        super(message);
        this.code = code;
    }
}
