/*
 * Keeps the device brand in a static cache that is backed by private SharedPreferences. saveBrand
 * upper-cases and caches any non-empty value, but persists it only when it matches one of the
 * BrandConstants values. loadBrand returns the cache when it already holds a known brand.
 * Otherwise it tries preferences, then BuildInfo.getBrand, then BrandConstants.fallbackBrand. The
 * cache is a plain static field that both methods read and write without locking.
 */
package com.ixtavio.cmn.biz.ext;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

public final class BrandStore {
    /**
     * Empty means nothing has been resolved yet, and loadBrand treats any unknown value the same
     * way.
     */
    private static String cachedBrand = "";

    public static void saveBrand(Context context, String str) {
        String brand;
        // Empty input leaves the cache and preferences untouched; the two locals only carry a
        // debug log tag and message.
        if (StringUtils.isEmpty(str)) {
            brand = decodeString(134, 143, 7402);
            str = decodeString(143, 165, 2221);
        } else {
            // The cache takes the upper-cased value even when it is unknown. The next loadBrand
            // then fails its fast-path check and resolves the brand again.
            cachedBrand = str.toUpperCase();
            // Only a recognised brand is written, so this method never persists an unknown value.
            if (context != null && isKnownBrand(cachedBrand)) {
                String brand2 = cachedBrand;
                SharedPreferences spf = context.getSharedPreferences(decodeString(165, 191, 6891), Context.MODE_PRIVATE);
                if (spf != null && brand2 != null) {
                    LoganLogger.debug(decodeString(191, 198, 8146), decodeString(198, 211, 6725).concat(String.valueOf(brand2)));
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putString(decodeString(211, 221, 3393), brand2);
                    // apply commits to memory at once and writes to disk in the background, so
                    // this call does not block on file I/O.
                    editor.apply();
                }
            }
            brand = decodeString(221, 230, 7024);
            // str is reused as the log message and embeds the caller's original, not the
            // upper-cased, value.
            str = decodeString(230, 248, 4172).concat(String.valueOf(str));
        }
        LoganLogger.debug(brand, str);
    }

    public static String loadBrand(Context context) {
        // This is the fast path: once a known brand is cached, neither preferences nor BuildInfo
        // is consulted again in this process.
        if (isKnownBrand(cachedBrand)) {
            LoganLogger.debug(decodeString(0, 9, 992), new StringBuilder(decodeString(9, 27, 1837)).append(cachedBrand).toString());
            return cachedBrand;
        }
        if (context != null) {
            String systemBrand = "";
            SharedPreferences spf = context.getSharedPreferences(decodeString(27, 53, 2306), Context.MODE_PRIVATE);
            if (spf != null) {
                systemBrand = spf.getString(decodeString(53, 63, 5982), "");
            }
            LoganLogger.debug(decodeString(63, 70, 9133), decodeString(70, 83, 10084).concat(String.valueOf(systemBrand)));
            // The stored value, possibly "", replaces the cache unconditionally; the check below
            // decides whether it is usable.
            cachedBrand = systemBrand;
        }
        // For example, with nothing stored and an unknown build brand, the cache ends up as
        // fallbackBrand. If that constant is non-empty, the next call returns it from the fast
        // path. None of these fallback values is written back to preferences.
        if (!isKnownBrand(cachedBrand)) {
            cachedBrand = BuildInfo.getBrand();
            LoganLogger.debug(decodeString(83, 92, 9122), new StringBuilder(decodeString(92, 108, 1584)).append(cachedBrand).toString());
            if (!isKnownBrand(cachedBrand)) {
                cachedBrand = BrandConstants.fallbackBrand;
                LoganLogger.debug(decodeString(108, 117, 8727), decodeString(117, 134, 5088));
            }
        }
        return cachedBrand;
    }

    // True only for a non-empty value matching one of the known brands.
    private static boolean isKnownBrand(String str) {
        // Matching ignores case, so a lower-case brand from BuildInfo counts as known even though
        // saveBrand stores upper case. Boolean.FALSE and Boolean.TRUE are unboxed to the primitive
        // return value.
        return StringUtils.isEmpty(str)
                || !BrandConstants.fallbackBrand.equalsIgnoreCase(str) && !BrandConstants.primaryBrand.equalsIgnoreCase(str) && !BrandConstants.secondaryBrand.equalsIgnoreCase(str)
                ? Boolean.FALSE : Boolean.TRUE;
    }

    private static short[] encodedChars = new short[]{930, 914, 897, 910, 900, 948, 911, 911, 908, 1866, 1864, 1881, 1805, 1903, 1887, 1868,
            1859, 1865, 1805, 1887, 1864, 1886, 1880, 1857, 1881, 1808, 1805, 2401, 2413, 2415, 2348, 2413, 2418, 2413,
            2417, 2348, 2401, 2415, 2412, 2348, 2400, 2411, 2424, 2348, 2407, 2426, 2422, 2348, 2418, 2416, 2407, 2404,
            2417, 5906, 5919, 5901, 5898, 5889, 5916, 5900, 5919, 5904, 5914, 9214, 9213, 9208, 9177, 9156, 9153, 9182,
            9987, 9985, 10000, 10024, 9989, 10007, 10000, 10022, 10006, 9989, 9994, 9984, 10073, 9184, 9168, 9155, 9164,
            9158, 9206, 9165, 9165, 9166, 1623, 1621, 1604, 1552, 1618, 1602, 1617, 1630, 1620, 1552, 1618, 1609, 1552,
            1631, 1603, 1546, 8789, 8805, 8822, 8825, 8819, 8771, 8824, 8824, 8827, 5011, 4997, 5012, 5056, 4996, 4997,
            4998, 4993, 5013, 5004, 5012, 5056, 4994, 5010, 4993, 5006, 4996, 7336, 7320, 7307, 7300, 7310, 7358, 7301,
            7301, 7302, 2244, 2243, 2244, 2265, 2177, 2189, 2270, 2248, 2265, 2189, 2287, 2271, 2252, 2243, 2249, 2189,
            2192, 2189, 2243, 2264, 2241, 2241, 6792, 6788, 6790, 6853, 6788, 6811, 6788, 6808, 6853, 6792, 6790, 6789,
            6853, 6793, 6786, 6801, 6853, 6798, 6803, 6815, 6853, 6811, 6809, 6798, 6797, 6808, 8065, 8066, 8071, 8102,
            8123, 8126, 8097, 6710, 6688, 6705, 6665, 6692, 6710, 6705, 6663, 6711, 6692, 6699, 6689, 6776, 3341, 3328,
            3346, 3349, 3358, 3331, 3347, 3328, 3343, 3333, 6962, 6914, 6929, 6942, 6932, 6948, 6943, 6943, 6940, 4133,
            4130, 4133, 4152, 4192, 4204, 4159, 4137, 4152, 4204, 4110, 4158, 4141, 4130, 4136, 4204, 4209, 4204};

    // XOR-decodes the slice [index, len) of encodedChars with the given key.
    private static String decodeString(int index, int len, int key) {
        char[] chars = new char[len - index];
        for (int i = 0; i < len - index; i++) {
            chars[i] = (char) (encodedChars[index + i] ^ key);
        }
        return new String(chars);
    }
}
