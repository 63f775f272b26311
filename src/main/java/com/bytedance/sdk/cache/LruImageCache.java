/*
 * Keeps decoded bitmaps in an in-memory LRU cache for the image loader. Its limit is one eighth of
 * the maximum heap, counted in bytes, and the least recently used entries are evicted when a put
 * would go over that limit.
 */
package com.bytedance.sdk.cache;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Bitmaps in memory, at most an eighth of the heap.
 */
public class LruImageCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Weighs each entry by its pixel bytes, so the limit above is counted in bytes
                    // rather than entries.
                    return value.getByteCount();
                }
            };

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public String getResizedUrl(String url, int width, int height, ImageView.ScaleType scaleType) {
        return null;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache rejects null values, so a null bitmap is simply not stored.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
