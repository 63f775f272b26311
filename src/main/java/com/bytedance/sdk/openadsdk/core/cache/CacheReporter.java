/*
 * Sends cache-preload analytics events through EventReporter.sendExtra: a start event, a success
 * event with timings, and an error event with a code and message. Every event argument string and
 * every parameter key comes from decrypt over the shared encodedStrings table.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import java.util.HashMap;
import java.util.Map;

public class CacheReporter {
    /**
     * Puts the numeric code and the possibly null message under two keys. Callers pass codes such
     * as -701 for missing ad data or -704 for an unpack failure.
     */
    public static void reportError(Context context, AdInfo adInfo, int code, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put(decrypt(29, 39, 8702), code);
        params.put(decrypt(39, 51, 2376), message);
        EventReporter.sendExtra(context, adInfo, decrypt(51, 67, 2913), decrypt(67, 79, 6847), params);
    }


    /**
     * Passes null instead of a parameter map, so this event carries no extra fields.
     */
    public static void reportStart(Context context, AdInfo adInfo) {
        EventReporter.sendExtra(context, adInfo, decrypt(0, 16, 3516), decrypt(16, 29, 9818), null);
    }


    /**
     * Both values are millisecond spans measured by the caller and are boxed to Long in the map.
     */
    public static void reportSuccess(Context context, AdInfo adInfo, long duration, long unpackDuration) {
        Map<String, Object> params = new HashMap<>();
        params.put(decrypt(79, 99, 4343), duration);
        params.put(decrypt(99, 117, 3443), unpackDuration);
        EventReporter.sendExtra(context, adInfo, decrypt(117, 133, 6732), decrypt(133, 148, 7175), params);
    }

    /**
     * Builds a string of i2 - i chars by XORing each table entry in [i, i2) with i3. For example,
     * decrypt(0, 16, 3516) reads entries 0 to 15 and gives 16 chars.
     */
    private static String decrypt(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    private static short[] encodedStrings = {3532, 3536, 3549, 3525, 3549, 3550, 3536, 3545, 3555, 3532, 3534, 3545, 3536, 3539, 3549, 3544, 9770, 9768, 9791, 9782, 9781, 9787, 9790, 9733, 9769, 9774, 9787, 9768, 9774, 8603, 8588, 8588, 8593, 8588, 8609, 8605, 8593, 8602, 8603, 2349, 2362, 2362, 2343, 2362, 2327, 2362, 2349, 2345, 2363, 2343, 2342, 2833, 2829, 2816, 2840, 2816, 2819, 2829, 2820, 2878, 2833, 2835, 2820, 2829, 2830, 2816, 2821, 6863, 6861, 6874, 6867, 6864, 6878, 6875, 6880, 6873, 6878, 6870, 6867, 4251, 4248, 4246, 4243, 4237, 4254, 4231, 4264, 4228, 4226, 4244, 4244, 4242, 4228, 4228, 4264, 4227, 4254, 4250, 4242, 3334, 3357, 3337, 3354, 3331, 3372, 3328, 3334, 3344, 3344, 3350, 3328, 3328, 3372, 3335, 3354, 3358, 3350, 6716, 6688, 6701, 6709, 6701, 6702, 6688, 6697, 6675, 6716, 6718, 6697, 6688, 6691, 6701, 6696, 7287, 7285, 7266, 7275, 7272, 7270, 7267, 7256, 7284, 7282, 7268, 7268, 7266, 7284, 7284};

}
