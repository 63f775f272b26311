/*
 * Null defaults: a null String becomes "", and a null Integer becomes 0. Any other value is
 * returned unchanged, with the Integer unboxed.
 */
package com.heytap.common.util;

public final class DefValueUtil {
    private DefValueUtil() {
    }

    public static String stringOrEmpty(String value) {
        return value == null ? "" : value;
    }

    public static int intOrZero(Integer value) {
        return value == null ? 0 : value;
    }
}
