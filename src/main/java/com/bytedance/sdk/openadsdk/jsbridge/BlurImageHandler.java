/*
 * Handles a web-bridge call that turns an image string into a bitmap, shrinks it and passes it,
 * with stored ad info, to AdJsonUtils.handleAdBitmap. The request supplies the image string and a
 * type name that parseType maps to a numeric code. loadConfig rebuilds the ad info from
 * LocalStore; without it the work stops. Failures are reported in the returned JSON through
 * putResult as code 1 plus a message. register adds a new instance to a WebBridge under a fixed
 * name.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AdInfoParser;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.jsbridge.core.BridgeCallback;
import com.bytedance.sdk.openadsdk.jsbridge.core.BridgeHandler;
import com.bytedance.sdk.openadsdk.webbridge.WebBridge;
import com.bytedance.sdk.openadsdk.utils.AdJsonUtils;
import com.bytedance.sdk.openadsdk.utils.ImageUtils;
import com.bytedance.sdk.openadsdk.utils.LocalStore;
import com.bytedance.sdk.openadsdk.utils.Logger;

import org.json.JSONObject;

public class BlurImageHandler extends BridgeHandler<JSONObject, JSONObject> {

    /**
     * Character table for decode; each string is a slice XORed with a key given per call.
     */
    private static short[] ENCODED = {1500, 1515, 1534, 1505, 1532, 1530, 1502, 1506, 1519, 1527, 1519, 1516, 1506,
            1515, 1501, 1517, 1532, 1515, 1515, 1504, 1533, 1510, 1505, 1530, 1475, 1515, 1530, 1510, 1505, 1514, 6933,
            6914, 6935, 6920, 6933, 6931, 6967, 6923, 6918, 6942, 6918, 6917, 6923, 6914, 6964, 6916, 6933, 6914, 6914,
            6921, 6932, 6927, 6920, 6931, 6983, 524, 541, 526, 541, 529, 527, 604, 533, 527, 604, 530, 521, 528, 528,
            8720, 8724, 8728, 8734, 8732, 9141, 9144, 9137, 9124, 7253, 7249, 7261, 7259, 7257, 7294, 7261, 7247, 7257,
            7178, 7176, 7196, 7240, 7251, 7196, 7294, 7253, 7240, 7249, 7261, 7244, 7196, 7257, 7246, 7246, 7251, 7246,
            418, 430, 443, 426, 445, 422, 430, 419, 386, 426, 443, 430, 495, 422, 444, 495, 417, 442, 419, 419, 4724,
            4707, 4721, 4711, 4724, 4706, 4707, 4706, 4697, 4720, 4719, 4706, 4707, 4713, 1418, 1430, 1435, 1411, 1435,
            1432, 1430, 1439, 1445, 1417, 1426, 1429, 1421, 1445, 1417, 1422, 1435, 1422, 1423, 1417, 4503, 4480, 4501,
            4490, 4503, 4497, 4533, 4489, 4484, 4508, 4484, 4487, 4489, 4480, 4534, 4486, 4503, 4480, 4480, 4491, 4502,
            4493, 4490, 4497, 6846, 6834, 6841, 6840, 7824, 7836, 7831, 7830, 7870, 7808, 7828, 9789, 9738, 9759, 9728,
            9757, 9755, 9791, 9731, 9742, 9750, 9742, 9741, 9731, 9738, 9788, 9740, 9757, 9738, 9738, 9729, 9756, 9735,
            9728, 9755, 9762, 9738, 9755, 9735, 9728, 9739, 1452, 1459, 1470, 1471, 1461, 7278, 7276, 7267, 7291, 7276,
            7294, 8306, 8261, 8272, 8271, 8274, 8276, 8304, 8268, 8257, 8281, 8257, 8258, 8268, 8261, 8307, 8259, 8274,
            8261, 8261, 8270, 8275, 8264, 8271, 8276, 8301, 8261, 8276, 8264, 8271, 8260, 9888, 9879, 9858, 9885, 9856,
            9862, 9890, 9886, 9875, 9867, 9875, 9872, 9886, 9879, 9889, 9873, 9856, 9879, 9879, 9884, 9857, 9882, 9885,
            9862, 9919, 9879, 9862, 9882, 9885, 9878, 9938, 9887, 9875, 9862, 9879, 9856, 9883, 9875, 9886, 9919, 9879,
            9862, 9875, 9938, 9883, 9857, 9938, 9884, 9863, 9886, 9886, 9938};

    /**
     * Early failures set code 1 plus a message, as does any exception after parsing begins. On
     * success the returned object stays empty.
     */
    private JSONObject blurImage(JSONObject jsObject) {
        Logger.debug(decode(0, 30, 1422),
                decode(30, 55, 7015));

        JSONObject jsResult = new JSONObject();
        if (jsObject == null) {
            // A null request gets a failure result without reaching the try block.
            this.putResult(jsResult, 1, decode(55, 69, 636));
            return jsResult;

        } else {
            try {
                // optString returns an empty string for a missing key, so a missing image string
                // fails at the bitmap check rather than throwing.
                String imgUrl = jsObject.optString(decode(69, 74, 8825));
                String blurType = jsObject.optString(decode(74, 78, 9153));
                Bitmap bitmap = ImageUtils.bitmapFromString(imgUrl);
                if (bitmap == null) {
                    this.putResult(jsResult, 1, decode(78, 105, 7228));
                    return jsResult;

                } else {
                    // Ad info is needed by handleAdBitmap; if it is missing or cannot be parsed,
                    // the call fails with code 1.
                    AdInfo adInfo = this.loadConfig();
                    if (adInfo == null) {
                        this.putResult(jsResult, 1, decode(105, 125, 463));
                        return jsResult;
                    } else {
                        // Shrink the image to a sixth of its size in each dimension
                        Bitmap blurredBitmap
                                = ImageUtils.scaleBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6);
                        // Integer division means images under 6 pixels on a side get a 0
                        // dimension, e.g. 600x300 becomes 100x50 but 5x5 becomes 0x0.
                        AdJsonUtils.handleAdBitmap(AdSdkManager.getContext(), adInfo, decode(125, 139, 4614),
                                decode(139, 159, 1530), blurredBitmap, true, this.parseType(blurType));
                        return jsResult;
                    }
                }
            } catch (Throwable t) {
                // The message is the Throwable's toString, so it carries the exception class and
                // its message.
                this.putResult(jsResult, 1, String.valueOf(t));
                return jsResult;
            }
        }
    }

    /**
     * Maps one type name to 2 and another to 3; empty, null or unknown names give 0, and no name
     * produces 1.
     */
    private int parseType(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (decode(224, 229, 1498).equals(s)) {
                return 2;
            }

            if (decode(229, 235, 7181).equals(s)) {
                return 3;
            }
        }
        return 0;

    }

    /**
     * A null target is ignored; if a put throws, the message is only logged at debug level and the
     * result may stay partial.
     */
    private void putResult(JSONObject jsObject, int code, String message) {
        if (jsObject == null) {
            return;
        }
        try {
            jsObject.put(decode(183, 187, 6877), code);
            jsObject.put(decode(187, 194, 7923), message);
        } catch (Exception e) {
            Logger.debug(decode(194, 224, 9839), message);
        }
    }

    /**
     * Returns null both when nothing is stored and when parsing fails, logging a warning only in
     * the second case.
     */
    private AdInfo loadConfig() {
        String loadAdInfo = LocalStore.readAdInfo();
        if (TextUtils.isEmpty(loadAdInfo)) {
            return null;
        } else {
            AdInfo adInfo;
            try {
                adInfo = AdInfoParser.parse(new JSONObject(loadAdInfo));
            } catch (Throwable t) {
                adInfo = null;
                Logger.warn(decode(235, 265, 8224),
                        decode(265, 317, 9970));
            }
            return adInfo;
        }
    }

    /**
     * Runs synchronously and never uses the callback; the returned object is the whole reply.
     */
    @Override
    @Nullable
    public JSONObject handle(@NonNull JSONObject jsObject, @NonNull BridgeCallback callback) throws Exception {
        return this.blurImage(jsObject);
    }

    /**
     * Each call registers a new handler instance.
     */
    public static void register(WebBridge bridge) {
        bridge.register(decode(159, 183, 4581), new BlurImageHandler());
    }

    // Decodes an XOR-obfuscated string from the table
    private static String decode(int start, int end, int key) {
        // end is exclusive; indices outside the table throw.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
