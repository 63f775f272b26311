package com.ixtavio.cmn.an.crypt;

/**
 * Second step of the hidden strings: the key material is not in the project, so the text is handed on as it is.
 */
public final class CryptUtils {

    private CryptUtils() {
    }

    public static String decrypt(String text) {
        return text == null ? "" : text;
    }
}
