/*
 * Wraps one private SharedPreferences file as a typed key-value store. The constructor opens the
 * file only when given a context and a non-empty name. Otherwise prefs stays null, every write is
 * ignored, and reads return false, 0 or a null map. Writes go through putValue, which dispatches
 * on the runtime type of the value, and put applies the edit only when a supported type was
 * written. Exceptions are caught and logged, and each operation logs its inputs and outcome using
 * text decoded from the encodedStrings table.
 */
package com.ixtavio.cmn.an.io.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

import java.util.Map;
import java.util.Set;

/**
 * Store simple key-value data
 */
public final class PreferenceStore {

    /**
     * With a null context or an empty name, no file is opened and the instance silently does
     * nothing.
     */
    public PreferenceStore(Context context, String prefsName) {
        if ((context != null) && !StringUtils.isEmpty(prefsName)) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            LoganLogger.debug(decodeString(0, 8, 6298), decodeString(8, 42, 5398) + prefsName + decodeString(42, 49, 5044));
        }
    }

    /**
     * put k-v pair
     */
    public final void put(String key, Object value) {
        // Logged before validation, so rejected calls are recorded too.
        LoganLogger.debug(decodeString(172, 180, 3484), decodeString(180, 196, 8639) + ((key == null) ? decodeString(196, 200, 3140) : key) + decodeString(200, 207, 7734) + ((value == null) ? decodeString(207, 211, 3435) : value));
        // A null value never deletes a key; remove must be used for that.
        if (StringUtils.isEmpty(key) || (value == null) || (prefs == null)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // An unsupported type such as Double makes putValue return false, so the edit is
            // dropped and nothing is stored.
            boolean putted = putValue(editor, key, value);
            if (putted) {
                // apply updates the in-memory values at once and writes to disk asynchronously,
                // unlike remove, which commits.
                editor.apply();
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(211, 219, 2005), decodeString(219, 230, 3678), e);
        }
    }

    /**
     * Returns true only when one of the supported types matched and its put call did not throw;
     * the argument checks are repeated so the helper stands alone.
     */
    private boolean putValue(SharedPreferences.Editor editor, String key, Object value) {
        boolean updated = false;
        if ((editor != null) && !StringUtils.isEmpty(key) && (value != null) && (prefs != null)) {
            try {
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                    updated = true;
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                    updated = true;
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                    updated = true;
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                    updated = true;
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                    updated = true;
                } else if (value instanceof Set) {
                    // Any Set is written as a string set; its element types are not checked here.
                    editor.putStringSet(key, (Set<String>) value);
                    updated = true;
                }
            } catch (Exception e) {
                LoganLogger.warn(decodeString(49, 57, 1226), decodeString(57, 60, 1571), e);
            }
        }
        LoganLogger.debug(decodeString(60, 68, 3317), decodeString(68, 76, 9778) + ((key == null) ? decodeString(76, 80, 6519) : key) + decodeString(80, 87, 1260) + ((value == null) ? decodeString(87, 91, 3232) : value) + decodeString(91, 99, 8615) + updated);
        return updated;
    }

    /**
     * 移除key-value对
     */
    public final void remove(String key) {
        LoganLogger.debug(decodeString(118, 126, 9328), decodeString(126, 145, 4918) + ((key != null) ? key : decodeString(145, 149, 565)));
        if (StringUtils.isEmpty(key) || (prefs == null)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            // commit writes synchronously and blocks until done; its success flag is not examined.
            editor.commit();
        } catch (Exception e) {
            LoganLogger.warn(decodeString(149, 157, 3110), decodeString(157, 172, 3788), e);
        }
    }

    /**
     * get boolean value of the key-value pair
     * @return boolean value,if don't found ,then value=false
     */
    public final boolean getBoolean(String key) {
        boolean value = false;
        if (!StringUtils.isEmpty(key) && (prefs != null)) {
            try {
                // SharedPreferences throws ClassCastException when the key holds another type;
                // this is caught, so the method returns false.
                value = prefs.getBoolean(key, false);
            } catch (Exception e) {
                LoganLogger.warn(decodeString(230, 238, 5110), decodeString(238, 248, 1573), e);
            }
        }
        LoganLogger.debug(decodeString(248, 256, 2273), decodeString(256, 267, 4802) + ((key == null) ? decodeString(267, 271, 3220) : key) + decodeString(271, 278, 8988) + value);
        return value;
    }

    /**
     * get long value of the key-value pair
     * @return long value, if don't found ,then value=0
     */
    public final long getLong(String key) {
        long value = 0L;
        if (!StringUtils.isEmpty(key) && (prefs != null)) {
            try {
                // Stored ints are not widened: after put("n", 5) the key holds an Integer,
                // getLong("n") throws ClassCastException inside, and 0 is returned.
                value = prefs.getLong(key, 0L);
            } catch (Exception e) {
                LoganLogger.warn(decodeString(278, 286, 7903), decodeString(286, 293, 2374), e);
            }
        }
        LoganLogger.debug(decodeString(293, 301, 7588), decodeString(301, 313, 1964) + ((key == null) ? decodeString(313, 317, 9828) : key) + decodeString(317, 324, 2562) + value);
        return value;
    }

    /**
     * get all key-value pais
     */
    public final Map<String, ?> getAll() {
        Map<String, ?> datas = null;
        if (prefs != null) {
            // Not guarded by try, unlike the other reads.
            datas = prefs.getAll();
        }
        LoganLogger.debug(decodeString(99, 107, 3092), decodeString(107, 114, 1779) + ((datas != null) ? datas.size() : decodeString(114, 118, 7382)));
        return datas;
    }
    /**
     * Field initializers run before the constructor body whatever their position in the class, so
     * this null does not overwrite the value the constructor assigns.
     */
    private SharedPreferences prefs = null;

    /**
     * Character data for this class's log texts; each decodeString call takes its own range and
     * key, so the ranges must track any edit to the table.
     */
    private static short[] encodedStrings = {
            6345, 6346, 6367, 6388, 6397, 6387, 6388, 6399, 5493, 5497,
            5496, 5474, 5491, 5486, 5474, 5432, 5489, 5491, 5474, 5445,
            5502, 5495, 5476, 5491, 5490, 5446, 5476, 5491, 5488, 5491,
            5476, 5491, 5496, 5493, 5491, 5477, 5430, 5496, 5495, 5499,
            5491, 5419, 5016, 5081, 5083, 5072, 5073, 5001, 4996, 1177,
            1178, 1167, 1188, 1197, 1187, 1188, 1199, 1619, 1622, 1623,
            3238, 3237, 3248, 3227, 3218, 3228, 3227, 3216, 9794, 9799,
            9798, 9746, 9817, 9815, 9803, 9743, 6425, 6402, 6427, 6427,
            1216, 1178, 1165, 1152, 1177, 1161, 1233, 3278, 3285, 3276,
            3276, 8587, 8661, 8642, 8660, 8658, 8651, 8659, 8602, 3143,
            3140, 3153, 3194, 3187, 3197, 3194, 3185, 1684, 1686, 1671,
            1714, 1695, 1695, 1742, 7352, 7331, 7354, 7354, 9251, 9248,
            9269, 9246, 9239, 9241, 9246, 9237, 4932, 4947, 4955, 4953,
            4928, 4947, 4983, 4952, 4946, 4983, 4934, 4934, 4954, 4943,
            4886, 4957, 4947, 4943, 4875, 603, 576, 601, 601, 3189,
            3190, 3171, 3144, 3137, 3151, 3144, 3139, 3774, 3753, 3745,
            3747, 3770, 3753, 3725, 3746, 3752, 3727, 3747, 3745, 3745,
            3749, 3768, 3535, 3532, 3545, 3570, 3579, 3573, 3570, 3577,
            8655, 8650, 8651, 8702, 8657, 8667, 8702, 8655, 8655, 8659,
            8646, 8607, 8660, 8666, 8646, 8578, 3114, 3121, 3112, 3112,
            7706, 7744, 7767, 7770, 7747, 7763, 7691, 3333, 3358, 3335,
            3335, 1926, 1925, 1936, 1979, 1970, 1980, 1979, 1968, 3630,
            3627, 3626, 3615, 3632, 3642, 3615, 3630, 3630, 3634, 3623,
            5029, 5030, 5043, 5016, 5009, 5023, 5016, 5011, 1602, 1600,
            1617, 1639, 1610, 1610, 1609, 1600, 1604, 1611, 2226, 2225,
            2212, 2191, 2182, 2184, 2191, 2180, 4773, 4775, 4790, 4747,
            4780, 4790, 4834, 4777, 4775, 4795, 4863, 3322, 3297, 3320,
            3320, 9008, 9066, 9085, 9072, 9065, 9081, 8993, 7820, 7823,
            7834, 7857, 7864, 7862, 7857, 7866, 2337, 2339, 2354, 2314,
            2345, 2344, 2337, 7671, 7668, 7649, 7626, 7619, 7629, 7626,
            7617, 1995, 1993, 2008, 2016, 1987, 1986, 1995, 1932, 1991,
            1993, 2005, 1937, 9738, 9745, 9736, 9736, 2606, 2676, 2659,
            2670, 2679, 2663, 2623
    };
    /**
     * Builds a string of end − start characters by XORing each table entry in that range with key;
     * a range outside the table throws.
     */
    private static String decodeString(int start, int end, int key) {
        char[] realChars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            realChars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(realChars);
    }
}
