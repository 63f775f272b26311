package com.ixtavio.mobad.biz.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

/**
 * Loads the images of native ad cards from their files.
 */
public final class AdImageLoader {
    private AdImageLoader() {
    }

    /**
     * Decodes the file at about the given size; null when it is missing or no image.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void setBackground(RelativeLayout layout, Drawable drawable) {
        if (layout != null && drawable != null) {
            layout.setBackground(drawable);
        }
    }
}
