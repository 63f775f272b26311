/*
 * Reads Android system properties and returns each as a non-null string. Property keys come from a
 * char table and from Crypt and CryptUtils, all built in static initializers when the class loads.
 * The vendor and version reads are cached in static fields after a read yields a value, while the
 * brand read runs again on every call; each read logs and swallows exceptions rather than
 * throwing.
 */
package com.ixtavio.cmn.an.dvcinfo;

import android.os.SystemProperties;

import com.ixtavio.cmn.an.crypt.Crypt;
import com.ixtavio.cmn.an.crypt.CryptUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

public final class SystemProps {
    /**
     * Null means not yet read or the last read threw; once a non-null value is stored, even an
     * empty one, later calls skip the read.
     */
    private static String cachedVendorProp;
    private static String cachedVersionProp;
    /**
     * Static initializers run top to bottom, so this table must stay above the key fields that
     * read it through $; placed below, it would still be null and class loading would fail.
     */
    private static short[] $ = {3425, 3452, 3389, 3441, 3430, 3450, 3455, 3447, 3389, 3429, 3446, 3425, 3424, 3450,
            3452, 3453, 3389, 10447, 10450, 10448, 5858, 5879, 5856, 5857, 5883, 5857, 5862, 5820, 5857, 5867, 5857,
            5820, 5878, 5802, 5821, 5823, 5809, 5815, 5814, 495, 391, 483, 389, 484, 391, 396, 454, 471, 390, 511, 485,
            480, 388, 495, 499, 480, 473, 507, 511, 481, 389, 385, 392, 11481, 11442, 11449, 11508, 11468, 11501, 11470,
            11510, 11490, 11463, 11449, 11513, 11468, 11501, 11449, 11514, 11468, 11499, 11470, 11510, 11490, 11463,
            11449, 11513, 11473, 11502, 11478, 11504, 11490, 11463, 11473, 11453, 12054, 12158, 12058, 12156, 12061,
            12158, 12149, 12095, 12078, 12159, 12038, 12060, 12057, 12157, 12054, 12064, 12079, 12071, 12153, 12068,
            12078, 12059, 12057, 12145, 1670, 1774, 1674, 1772, 1677, 1774, 1765, 1711, 1726, 1775, 1686, 1676, 1673,
            1773, 1670, 1712, 1727, 1719, 1682, 1706, 1670, 1691, 1673, 1761, 8684, 8689, 8624, 8700, 8683, 8695, 8690,
            8698, 8624, 8698, 8695, 8685, 8686, 8690, 8703, 8679, 8624, 8695, 8698, 9242, 9222, 9221, 9255, 9274, 9253,
            9264, 9255, 9249, 9260, 9217, 9274, 9274, 9273, 4470, 4468, 4453, 4446, 4418, 4423, 4468, 4451, 4447, 4464,
            4476, 4468, 3977, 3989, 3990, 4020, 4009, 4022, 4003, 4020, 4018, 4031, 3986, 4009, 4009, 4010, 291, 310,
            289, 288, 314, 288, 295, 381, 288, 298, 288, 381, 316, 310, 318, 381, 289, 310, 308, 314, 316, 317, 117,
            120, 7280, 7293, 5879, 5867, 5864, 5834, 5847, 5832, 5853, 5834, 5836, 5825, 5868, 5847, 5847, 5844, 9614,
            9612, 9629, 9659, 9612, 9614, 9600, 9606, 9607};
    /**
     * Key for getVersionProperty, formed as table text, then Crypt.PROP_KEY_PART, then more table
     * text.
     */
    private static final String secondaryPropKey = new StringBuilder($(0, 17, 3347)).append(Crypt.PROP_KEY_PART)
            .append($(17, 20, 10429)).toString();
    /**
     * Fallback key for getBrandProperty when the brand does not match Crypt.BRAND.
     */
    private static final String primaryPropKey = new StringBuilder($(20, 32, 5778)).append(Crypt.PROP_KEY_PART)
            .append($(32, 39, 5848)).toString();
    /**
     * Decrypted once at class load; an exception from CryptUtils.decrypt here surfaces as
     * ExceptionInInitializerError on first use of the class.
     */
    public static final String vendorPropKey = CryptUtils.decrypt($(39, 63, 437));
    public static final String romVersionPropKey = CryptUtils.decrypt($(63, 95, 11392));
    public static final String versionPropKey = CryptUtils.decrypt($(95, 119, 12108));
    public static final String extraPropKey = CryptUtils.decrypt($(119, 143, 1756));

    // Reads a brand-specific property key when the device brand matches, otherwise the generic key.
    public static String getBrandProperty() {
        String value = "";
        try {
            String brand = BuildInfo.getBrand();
            String key;
            String defaultValue;
            // The brand is trimmed and compared ignoring case, so " x " matches a Crypt.BRAND of
            // "X"; an empty brand always takes the fallback key.
            if (!StringUtils.isEmpty(brand) && brand.trim().equalsIgnoreCase(Crypt.BRAND)) {
                key = $(202, 224, 339);
                defaultValue = $(224, 226, 22);
            } else {
                key = primaryPropKey;
                defaultValue = $(226, 228, 7187);
            }
            // SystemProperties.get returns defaultValue when the key is unset; an exception skips
            // this assignment and leaves value as the empty string.
            value = SystemProperties.get(key, defaultValue);
        } catch (Exception e) {
            LoganLogger.warn($(228, 242, 5816), $(242, 251, 9705), e);
        }
        if (value != null) {
            return value;
        }
        return "";
    }

    public static String getVendorProperty() {
        if (cachedVendorProp == null) {
            try {
                cachedVendorProp = SystemProperties.get($(143, 162, 8606));
            } catch (Exception e) {
                LoganLogger.warn($(162, 176, 9301), $(176, 188, 4369), e);
            }
        }
        // Reads the field into a local once, so the null check and the return see the same value.
        String str = cachedVendorProp;
        if (str == null) {
            str = "";
        }
        return str;
    }

    public static String getVersionProperty() {
        if (cachedVersionProp == null) {
            try {
                cachedVersionProp = SystemProperties.get(secondaryPropKey);
            } catch (Exception e) {
                LoganLogger.warn($(188, 202, 4038), versionPropKey, e);
            }
        }
        String str = cachedVersionProp;
        if (str == null) {
            str = "";
        }
        return str;
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String $(int i, int i2, int i3) {
        // Copies table entries from index i up to, not including, i2, each XOR-ed with i3; needs i
        // <= i2 <= table length or array creation or indexing throws.
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) ($[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
