/*
 * True for null or zero-length text; whitespace counts as content.
 */
package com.ixtavio.acs.st.utils;

public final class StrUtils {

    private StrUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
