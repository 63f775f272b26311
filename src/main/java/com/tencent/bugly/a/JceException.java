package com.tencent.bugly.a;

/**
 * Thrown by the tagged binary writer and reader on data they cannot encode or decode.
 */
public final class JceException extends RuntimeException {
    public JceException(String message) {
        super(message);
    }
}
