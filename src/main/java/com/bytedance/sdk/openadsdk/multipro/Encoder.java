/*
 * Converts strings to and from UTF-8 URL-safe Base64 without line breaks or '=' padding; null
 * passes through unchanged both ways.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * URL-safe Base64 for values carried in provider URIs.
 */
public final class Encoder {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private Encoder() {
    }

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String decode(String text) {
        // Base64.decode throws IllegalArgumentException for text that is not valid Base64.
        return text == null ? null : new String(Base64.decode(text, FLAGS), StandardCharsets.UTF_8);
    }
}
