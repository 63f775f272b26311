/*
 * Process-wide image displayer, built once over the network layer's request queue; the Context of
 * the first getInstance call is the one used. displayImage ignores a null URL or view and asks the
 * loader for the image sized to the view's current width, height and scale type. Only onRawData
 * acts: it decodes the bytes and sets the bitmap, while the start, success and failure callbacks
 * do nothing.
 */
package com.bytedance.sdk.openadsdk.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows network images in views, through the SDK's image loader and its caches.
 */
public final class RequestManager {
    private static volatile RequestManager instance;
    private final ImageLoader loader;

    private RequestManager(Context context) {
        // The network package's RequestManager, a different class with the same simple name.
        loader = new ImageLoader(com.bytedance.sdk.openadsdk.network.RequestManager.getInstance(context).getRequestQueue());
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    public void displayImage(String url, final ImageView view) {
        if (url == null || view == null) {
            return;
        }
        loader.loadImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ImageLoader.ImageContainer container) {
            }

            @Override
            public void onRawData(String requestUrl, byte[] bytes) {
                if (bytes != null) {
                    // decodeByteArray gives null for data it cannot decode, and that null is
                    // passed to the view as is.
                    view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            }

            @Override
            public void onFailure(ImageLoader.ImageContainer container) {
            }
        }, view.getWidth(), view.getHeight(), view.getScaleType());
    }
}
