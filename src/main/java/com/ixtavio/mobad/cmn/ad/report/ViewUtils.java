/*
 * Small static helpers for the float-layer views: wrapping a bitmap as a drawable, decoding a
 * scaled bitmap through BitmapLoader, and setting a view's background.
 */
package com.ixtavio.mobad.cmn.ad.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixtavio.cmn.an.io.bitmap.BitmapLoader;

/**
 * Backgrounds and bitmaps of the float-layer views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The drawable takes the context's resources, so it is scaled for the screen density.
     */
    public static BitmapDrawable createDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap decodeBitmap(String path, int width, int height) {
        return BitmapLoader.loadScaled(path, width, height);
    }

    public static void setBackground(View view, Drawable drawable) {
        // Only a null view is skipped; a null drawable is passed on and removes the background.
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
