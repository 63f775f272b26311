/*
 * Null-safe emptiness checks: isEmpty tests only the length, while isNullOrEmpty also treats a
 * whitespace-only string as empty.
 */
package com.ixtavio.cmn.an.util;

/**
 * 字符串工具.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
