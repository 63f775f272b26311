/*
 * Exception for detector failures; it is an IOException that carries only a message.
 */
package com.heytap.nearx.http.detector.exception;

import java.io.IOException;

public final class DetectorException
        extends IOException {
    public DetectorException(String message) {
        super(message);
    }
}
