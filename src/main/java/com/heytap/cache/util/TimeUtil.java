/*
 * Current wall-clock time in epoch milliseconds, from System.currentTimeMillis.
 */
package com.heytap.cache.util;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
