/*
 * Keeps boolean switches by key in a process-wide map backed by a PreferenceStore, and offers
 * small device and SDK lookups. isEnabled answers from the map and, on a miss, calls loadSwitch
 * and caches its result. setSwitch writes only when the value differs from the current one,
 * updating the map first and the store second. The store is created lazily, once per process, with
 * double-checked locking on lock. The other static methods map operator and network type names to
 * small integer codes or return fixed SDK values.
 */
package com.ixtavio.mobad.model.util;

import android.content.Context;

import com.ixtavio.cmn.an.io.prefs.PreferenceStore;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;
import com.ixtavio.cmn.an.syssvc.telephony.TelephonyHelper;
import com.ixtavio.cmn.an.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SwitchCache {
    /**
     * Character table that decode slices for every text in this class: log tags and messages, the
     * store name, the names compared against and the SDK strings returned.
     */
    private static short[] encoded = new short[]{1873, 1871, 1856, 1871, 1995, 1944, 8502, 8546, 5482, 5439, 9422,
            9426, 9426, 9430, 9429, 9372, 9353, 9353, 9427, 9415, 9430, 9423, 9352, 9415, 9410, 9429, 9352, 9422,
            9411, 9439, 9426, 9415, 9430, 9419, 9417, 9412, 9423, 9352, 9413, 9417, 9419, 9353, 9427, 9416, 9423,
            9417, 9416, 9353, 9415, 9410, 9429, 9353, 9424, 9364, 9353, 9429, 9422, 9417, 9425, 9368, 9401, 9380,
            9377, 9406, 4456, 4461, 4473, 4476, 4457, 4472, 4431, 4472, 4478, 4466, 4463, 4473, 4440, 4459, 4472,
            4467, 4457, 4413, 4461, 4466, 4462, 4436, 4473, 4384, 4493, 4563, 4548, 4546, 4558, 4563, 4549, 4508,
            6437, 6404, 6425, 6428, 6403, 6544, 6535, 6531, 6542, 6542, 6555, 6594, 6551, 6546, 6534, 6531, 6550,
            6535, 6576, 6535, 6529, 6541, 6544, 6534, 6567, 6548, 6535, 6540, 6550, 6623, 8989, 8966, 8991, 8991,
            4167, 4121, 4110, 4104, 4100, 4121, 4111, 4182, 1440, 1409, 1436, 1433, 1414, 8371, 8374, 8375, 8337,
            8358, 8352, 8364, 8369, 8359, 8336, 8363, 8364, 8372, 8326, 8373, 8358, 8365, 8375, 8419, 8371, 8364,
            8368, 8330, 8359, 8446, 8195, 8216, 8193, 8193, 5627, 5541, 5554, 5556, 5560, 5541, 5555, 5610, 8038,
            8007, 8026, 8031, 8000, 4828, 4861, 4832, 4837, 4858, 324, 357, 376, 381, 354, 2151, 2118, 2139, 2142,
            2113, 7472, 7463, 7457, 7469, 7472, 7462, 7441, 7466, 7469, 7477, 7431, 7476, 7463, 7468, 7478, 7522,
            7474, 7469, 7473, 7435, 7462, 7551, 1494, 1485, 1492, 1492, 8542, 8448, 8471, 8449, 8455, 8478, 8454,
            8527, 6235, 6208, 6215, 6221, 6209, 6211, 5355, 5353, 5348, 5359, 5354, 5347, 3285, 3268, 3277, 3268,
            3266, 3278, 3276, 2302, 2274, 2274, 2278, 2277, 2220, 2233, 2233, 2295, 2290, 2286, 2232, 2295, 2290,
            2277, 2232, 2302, 2291, 2287, 2274, 2295, 2278, 2299, 2297, 2292, 2303, 2232, 2293, 2297, 2299, 2233,
            2293, 2278, 2290, 2233, 2274, 2302, 2290, 2278, 2301, 2289, 3680, 3649, 3676, 3673, 3654, 3643, 3610,
            3591, 3586, 3613, 8850, 8848, 8833, 8871, 8848, 8854, 8858, 8839, 8849, 8870, 8861, 8858, 8834, 8880,
            8835, 8848, 8859, 8833, 8917, 8837, 8858, 8838, 8892, 8849, 8904, 7586, 7609, 7584, 7584, 9354, 9428,
            9411, 9429, 9427, 9418, 9426, 9371, 5381, 5383, 5386, 5385, 5388, 5446, 5402, 5389, 5387, 5383, 5402,
            5388, 5446, 5403, 5376, 5383, 5407, 5446, 5400, 5402, 5389, 5390, 5403, 8425, 8437, 8437, 8433, 8367,
            8416, 8422, 8420, 8431, 8437, 8706, 8739, 8766, 8763, 8740, 8834, 8867, 8894, 8891, 8868, 5467, 5465,
            5448, 5481, 5455, 5465, 5454, 5501, 5467, 5465, 5458, 5448, 5377, 9425, 9418, 9427, 9427};
    /**
     * Zero-length array used only as the monitor for creating the store.
     */
    private static final byte[] lock = new byte[0];
    private static Map<String, Boolean> switchCache = new ConcurrentHashMap<>();
    /**
     * volatile makes the fully built store visible to threads that see it as non-null and skip the
     * synchronized block.
     */
    private static volatile PreferenceStore store;

    /**
     * Only the context of the call that creates the store is used; contexts passed on later calls
     * are ignored.
     */
    private static PreferenceStore getStore(Context context) {
        if (store == null) {
            synchronized (lock) {
                if (store == null) {
                    store = new PreferenceStore(context, decode(341, 364, 5480));
                }
            }
        }
        return store;
    }

    /**
     * Maps the subscriber operator name to 1, 3 or 2 for three known names and to 0 for any other
     * name; a null context also gives 0.
     */
    public static int getConnectionType(Context context) {
        if (context == null) {
            return 0;
        }
        String operator = TelephonyHelper.getSubscriberOperator(context);
        int index = -1;
        // The hashCode switch followed by equals matches a name exactly, even on a hash collision;
        // operator must be non-null here, because hashCode on null throws and nothing in this
        // method catches it.
        switch (operator.hashCode()) {
            case -1429363305:
                if (operator.equals(decode(246, 253, 3233))) {
                    index = 2;
                }
                break;
            case -1068855134:
                if (operator.equals(decode(240, 246, 5254))) {
                    index = 0;
                }
                break;
            case -840542575:
                if (operator.equals(decode(234, 240, 6190))) {
                    index = 1;
                }
                break;
        }
        // For example, a name matching the case that sets index 1 returns 3.
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Maps the network type name to 2, 3, 4 or 5 for four known names and to 0 for any other name
     * or a null context; the name must be non-null for the same hashCode reason.
     */
    public static int getOperatorType(Context context) {
        if (context == null) {
            return 0;
        }
        String networkType = NetworkUtils.getNetworkTypeName(context);
        int index = -1;
        switch (networkType.hashCode()) {
            case 1653:
                if (networkType.equals(decode(8, 10, 5464))) {
                    index = 0;
                }
                break;
            case 1684:
                if (networkType.equals(decode(6, 8, 8453))) {
                    index = 1;
                }
                break;
            case 1715:
                if (networkType.equals(decode(4, 6, 2047))) {
                    index = 2;
                }
                break;
            case 3649301:
                if (networkType.equals(decode(0, 4, 1830))) {
                    index = 3;
                }
                break;
        }
        switch (index) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Nothing is written when the requested value equals the current one, and isEnabled may load
     * and cache that current value first. A store failure is logged after the map has already
     * changed, so the map and the store can disagree until a later write succeeds.
     */
    public static void setSwitch(Context context, String key, boolean enabled) {
        try {
            LoganLogger.debug(decode(59, 64, 9421), new StringBuilder(decode(64, 88, 4381)).append(key).append(decode(88, 96, 4513)).append(enabled).toString());
            if (enabled != isEnabled(context, key)) {
                String tag = decode(96, 101, 6512);
                StringBuilder message = new StringBuilder(decode(101, 126, 6626)).append(key != null ? key : decode(126, 130, 9075)).append(decode(130, 138, 4203));
                LoganLogger.debug(tag, message.append(enabled).toString());
                // ConcurrentHashMap rejects a null key with an exception, and the outer catch logs
                // it.
                switchCache.put(key, Boolean.valueOf(enabled));
                try {
                    String tag2 = decode(138, 143, 1525);
                    StringBuilder message2 = new StringBuilder(decode(143, 168, 8387)).append(key != null ? key : decode(168, 172, 8301)).append(decode(172, 180, 5591));
                    LoganLogger.debug(tag2, message2.append(enabled).toString());
                    // With a null context or an empty key, only the map changes, so the value is
                    // not persisted.
                    if (context != null && !StringUtils.isEmpty(key)) {
                        getStore(context).put(key, Boolean.valueOf(enabled));
                    }
                } catch (Exception e) {
                    LoganLogger.info(decode(180, 185, 7987), "", e);
                }
            }
        } catch (Exception e2) {
            LoganLogger.info(decode(185, 190, 4745), "", e2);
        }
    }

    /**
     * Reads the persisted value; it is false for a null context, an empty key or a store error,
     * and every result is logged.
     */
    private static boolean loadSwitch(Context context, String key) {
        boolean enabled = false;
        if (context != null) {
            try {
                if (!StringUtils.isEmpty(key)) {
                    enabled = getStore(context).getBoolean(key);
                }
            } catch (Exception e) {
                LoganLogger.info(decode(294, 299, 3637), "", e);
            }
        }
        LoganLogger.debug(decode(299, 304, 3694), new StringBuilder(decode(304, 329, 8949)).append(key == null ? decode(329, 333, 7628) : key).append(decode(333, 341, 9382)).append(enabled).toString());
        return enabled;
    }

    /**
     * A null context or an empty key gives false and caches nothing. For any other key, the first
     * lookup loads the value from the store and caches it, and after that the map alone answers
     * for that key.
     */
    public static boolean isEnabled(Context context, String key) {
        boolean enabled = false;
        try {
            if (context == null || StringUtils.isEmpty(key)) {
                enabled = false;
            } else if (switchCache.containsKey(key)) {
                enabled = switchCache.get(key).booleanValue();
            } else {
                enabled = loadSwitch(context, key);
                switchCache.put(key, Boolean.valueOf(enabled));
            }
        } catch (Exception e) {
            LoganLogger.info(decode(190, 195, 273), "", e);
        }
        LoganLogger.debug(decode(195, 200, 2098), new StringBuilder(decode(200, 222, 7490)).append(key == null ? decode(222, 226, 1464) : key).append(decode(226, 234, 8562)).append(enabled).toString());
        return enabled;
    }

    /**
     * Fixed number returned as is, not read from the build or any setting.
     */
    public static int getVersion() {
        return 377000;
    }

    public static String getSdkName() {
        return decode(253, 294, 2198);
    }

    public static String getSdkTag() {
        return decode(10, 59, 9382);
    }

    /**
     * Returns one JVM system property. The result is an empty string if reading it throws, and
     * null when the property is unset, because System.getProperty returns null in that case.
     */
    public static String readSystemProperty() {
        String str = "";
        try {
            str = System.getProperty(decode(364, 374, 8321));
        } catch (Exception e) {
            LoganLogger.info(decode(374, 379, 8791), "", e);
        }
        LoganLogger.debug(decode(379, 384, 8919), new StringBuilder(decode(384, 397, 5436)).append(str != null ? str : decode(397, 401, 9407)).toString());
        return str;
    }

    /**
     * Each short in encoded[start, end) is XORed with key and narrowed to a char, the same scheme
     * the other classes use.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
