/*
 * Serves and queries a few flags and values across processes through a content provider, with
 * getType as its only working channel. On the serving side, getType picks a command from the URI
 * path and answers from FrequencyLimiter. It can report whether a key named in a query parameter
 * can be acquired, whether the limiter is active, or which key is most frequent. update, insert,
 * delete and query do nothing. On the calling side, the static methods build URIs under
 * ProcessConfig.providerUri, ask a resolver from AdSdkManager's context for their type, and turn
 * the reply into a boolean or return it as is. They fall back to false or null when there is no
 * context or any call throws.
 */
package com.bytedance.sdk.openadsdk.multipro.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.frequency.FrequencyLimiter;
import com.bytedance.sdk.openadsdk.multipro.ProcessConfig;
import com.bytedance.sdk.openadsdk.multipro.ProviderHandler;
import com.bytedance.sdk.openadsdk.utils.Logger;

public class MultiProcessProvider implements ProviderHandler {

    private Context context;

    /**
     * 是否命中
     */
    public static boolean isFlagSet(String process) {
        // Without an SDK context there is no resolver, so the flag is reported as off.
        if (AdSdkManager.getContext() == null) {
            return false;
        }
        boolean isSwitchOn = false;
        try {
            ContentResolver contentResolver = obtainContentResolver();
            if (contentResolver != null) {
                // The process name is appended as is to a fixed path, so each process is asked
                // about through its own URI.
                String type = contentResolver.getType(Uri.parse(getAuthority() + decodeString(0, 19, 1544) + process));
                // Only an exact match with one fixed reply counts as set. A null reply, any other
                // string or a thrown exception all give false.
                isSwitchOn = decodeString(19, 23, 4288).equals(type);
            }
        } catch (Throwable ignored) {

        }
        return isSwitchOn;
    }

    private static String getAuthority() {
        return ProcessConfig.providerUri + decodeString(41, 53, 5624);
    }

    /**
     * 获取状态
     */
    public static String getStatus() {
        if (AdSdkManager.getContext() == null) {
            return null;
        }
        try {
            ContentResolver contentResolver = obtainContentResolver();
            if (contentResolver != null) {
                // The raw type string is returned unchanged, including null when the provider has
                // no answer.
                return contentResolver.getType(Uri.parse(getAuthority() + decodeString(35, 41, 3385)));
            }
        } catch (Throwable ignored) {

        }
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        Logger.log(decodeString(63, 87, 336), decodeString(87, 101, 3251) + uri);
        // Splits the path on a fixed separator and reads element 2. When the path starts with the
        // separator, element 0 is empty and element 2 is the second path segment.
        String[] segments = uri.getPath().split(decodeString(101, 102, 4712));
        String s = segments[2];

        if (decodeString(102, 116, 3496).equals(s)) {
            String authority = uri.getQueryParameter(decodeString(116, 119, 1449));
            // Passes the value of a fixed query parameter, which is null when absent, to acquire.
            // The boolean result is mapped to one of two fixed reply strings.
            if (FrequencyLimiter.getInstance().acquire(authority)) {
                return decodeString(119, 123, 5068);
            } else {
                return decodeString(123, 128, 7150);
            }
        } else if (decodeString(128, 136, 828).equals(s)) {
            // Reports the limiter's isActive state as one of two fixed reply strings.
            if (FrequencyLimiter.getInstance().isActive()) {
                return decodeString(136, 140, 7462);
            } else {
                return decodeString(140, 145, 1282);
            }
        } else if (decodeString(145, 151, 2026).equals(s)) {
            // Returns the limiter's key directly; if it is null, the reply looks the same as an
            // unknown command.
            return FrequencyLimiter.getInstance().getMostFrequentKey();
        }

        return null;
    }

    /**
     * 获取开关
     */
    public static boolean isSwitchOn() {
        if (AdSdkManager.getContext() == null) {
            return false;
        }
        boolean isSwitchOn = false;
        try {
            ContentResolver contentResolver = obtainContentResolver();
            if (contentResolver != null) {
                // Unlike isFlagSet, this URI carries no caller-supplied part, and the reply is
                // compared with a different fixed string.
                String type = contentResolver.getType(Uri.parse(getAuthority() + decodeString(23, 31, 791)));
                isSwitchOn = decodeString(31, 35, 7926).equals(type);
            }
        } catch (Throwable ignored) {

        }
        return isSwitchOn;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The write and read operations other than getType have no effect here: update and delete
        // report zero rows, and insert and query return null.
        return 0;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    @NonNull
    public String getProviderName() {
        return decodeString(53, 63, 8811);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public void attachContext(Context context) {
        // The stored context is separate from the static client methods, which always use
        // AdSdkManager's context.
        this.context = context;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    private static ContentResolver obtainContentResolver() {
        try {
            if (AdSdkManager.getContext() != null) {
                // Any exception becomes null, so callers only have to check for a null resolver.
                return AdSdkManager.getContext().getContentResolver();
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Uses the same XOR decoding as the prefs classes, over this class's own table; the result
     * length is always end - start.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    // 字符数组
    private static short[] encodedChars = {1643, 1632, 1645, 1643, 1635, 1614, 1658, 1645, 1657, 1661, 1645, 1638, 1643, 1649,
            1591, 1658, 1633, 1660, 1589, 4276, 4274, 4277, 4261, 894, 868, 836, 894, 891, 882, 889, 867, 7810, 7812,
            7811, 7827, 3412, 3416, 3393, 3435, 3408, 3405, 5591, 5516, 5543, 5534, 5514, 5533, 5513, 5517, 5533, 5526,
            5516, 5591, 8735, 8756, 8717, 8729, 8718, 8730, 8734, 8718, 8709, 8735, 278, 290, 309, 289, 293, 309, 318,
            292, 275, 305, 316, 316, 256, 290, 319, 294, 313, 308, 309, 290, 281, 317, 288, 316, 3284, 3286, 3271, 3219,
            3271, 3274, 3267, 3286, 3219, 3270, 3265, 3290, 3209, 3219, 4679, 3531, 3520, 3533, 3531, 3523, 3566, 3546,
            3533, 3545, 3549, 3533, 3526, 3531, 3537, 1499, 1472, 1501, 5048, 5054, 5049, 5033, 7048, 7055, 7042, 7069,
            7051, 853, 847, 879, 853, 848, 857, 850, 840, 7506, 7508, 7507, 7491, 1380, 1379, 1390, 1393, 1383, 1927,
            1931, 1938, 1976, 1923, 1950};


}
