/*
 * Closes a Closeable and ignores failures. close skips null and discards an IOException.
 * closeQuietly also catches a RuntimeException from close, so cleanup code does not have to handle
 * either.
 */
package com.bytedance.tea.crash.device2;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil {
    /** Also swallows runtime failures of the close. */
    public static void closeQuietly(Closeable closeable) {
        try {
            close(closeable);
        } catch (RuntimeException ignored) {
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
