/*
 * Returns "" for null and returns any other value unchanged.
 */
package com.heytap.cache.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
