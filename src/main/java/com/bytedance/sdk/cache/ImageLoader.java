/*
 * Loads bitmaps off the main thread, answering from an image cache when it can and otherwise
 * sending one network request per cache key, shared by every caller asking for that key at the
 * same time. enqueueLoad runs on a thread pool: it posts onStart, builds the key, checks the
 * cache, and then joins or creates a PendingBatch. Request results return through onResponse or
 * onErrorResponse on the pool, which move the batch from inFlightBatches to deliveringBatches.
 * scheduleDelivery then hands the result to every waiting container on the main thread after a
 * short delay. Listener callbacks here are posted to the main looper.
 */
package com.bytedance.sdk.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.Request;
import com.bytedance.sdk.core.net.RequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    /**
     * Three key separators, read only through decrypt in pairs of entries.
     */
    private static short[] encoded = {2140, 2088, 2974, 3061, 315, 331};
    /**
     * Unbounded pool that runs the lookup in enqueueLoad and the result handling, so cache lookups
     * and writes happen off the main thread.
     */
    final ExecutorService executor = Executors.newCachedThreadPool();
    private final ImageCache imageCache;
    /**
     * Keys whose request has not answered yet; a key maps to at most one batch while its request
     * runs.
     */
    private final Map<String, PendingBatch> inFlightBatches = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keys whose result has arrived but is still waiting out batchDelayMs; late callers join these
     * and get the same result.
     */
    private final Map<String, PendingBatch> deliveringBatches = Collections.synchronizedMap(new HashMap<>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestQueue requestQueue;
    /**
     * Delay in milliseconds between a result arriving and its delivery to the batch.
     */
    private int batchDelayMs = 50;

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        // A null cache is replaced by an LruImageCache, so imageCache is never null afterwards.
        this.imageCache = imageCache == null ? new LruImageCache() : imageCache;
    }

    /**
     * A sized load always uses CENTER_INSIDE.
     */
    public final void get(String str, ImageListener imageListener, int i, int i2) {
        enqueueLoad(str, imageListener, i, i2, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Passes 0 for both sizes.
     */
    public final void get(String str, ImageListener imageListener) {
        get(str, imageListener, 0, 0);
    }

    /**
     * Returns at once; every step, including the cache lookup, runs on the executor.
     */
    private void enqueueLoad(final String str, final ImageListener imageListener, final int i, final int i2, final ImageView.ScaleType scaleType) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                ImageView.ScaleType scaleType2 = scaleType;
                // onStart is posted before any result is posted to the same handler, so it always
                // runs first.
                ImageLoader.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        imageListener.onStart();
                    }
                });
                // The cache may supply its own key; a null or empty one falls back to the built
                // key.
                String cachedKey = ImageLoader.this.imageCache.getResizedUrl(str, i, i2, scaleType2);
                // The key joins a decoded piece, width, a piece, height, a piece, the scale type
                // ordinal and the URL, so one URL at two sizes gets two entries; the capacity is
                // only a sizing hint.
                final String resizedUrl = TextUtils.isEmpty(cachedKey)
                        ? new StringBuilder(str.length() + 12).append(ImageLoader.decrypt(0, 2, 2175)).append(i).append(ImageLoader.decrypt(2, 4, 3005)).append(i2).append(ImageLoader.decrypt(4, 6, 280)).append(scaleType2.ordinal()).append(str).toString()
                        : cachedKey;
                Bitmap bitmap = ImageLoader.this.imageCache.getBitmap(resizedUrl);
                // A cache hit is delivered with true and a container that has no key or listener;
                // no request is made.
                if (bitmap != null) {
                    final ImageContainer imageContainer = new ImageContainer(bitmap, str, null, null);
                    ImageLoader.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            imageListener.onResponse(imageContainer, true);
                            imageListener.onFinish();
                        }
                    });
                    return;
                }
                // Network containers keep the key and listener so the batch delivery can reach
                // them.
                final ImageContainer imageContainer2 = new ImageContainer(null, str, resizedUrl, imageListener);
                ImageRequest imageRequest;
                // Lookup, joining and registration share one lock, so a key gets one batch and no
                // container joins a batch already taken for delivery.
                synchronized (ImageLoader.this.inFlightBatches) {
                    PendingBatch pendingBatch = ImageLoader.this.inFlightBatches.get(resizedUrl);
                    if (pendingBatch == null) {
                        pendingBatch = ImageLoader.this.deliveringBatches.get(resizedUrl);
                    }
                    // Joining an existing batch sends no request; this listener hears back when
                    // that batch is delivered.
                    if (pendingBatch != null) {
                        pendingBatch.addContainer(imageContainer2);
                        return;
                    }
                    // Both callbacks move to the executor, so the cache write and map updates run
                    // off the thread that invoked them.
                    imageRequest = new ImageRequest(str, new NetResponse.ResponseListener<Bitmap>() {
                        @Override
                        public final void onSuccess(final NetResponse<Bitmap> netResponse) {
                            ImageLoader.this.executor.execute(new Runnable() {
                                @Override
                                public final void run() {
                                    ImageLoader.this.onResponse(resizedUrl, netResponse);
                                }
                            });
                        }

                        @Override
                        public final void onError(final NetResponse<Bitmap> netResponse) {
                            ImageLoader.this.executor.execute(new Runnable() {
                                @Override
                                public final void run() {
                                    ImageLoader.this.onErrorResponse(resizedUrl, netResponse);
                                }
                            });
                        }
                    }, i, i2, scaleType2, Bitmap.Config.RGB_565);
                    ImageLoader.this.inFlightBatches.put(resizedUrl, new PendingBatch(imageRequest, imageContainer2));
                }
                // The request is queued outside the lock; the batch is already registered, so
                // callers arriving meanwhile join it.
                ImageLoader.this.requestQueue.add(imageRequest);
            }
        });
    }

    /**
     * The bitmap is cached first, so later loads of this key are hits; with no batch registered,
     * only the cache is updated.
     */
    protected final void onResponse(String str, NetResponse<Bitmap> netResponse) {
        this.imageCache.putBitmap(str, netResponse.result);
        PendingBatch remove = this.inFlightBatches.remove(str);
        if (remove != null) {
            remove.bitmap = netResponse.result;
            remove.setResponse(netResponse);
            scheduleDelivery(str, remove);
        }
    }

    /**
     * Parks the batch in deliveringBatches, then posts delivery to the main thread after
     * batchDelayMs.
     */
    private void scheduleDelivery(final String str, final PendingBatch pendingBatch) {
        this.deliveringBatches.put(str, pendingBatch);
        Runnable deliverTask = new Runnable() {
            @Override
            public final void run() {
                // The batch is read again when the task runs, so containers added during the delay
                // are included.
                // The batch is removed under the joining lock before delivery, so no container is
                // added after it is taken and later calls go through the cache or a new request.
                PendingBatch pendingBatch2;
                synchronized (ImageLoader.this.inFlightBatches) {
                    pendingBatch2 = ImageLoader.this.deliveringBatches.remove(str);
                }
                if (pendingBatch2 != null) {
                    for (ImageContainer imageContainer : pendingBatch2.containers) {
                        if (imageContainer.listener != null) {
                            // With no error, each container gets the shared bitmap and onResponse
                            // with false; otherwise onError with the stored response. onFinish
                            // follows in both cases, and containers without a listener are
                            // skipped.
                            if (pendingBatch2.getError() == null) {
                                imageContainer.bitmap = pendingBatch2.bitmap;
                                imageContainer.listener.onResponse(imageContainer, false);
                            } else {
                                imageContainer.listener.onError(pendingBatch2.getResponse());
                            }
                            imageContainer.listener.onFinish();
                        }
                    }
                }
            }
        };
        Handler handler = this.mainHandler;
        handler.postDelayed(deliverTask, this.batchDelayMs);
    }

    /**
     * Unlike onResponse nothing is cached, so the next load of this key goes to the network again.
     */
    protected final void onErrorResponse(String str, NetResponse<Bitmap> netResponse) {
        PendingBatch remove = this.inFlightBatches.remove(str);
        if (remove != null) {
            remove.setError(netResponse.error);
            remove.setResponse(netResponse);
            scheduleDelivery(str, remove);
        }
    }

    // Decodes a string from the XOR-encoded table.
    private static String decrypt(int start, int end, int key) {
        // Same XOR slice decoding as elsewhere: char i is entry start + i XORed with the key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * getResizedUrl may return null or empty to use the built key; getBitmap and putBitmap are
     * called from pool threads.
     */
    public interface ImageCache {
        Bitmap getBitmap(String str);

        String getResizedUrl(String str, int i, int i2, ImageView.ScaleType scaleType);

        void putBitmap(String str, Bitmap bitmap);
    }

    /**
     * Callbacks arrive on the main thread as onStart, then onResponse or onError, then onFinish;
     * the boolean is true for an immediate cache hit and false for a network result.
     */
    public interface ImageListener extends NetResponse.ResponseListener<Bitmap> {
        void onFinish();

        void onResponse(ImageContainer imageContainer, boolean z);

        void onStart();
    }

    /**
     * The result fields are written on a pool thread before delivery is posted and are read on the
     * main thread; containers is a synchronized list because callers join it from pool threads.
     */
    private static final class PendingBatch {
        private NetResponse<Bitmap> response;
        private Bitmap bitmap;
        private ResponseError error;
        private final List<ImageContainer> containers = Collections.synchronizedList(new ArrayList<>());
        private final Request<?> request;

        public final void addContainer(ImageContainer imageContainer) {
            this.containers.add(imageContainer);
        }

        public final void setResponse(NetResponse<Bitmap> netResponse) {
            this.response = netResponse;
        }

        public PendingBatch(Request<?> request, ImageContainer imageContainer) {
            this.request = request;
            this.containers.add(imageContainer);
        }

        public final ResponseError getError() {
            return this.error;
        }

        public final NetResponse<Bitmap> getResponse() {
            return this.response;
        }

        public final void setError(ResponseError responseError) {
            this.error = responseError;
        }
    }

    /**
     * cacheKey is null for cache hits; bitmap is filled in when a network batch is delivered.
     */
    public final class ImageContainer {
        private Bitmap bitmap;
        private final String cacheKey;
        private final ImageListener listener;
        private final String requestUrl;

        public ImageContainer(Bitmap bitmap, String str, String str2, ImageListener imageListener) {
            this.bitmap = bitmap;
            this.requestUrl = str;
            this.cacheKey = str2;
            this.listener = imageListener;
        }

        /**
         * For a network load this is null until the batch has been delivered.
         */
        public final Bitmap getBitmap() {
            return this.bitmap;
        }
    }
}
