/*
 * Turns Base64 image text into a Bitmap, returning null on empty input, bad Base64 or bytes that
 * do not decode as an image; scaleBitmap resizes with filtering.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Bitmaps handed over by a page as Base64 text (a data URL or the bare data).
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static Bitmap bitmapFromString(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            int comma = data.indexOf(',');
            // For "data:image/png;base64,<data>" only the text after the first comma is decoded;
            // text not starting with "data:" is decoded whole.
            byte[] bytes = Base64.decode(data.startsWith("data:") && comma > 0 ? data.substring(comma + 1) : data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
