/*
 * Keeps a device id in a static cache backed by private SharedPreferences. getDeviceId resolves it
 * in order from the cache, then stored preferences, then SystemProps.getBrandProperty, and finally
 * a fixed two-character value. saveDeviceId upper-cases, caches and persists any non-empty value.
 * Unlike BrandStore, there is no list of accepted values: any non-empty string is kept.
 * AppTokenBuilder reads the id through getDeviceId.
 */
package com.ixtavio.cmn.biz.ext;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.cmn.an.dvcinfo.SystemProps;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

public final class DeviceIdStore {
    private static String cachedDeviceId = "";

    public static String getDeviceId(Context context) {
        // Once the cache is non-empty it is never re-read from preferences in this process; only
        // saveDeviceId replaces it.
        if (!StringUtils.isEmpty(cachedDeviceId)) {
            LoganLogger.debug(decodeString(0, 10, 6792), new StringBuilder(decodeString(10, 29, 4710)).append(cachedDeviceId).toString());
            return cachedDeviceId;
        }
        if (context != null) {
            String systemDeviceId = "";
            SharedPreferences spf = context.getSharedPreferences(decodeString(29, 55, 6371), Context.MODE_PRIVATE);
            if (spf != null) {
                // getString's default of "" makes an absent key look the same as an empty one.
                systemDeviceId = spf.getString(decodeString(55, 66, 4617), "");
            }
            LoganLogger.debug(decodeString(66, 73, 5420), decodeString(73, 87, 7709).concat(String.valueOf(systemDeviceId)));
            cachedDeviceId = systemDeviceId;
        }
        if (StringUtils.isEmpty(cachedDeviceId)) {
            // This system property is the second source, used only when preferences gave nothing.
            cachedDeviceId = SystemProps.getBrandProperty();
            LoganLogger.debug(decodeString(87, 97, 7683), new StringBuilder(decodeString(97, 114, 3543)).append(cachedDeviceId).toString());
            if (StringUtils.isEmpty(cachedDeviceId)) {
                // The constant decodes to exactly two characters, so from here on the result is
                // non-empty. It is cached in memory but never persisted, so a new process repeats
                // the lookup.
                cachedDeviceId = decodeString(114, 116, 4266);
                LoganLogger.debug(decodeString(116, 126, 1025), decodeString(126, 144, 7572));
            }
        }
        return cachedDeviceId;
    }

    public static void saveDeviceId(Context context, String str) {
        String deviceId;
        // Empty input changes nothing and only logs; the locals are reused as log tag and message.
        if (StringUtils.isEmpty(str)) {
            deviceId = decodeString(144, 154, 3871);
            str = decodeString(154, 175, 1254);
        } else {
            // The value is stored upper-cased, so "ab12" is cached and persisted as "AB12".
            cachedDeviceId = str.toUpperCase();
            if (context != null && !StringUtils.isEmpty(cachedDeviceId)) {
                String deviceId2 = cachedDeviceId;
                SharedPreferences spf = context.getSharedPreferences(decodeString(175, 201, 1011), Context.MODE_PRIVATE);
                if (spf != null && deviceId2 != null) {
                    LoganLogger.debug(decodeString(201, 208, 7599), decodeString(208, 222, 3878).concat(String.valueOf(deviceId2)));
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putString(decodeString(222, 233, 3451), deviceId2);
                    // apply writes to disk asynchronously; the in-memory cache is already updated,
                    // so reads in this process see the new id immediately.
                    editor.apply();
                }
            }
            deviceId = decodeString(233, 243, 1487);
            // The log message embeds the caller's original value, not the upper-cased one.
            str = decodeString(243, 259, 1871).concat(String.valueOf(str));
        }
        LoganLogger.debug(deviceId, str);
    }

    private static short[] encodedChars = new short[]{6874, 6893, 6895, 6881, 6887, 6886, 6876, 6887, 6887, 6884, 4609, 4611, 4626, 4678,
            4660, 4611, 4609, 4623, 4617, 4616, 4678, 4628, 4611, 4629, 4627, 4618, 4626, 4678, 4699, 6272, 6284, 6286,
            6349, 6284, 6291, 6284, 6288, 6349, 6272, 6286, 6285, 6349, 6273, 6282, 6297, 6349, 6278, 6299, 6295, 6349,
            6291, 6289, 6278, 6277, 6288, 4677, 4680, 4698, 4701, 4694, 4699, 4684, 4686, 4672, 4678, 4679, 5503, 5500,
            5497, 5464, 5445, 5440, 5471, 7802, 7800, 7785, 7761, 7804, 7790, 7785, 7759, 7800, 7802, 7796, 7794, 7795,
            7712, 7761, 7782, 7780, 7786, 7788, 7789, 7767, 7788, 7788, 7791, 3504, 3506, 3491, 3575, 3493, 3506, 3504,
            3518, 3512, 3513, 3575, 3509, 3502, 3575, 3512, 3492, 3565, 4329, 4324, 1107, 1124, 1126, 1128, 1134, 1135,
            1109, 1134, 1134, 1133, 7655, 7665, 7648, 7604, 7664, 7665, 7666, 7669, 7649, 7672, 7648, 7604, 7654, 7665,
            7667, 7677, 7675, 7674, 3917, 3962, 3960, 3958, 3952, 3953, 3915, 3952, 3952, 3955, 1167, 1160, 1167, 1170,
            1226, 1222, 1173, 1155, 1170, 1204, 1155, 1153, 1167, 1161, 1160, 1243, 1222, 1160, 1171, 1162, 1162, 912,
            924, 926, 989, 924, 899, 924, 896, 989, 912, 926, 925, 989, 913, 922, 905, 989, 918, 907, 903, 989, 899,
            897, 918, 917, 896, 7676, 7679, 7674, 7643, 7622, 7619, 7644, 3925, 3907, 3922, 3946, 3911, 3925, 3922,
            3956, 3907, 3905, 3919, 3913, 3912, 3867, 3383, 3386, 3368, 3375, 3364, 3369, 3390, 3388, 3378, 3380, 3381,
            1437, 1450, 1448, 1446, 1440, 1441, 1435, 1440, 1440, 1443, 1830, 1825, 1830, 1851, 1891, 1903, 1852, 1834,
            1851, 1821, 1834, 1832, 1830, 1824, 1825, 1906};

    // XOR-decodes the slice [index, len) of encodedChars with the given key.
    private static String decodeString(int index, int len, int key) {
        char[] chars = new char[len - index];
        for (int i = 0; i < len - index; i++) {
            chars[i] = (char) (encodedChars[index + i] ^ key);
        }
        return new String(chars);
    }
}
