/*
 * Turns a string into a fixed-length hex key by taking the MD5 of its UTF-8 bytes.
 */
package com.ixtavio.videocache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private HashUtils() {
    }

    /** MD5 of the text, as lower-case hex. */
    public static String computeHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each signed byte as two unsigned hex digits, for example -1 as ff,
                // so the result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns an unexpected failure into
            // an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
