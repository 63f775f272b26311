/*
 * Loads image bytes by URL through a shared cache and merges concurrent requests for the same
 * image. loadImage posts onStart to the main thread and runs fetchImage on TaskExecutor.
 * fetchImage delivers a cache hit on the main thread; otherwise it joins an in-flight
 * PendingRequest with the same cache key, or creates a BitmapRequest, queues it and records it in
 * pendingRequests. The listener built in createRequest sends raw bytes to every waiting
 * ImageListener, then removes the pending entry and lets notifyPending deliver success or failure.
 * memoryCacheEnabled and lastSource are static, so every ImageLoader instance shares them.
 */
package com.bytedance.sdk.openadsdk.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.RequestQueue;
import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageLoader {

    // 为true时通过getInternal读取缓存，否则通过getExternal读取
    public static boolean memoryCacheEnabled = false;
    // 所有任务共享的一个handler，用来在主UI线程中回调的
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 数据来源：0为默认值，1表示来自缓存，2表示来自网络请求
    public static volatile int lastSource = 0;

    /**
     * Dispatches {@link BitmapRequest} objects to the network.
     */
    private final RequestQueue requestQueue;

    // 一个map表示正在处理的请求，key是请求对应的cacheKey，key主要是为了标记唯一的url值，varlue是对应的request队列
    // 目的是因为同一个url可能被触发多次下载操作，但实际上我们只需要发起一个下载请求其他的监听回调方法即可，下面的逻辑是为了实现这个目的的
    private final Map<String, PendingRequest> pendingRequests = Collections.synchronizedMap(new HashMap<String, PendingRequest>());

    private static short[] encodedChars = {9363, 9360, 9356, 9345, 9363, 9352, 9388, 9359, 9345, 9348, 9377, 9348, 824, 863, 881, 894, 876, 852, 887, 889, 892, 893, 874, 824, 892, 887, 844, 889, 875, 883, 824, 874, 893, 873, 877, 893, 875, 876, 845, 874, 884, 824, 9328, 9331, 9327, 9314, 9328, 9323, 9295, 9324, 9314, 9319, 9282, 9319, 4723, 4628, 4666, 4661, 4647, 4639, 4668, 4658, 4663, 4662, 4641, 4723, 4663, 4668, 4615, 4658, 4640, 4664, 4723, 4656, 4658, 4656, 4667, 4662, 4632, 4662, 4650, 4723, 9098, 9097, 9109, 9112, 9098, 9105, 9141, 9110, 9112, 9117, 9144, 9117, 5922, 5957, 5995, 5988, 6006, 5966, 5997, 5987, 5990, 5991, 6000, 5922, 5990, 5997, 5974, 5987, 6001, 5993, 5922, 26641, 19546, 22799, 19546, 16426, 5922, 26707, 27102, -25355, 31552, 16892, 25925, 5922, 6000, 5991, 6003, 6007, 5991, 6001, 6006, 5975, 6000, 5998, 5922};

    /**
     * The queue is only used by fetchImage to dispatch new BitmapRequests; the constructor does no
     * other setup.
     */
    public ImageLoader(RequestQueue queue) {
        requestQueue = queue;
    }

    /**
     * Builds a string of end - start chars, each one the key XORed with encodedChars[start + i];
     * start must not exceed end and end must not exceed the array length, or the array access
     * throws.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (key ^ encodedChars[start + i]);
        }
        return new String(chars);
    }


    /**
     * 同一个cacheKey可能会触发多次的图片下载请求，但实际上只需要其中的一次，因此 PendingRequest中就缓存这些请求的listener，然后等图片回调下来后，
     * 分别回调其中的图片。
     */
    static class PendingRequest {
        // 当前的请求对象
        BitmapRequest request;
        // 等待回调的listener
        List<ImageListener> listeners = new CopyOnWriteArrayList<>();

        /**
         * Null listeners are dropped here, so the delivery loops never get a null from this path.
         * The copy-on-write list lets fetchImage add a listener while a callback is iterating over
         * the list.
         */
        void addListener(ImageListener listener) {
            if (null != listener) {
                listeners.add(listener);
            }
        }

        // 请求回调中的错误信息
        ResponseError networkError;
        // NetResponse请求的结果
        byte[] responseData;
        NetResponse response;

        public PendingRequest(BitmapRequest request, ImageListener listener) {
            this.request = request;
            addListener(listener);
        }

        /**
         * True only when no error was recorded and data arrived. onError sets only networkError,
         * so it yields false. An onSuccess whose result is null also yields false and is reported
         * as a failure.
         */
        boolean hasData() {
            return this.networkError == null && this.responseData != null;
        }
    }


    /**
     * 创建一个空实现的ImageListener
     */
    public static EmptyImageListener onStart() {
        // Returns a fresh no-op listener. The constructor is package-private, so code outside this
        // package obtains one through this method.
        return new EmptyImageListener();
    }

    /**
     * Interface for the response handlers on image requests.
     * 回调几种情况：
     * 1、开始加载
     * 2、加载成功
     * 3、加载失败
     * 4、原始数据回调
     */
    public interface ImageListener {
        /**
         * Posted to the main looper by loadImage before any cache lookup or network work starts.
         */
        void onStart();

        /**
         * On a cache hit this is posted to the main handler right after onRawData with the cached
         * bytes. For network loads it comes through notifyPending.
         */
        void onSuccess(ImageContainer container);

        /**
         * Receives the bytes before onSuccess: from the cache entry on a hit, or from
         * BitmapRequest's onImageLoaded for network loads, where lastSource is set to 2 first.
         */
        void onRawData(String url,byte[] bytes);

        /**
         * Called by notifyPending whenever hasData is false, with a container carrying the
         * recorded error and no data.
         */
        void onFailure(ImageContainer container);

    }

    public static class EmptyImageListener implements ImageListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ImageContainer container) {

        }

        @Override
        public void onRawData(String url, byte[] bytes) {

        }

        @Override
        public void onFailure(ImageContainer container) {

        }

        EmptyImageListener() {
        }
    }


    /**
     * Container object for a 图片返回
     */
    public static class ImageContainer {
        /**
         * The image data for the container.
         */
        private final byte[] bitmapData;

        private final ImageListener listener;

        /**
         * The URL that was requested
         */
        private final String requestUrl;

        /**
         * The cache key that was associated with the request
         */
        private final String cacheKey;

        private final ResponseError error;

        /**
         * Success form: error is forced to null. notifyPending uses it only after hasData
         * confirmed the data is non-null.
         */
        public ImageContainer(byte[] bitmapData, ImageListener listener,
                              String cacheKey, String requestUrl) {
            this.bitmapData = bitmapData;
            this.listener = listener;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.error = null;
        }

        /**
         * Failure form: bitmapData is forced to null, so a container never carries both data and
         * an error from these constructors.
         */
        public ImageContainer(ResponseError error, ImageListener listener, String cacheKey, String requestUrl) {
            this.error = error;
            this.listener = listener;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.bitmapData = null;
        }

    }


    /**
     * Delivers the result of a {@link BitmapRequest} to all listeners of the pending request.
     */
    private void notifyPending(String cacheKey, String requestUrl, PendingRequest request) {
        // A null pending request means nothing is waiting, so there is no one to notify.
        if (null == request) {
            return;
        }

        // Success is decided once, so all listeners of one request get the same outcome.
        boolean success = request.hasData();
        if (request.listeners != null) {
            for (ImageListener listener : request.listeners) {
                if (listener != null) {
                    if (success) {
                        // Each listener gets its own container that names itself as the listener.
                        listener.onSuccess(new ImageContainer(request.responseData, listener, cacheKey, requestUrl));
                    } else {
                        listener.onFailure(new ImageContainer(request.networkError, listener, cacheKey, requestUrl));
                    }
                }
            }
            // 清空listener列表
            request.listeners.clear();
        }

    }


    /**
     * 具体的加载入口
     *
     * @param requestUrl 请求的url
     * @param listener   请求回调
     * @param maxWidth   图片的最大宽度
     * @param maxHeight  图片的最大高度
     * @param scaleType  图片的scaleType，如果图片实际大小大于最大宽高，则使用该方法处理图片，该方法可以控制图片以什么方式去匹配宽高
     */
    public void loadImage(final String requestUrl, final ImageListener listener, final int maxWidth, final int maxHeight, final ImageView.ScaleType scaleType) {
        // onStart only runs later on the main thread. A null listener is allowed: the fetch still
        // runs and its result is still cached.
        if (null != listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onStart();
                    }
                }
            });
        }

        // The cache lookup and request setup run on the executor rather than the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchImage(requestUrl, listener, maxWidth, maxHeight, scaleType);
            }
        }, 5);

    }

    private void fetchImage(String requestUrl, ImageListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        Logger.debug(decodeString(0, 12, 9440), decodeString(12, 42, 792) + requestUrl);

        // The key combines URL, size and scale type, so the same URL at different sizes gets
        // separate cache entries and separate network requests.
        String cacheKey = ResourceCache.getInstance().toCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        Logger.debug(decodeString(42, 54, 9219), decodeString(54, 82, 4691) + cacheKey);
        final ResourceCache.CacheEntry cacheEntry;
        // The static flag, last set by loadImageCached, chooses between the internal and external
        // lookup for all loaders.
        if (memoryCacheEnabled) {
            cacheEntry = ResourceCache.getInstance().getInternal(cacheKey);
        } else {
            cacheEntry = ResourceCache.getInstance().getExternal(cacheKey);
        }

        // An entry whose data is null counts as a miss and falls through to the network path.
        if (cacheEntry != null && cacheEntry.data != null) {
            final ImageContainer container = new ImageContainer(cacheEntry.data, listener, cacheKey, requestUrl);
            mainHandler.post(new Runnable() {
                private final short[] encodedChars = {-16942, -16943, -16947, -16960, -16942, -16951, -16915, -16946, -16960, -16955, -16928, -16955, -20414, -20443, -20469, -20476, -20458, -20434, -20467, -20477, -20474, -20473, -20464, -20414, -20474, -20467, -20426, -20477, -20463, -20471, -20414, -20414, -12431, -5318, -5318, -6326, 20334, -14698, -11321, 16310, -6468, -12431, -5318, -10990, -11508};

                @Override
                public void run() {
                    // Marks the result as coming from the cache before the raw bytes are
                    // delivered, always ahead of onSuccess.
                    if (listener != null) {
                        Logger.debug(decodeString(0, 12, -16991), decodeString(12, 45, -20382));
                        lastSource = 1;
                        listener.onRawData(requestUrl, cacheEntry.data);
                    }

                    if (null != listener) {
                        listener.onSuccess(container);
                    }
                }

                // Same XOR scheme as the outer decodeString, but it reads this runnable's own
                // array.
                private String decodeString(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (key ^ encodedChars[start + i]);
                    }
                    return new String(chars);
                }
            });
            // A cache hit ends here, so no request is queued and pendingRequests is untouched.
            return;
        }

        // 相同cacheKey的请求正在进行时，只添加listener
        PendingRequest request = pendingRequests.get(cacheKey);
        // A request for this key is already in flight; this listener waits for its result instead
        // of starting a second download.
        if (request != null) {
            request.addListener(listener);
            return;
        }

        Logger.debug(decodeString(82, 94, 9209), decodeString(94, 137, 5890) + requestUrl);
        BitmapRequest newRequest = createRequest(requestUrl, maxWidth, maxHeight,
                scaleType, cacheKey);
        // The new pending entry starts with this caller's listener. Later callers with the same
        // key are added through addListener.
        request = new PendingRequest(newRequest, listener);
        requestQueue.add(newRequest);
        pendingRequests.put(cacheKey, request);
    }

    // 创建网络图片请求
    private BitmapRequest createRequest(final String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {

        // Bitmaps are decoded as RGB_565. Its callbacks look up pending state by the captured
        // cacheKey, not by the URL.
        final BitmapRequest newRequest = new BitmapRequest(requestUrl, new BitmapRequest.BitmapListener() {
            @Override
            public void onImageLoaded(String url, byte[] bytes) {
                // get, not remove, keeps the entry so the listeners are still there for onSuccess
                // or onError, which remove it and send the final callback.
                PendingRequest pendingRequest = pendingRequests.get(cacheKey);
                // Null when onSuccess or onError has already removed the entry; raw bytes are then
                // not sent.
                if (pendingRequest != null) {
                    for (ImageListener listener : pendingRequest.listeners) {
                        if (listener != null) {
                            // Marks the data as coming from the network before each listener sees
                            // the raw bytes.
                            lastSource = 2;
                            listener.onRawData(url, bytes);
                        }
                    }
                }

            }

            @Override
            public void onSuccess(NetResponse<byte[]> response) {
                // Removing the entry means only the first of onSuccess or onError finds it and
                // notifies; a later call finds nothing.
                PendingRequest pendingRequest = pendingRequests.remove(cacheKey);
                if (pendingRequest != null) {
                    pendingRequest.response = response;
                    pendingRequest.responseData = response.result;
                    notifyPending(cacheKey, requestUrl, pendingRequest);
                }
            }

            @Override
            public void onError(NetResponse<byte[]> response) {
                // The error is stored so hasData returns false and every waiting listener gets
                // onFailure with it.
                PendingRequest pendingRequest = pendingRequests.remove(cacheKey);
                if (pendingRequest != null) {
                    pendingRequest.response = response;
                    pendingRequest.networkError = response.error;
                    notifyPending(cacheKey, requestUrl, pendingRequest);
                }
            }
        }, maxWidth, maxHeight,
                scaleType, Bitmap.Config.RGB_565);
        return newRequest;
    }


    /**
     * Overwrites the static cache-source flag, which stays in effect for later loadImage calls,
     * then loads with CENTER_INSIDE.
     */
    public void loadImageCached(final String requestUrl, final ImageListener listener, final int maxWidth, final int maxHeight, boolean memoryCacheEnabled) {
        ImageLoader.memoryCacheEnabled = memoryCacheEnabled;
        loadImage(requestUrl, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }
}
