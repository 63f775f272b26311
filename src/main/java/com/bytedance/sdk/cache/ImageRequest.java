/*
 * Turns a downloaded image body into a Bitmap whose decoded size is capped. When a bound is set,
 * parseNetworkResponse first decodes only the image bounds and picks a power-of-two sample size.
 * It then decodes for real with the configured pixel format. A failed decode becomes an error
 * response; a good one carries the cache fields parsed from the headers.
 */
package com.bytedance.sdk.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.NetworkResponse;
import com.bytedance.sdk.core.net.Request;
import com.bytedance.sdk.core.parse.ResponseParser;

/**
 * Decodes the answer into a bitmap no larger than maxWidth x maxHeight (0 = no bound), sampled
 * down by powers of two.
 */
public class ImageRequest extends Request<Bitmap> {
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    public ImageRequest(String url, NetResponse.ResponseListener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Bitmap.Config config) {
        super(url, listener);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
    }

    @Override
    protected NetResponse<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        if (maxWidth > 0 || maxHeight > 0) {
            // This bounds-only pass fills outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample until the rounded-up scaled size fits every set bound. Example: a
            // 1000x600 image with maxWidth 300 gives 1000/1=1000, then ceil(1000/2)=500, then
            // ceil(1000/4)=250, which fits, so sample becomes 4.
            while ((maxWidth > 0 && (options.outWidth + sample - 1) / sample > maxWidth)
                    || (maxHeight > 0 && (options.outHeight + sample - 1) / sample > maxHeight)) {
                sample *= 2;
            }
            // This flag must be cleared, or the second decode would also return no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray returns null for bytes it cannot read as an image.
        if (bitmap == null) {
            return NetResponse.failure(new ResponseError("image could not be decoded"));
        }
        return NetResponse.success(bitmap, ResponseParser.parseCacheHeaders(response));
    }
}
