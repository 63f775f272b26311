/*
 * Formats a message digest of the text's UTF-8 bytes as hex.
 */
package com.ixtavio.cmn.an.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests of texts, as lower-case hex: digest is MD5, hash is SHA-256. Null or failure gives "".
 */
public final class CryptoUtils {

    public static String digest(String text) {
        return hex("MD5", text);
    }

    public static String hash(String text) {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255 so %02x prints two digits; byte -1,
                // for example, gives ff. MD5 yields 32 characters and SHA-256 yields 64.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
