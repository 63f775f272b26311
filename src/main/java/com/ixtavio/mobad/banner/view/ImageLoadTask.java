/*
 * Decodes the ad image from url at a size fitted to the screen and passes a non-null result to the
 * ad view's imageCallback, which applies it to that view's imageView.
 */
package com.ixtavio.mobad.banner.view;

import android.graphics.Bitmap;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.io.bitmap.BitmapLoader;

final class ImageLoadTask implements Runnable {
    final String url;
    final ImageAdView adView;

    ImageLoadTask(ImageAdView adView, String url) {
        this.adView = adView;
        this.url = url;
    }

    @Override
    public final void run() {
        // Decode at screen width with a 16:9 height
        Bitmap bitmap = BitmapLoader.loadScaled(this.url, DisplayUtils.getScreenWidth(this.adView.context), DisplayUtils.getScreenWidth(this.adView.context) * 9 / 16);
        // A null result leaves imageView as it is.
        if (bitmap != null) {
            this.adView.imageCallback.setBitmap(this.adView.imageView, bitmap);
        }

    }
}
