package com.bytedance.sdk.openadsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.NetworkResponse;
import com.bytedance.sdk.core.net.Request;
import com.bytedance.sdk.core.net.RetryPolicy;
import com.bytedance.sdk.net.error.RequestError;
import com.bytedance.sdk.core.parse.ResponseParser;
import com.bytedance.sdk.openadsdk.utils.BitmapUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

/**
 * A canned request for getting an image at a given URL and calling
 * back with the encoded image data.
 */
public class BitmapRequest extends Request<byte[]> {

    /**
     * 解码图片比较占内存，如果同时发起多次网络请求时就有可能同时做多次解码，导致可能出现内存峰值，
     * 因此解码时串行处理
     */
    private static final Object decodeLock = new Object();
    /**
     * Guards only the listener field, so that deliverResponse and cancel see a consistent value.
     */
    private final Object listenerLock = new Object();

    private static short[] encodedChars = {800, 782, 769, 821, 770, 790, 786, 770, 788, 787, 1312, 1282, 1302, 1284, 1291, 1303, 1347, 1324, 1324, 1326, 1347, 1285, 1292, 1297, 1347, 1281, 1306, 1303, 1286, 1347, 1290, 1294, 1282, 1284, 1286};

    /**
     * Callback interface for delivering parsed bitmaps.
     */
    public interface BitmapListener extends NetResponse.ResponseListener<byte[]> {
        /**
         * Callback method thats called on each bitmap load.
         */
        void onImageLoaded(String url, byte[] response);
    }

    /**
     * decoder listener
     */
    @GuardedBy("mLock")
    @Nullable
    private BitmapListener listener;
    /**
     * Bitmap config used when decoding at natural size.
     */
    private final Bitmap.Config config;
    private final int maxWidth;
    private final int maxHeight;
    private final ImageView.ScaleType scaleType;

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    /**
     * Creates a new image request, decoding to a maximum specified width and
     * height. If both width and height are zero, the image will be decoded to
     * its natural size.
     *
     * @param url          URL of the image
     * @param listener     Listener to receive the image data
     * @param maxWidth     Maximum width to decode this bitmap to, or zero for none
     * @param maxHeight    Maximum height to decode this bitmap to, or zero for none
     * @param decodeConfig Format to decode the bitmap to
     */
    public BitmapRequest(String url, BitmapListener listener,
                         int maxWidth, int maxHeight,
                         ImageView.ScaleType scaleType, Bitmap.Config decodeConfig) {
        super(0, url, listener);
        // 设置超时重试策略
        setRetryPolicy(new RetryPolicy(1000, 2, 2.0f));
        this.listener = listener;
        this.config = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
        // 暂时默认是网络图片加载成功后放入缓存，因此这里默认关闭自动缓存
        setShouldCache(false);
    }

    /**
     * 计算该图片需要缩小的值，scaleType是当图片需要被缩小的话，传进去的图片适配的方案。
     *
     * @param maxPrimary    内部ImageView显示的宽或者高
     * @param maxSecondary  主值对应的另一个维度
     * @param actualPrimary 主值对应的图片实际的大小
     */
    private static int computeTargetSize(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {

        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }
        // 注意FIT_XY是按照我们的方式去缩小图片的
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            // FIT_XY takes each max independently, ignoring aspect ratio, so the result is
            // stretched to exactly maxWidth x maxHeight.
            if (maxPrimary == 0) {
                return actualPrimary;
            }
            return maxPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            // Only the other side is bounded, so this side is scaled by that side's ratio.
            // Example: maxSecondary 100 on actual 600, primary 800 gives 133.
            double ratio = (double) maxSecondary / actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            // Only this side is bounded, so it takes the max directly, even if that means
            // upscaling.
            return maxPrimary;
        }

        // Example: max 200x100, actual 800x600, not CENTER_CROP. ratio = 600/800 = 0.75, and 200 *
        // 0.75 = 150 > 100, so resized = 100 / 0.75 = 133. CENTER_CROP keeps 200, because it needs
        // the other side to cover maxSecondary.
        double ratio = (double) actualSecondary / actualPrimary;
        int resized = maxPrimary;

        // 注意CENTER_CROP是CENTER_CROP按照比较大的一个边全部显示，因此需要处理CENTER_CROP格式
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            if ((resized * ratio) < maxSecondary) {
                resized = (int) (maxSecondary / ratio);
            }
        } else {
            if ((resized * ratio) > maxSecondary) {
                resized = (int) (maxSecondary / ratio);
            }
        }
        return resized;
    }

    @Override
    protected NetResponse<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The lock is static, so decodes are serialized across all BitmapRequest instances, not
        // just within this one.
        synchronized (decodeLock) {
            try {
                return decodeResponse(response);
            } catch (OutOfMemoryError ex) {
                Logger.error(decodeString(0, 10, 871), decodeString(10, 35, 1379), ex);
                return NetResponse.failure(new RequestError(ex));
            }
        }
    }

    /**
     * The real guts of parseNetworkResponse. Broken out for readability.
     */
    private NetResponse<byte[]> decodeResponse(NetworkResponse response) {
        final byte[] data = response.data;
        // This must build the same key ImageLoader uses, or ImageLoader's cache lookups will never
        // find what is stored here.
        final String key = ResourceCache.getInstance().toCacheKey(getUrl(), maxWidth, maxHeight, scaleType);

        // 先判断是否是gif图，如果是gif图，就直接缓存原始数据，然后回调出去
        if (data.length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            // GIF data is cached and returned as received, without decoding or scaling. If caching
            // or posting throws, the code falls through to the bitmap decode path.
            try {
                ResourceCache.getInstance().put(key, data);
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onImageLoaded(getUrl(), data);
                            }
                        }
                    });
                }
                return NetResponse.success(data,
                        ResponseParser.parseCacheHeaders(response));
            } catch (Exception ignored) {
            }
        }

        Bitmap bitmap = null;
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // With both limits zero the image decodes at natural size. An empty or undecodable array
        // yields null and a failure response.
        if (maxWidth == 0 && maxHeight == 0) {
            decodeOptions.inPreferredConfig = config;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // If we have to resize this image, first get the natural bounds.
            decodeOptions.inJustDecodeBounds = true;
            // This first pass reads only outWidth and outHeight; no pixels are allocated.
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Then compute the dimensions we would ideally like to decode to.
            int desiredWidth = computeTargetSize(maxWidth, maxHeight, actualWidth, actualHeight, scaleType);
            int desiredHeight = computeTargetSize(maxHeight, maxWidth, actualHeight, actualWidth, scaleType);

            // Decode to the nearest power of two scaling factor.
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize =
                    computeSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            Bitmap tempBitmap =
                    BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

            // If necessary, scale down to the maximal acceptable size.
            if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth
                    || tempBitmap.getHeight() > desiredHeight)) {
                // Sample size only gets close, so an oversized result is scaled down to the exact
                // target here. In the example, 200x150 becomes 133x100.
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                // The intermediate bitmap is recycled at once, so two full-size bitmaps are not
                // held until garbage collection.
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        if (bitmap == null) {
            return NetResponse.failure(new RequestError(response));
        } else {
            // The cache receives the re-encoded bytes of the scaled bitmap, not the downloaded
            // bytes.
            final byte[] bytes = BitmapUtils.toByteArray(bitmap);
            ResourceCache.getInstance().put(key, bytes);
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImageLoaded(getUrl(), bytes);
                        }
                    }
                });
            }
            return NetResponse.success(bytes,
                    ResponseParser.parseCacheHeaders(response));
        }
    }

    @Override
    protected void deliverResponse(NetResponse<byte[]> response) {
        NetResponse.ResponseListener<byte[]> listener;
        // The listener is copied under the lock, so a concurrent cancel cannot clear it between
        // the null check and the call.
        synchronized (listenerLock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    /**
     * 通过获得最幂值得2倍的那个值，这样最后得到的图片尽量接近期望得图片大小
     */
    @VisibleForTesting
    static int computeSampleSize(int actualWidth, int actualHeight, int desiredWidth,
                                 int desiredHeight) {
        // Figure out how much to scale down by.
        double wr = (double) actualWidth / desiredWidth;
        // Takes the largest power of two not above the smaller ratio. Example: 800x600 to 133x100
        // gives ratios 6.02 and 6.0, so n = 4, which decodes at 200x150.
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    @Override
    public void cancel() {
        // Once cancelled, deliverResponse calls nothing for this request.
        super.cancel();
        synchronized (listenerLock) {
            listener = null;
        }
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (key ^ encodedChars[start + i]);
        }
        return new String(chars);
    }
}
