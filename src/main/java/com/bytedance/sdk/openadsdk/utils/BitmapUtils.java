/*
 * Encodes a bitmap as PNG bytes, returning null for a null bitmap.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
