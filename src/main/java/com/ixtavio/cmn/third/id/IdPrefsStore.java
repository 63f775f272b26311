/*
 * Persists three string ids, an extra id and a boolean support flag in private SharedPreferences,
 * one key per value. Every file name and key is rebuilt at run time by decode from its own slice
 * of decryptTable and its own key. The string setters ignore null or empty input, so a stored id
 * is never cleared through them, while the getters return an empty string or false when nothing is
 * stored. Writes go through apply, which updates the in-memory preferences at once and writes to
 * disk asynchronously.
 */
package com.ixtavio.cmn.third.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 设备Id及标志位持久化存储
 */
public abstract class IdPrefsStore {

    /**
     * Encoded characters for every file name and key; file names use 27-entry slices, keys use 4-
     * or 11-entry slices.
     */
    private static short[] decryptTable = {171, 167, 165, 230, 167, 184, 167, 187, 230, 171, 165, 166, 230, 188, 160, 161, 186, 172, 230, 161, 172, 230, 184, 186, 173, 174, 187, 2776, 2754, 2782, 2771, 5963, 5959, 5957, 5894, 5959, 5976, 5959, 5979, 5894, 5963, 5957, 5958, 5894, 5980, 5952, 5953, 5978, 5964, 5894, 5953, 5964, 5894, 5976, 5978, 5965, 5966, 5979, 1774, 1780, 1768, 1765, 6285, 6273, 6275, 6336, 6273, 6302, 6273, 6301, 6336, 6285, 6275, 6272, 6336, 6298, 6278, 6279, 6300, 6282, 6336, 6279, 6282, 6336, 6302, 6300, 6283, 6280, 6301, 680, 690, 686, 675, 664, 692, 691, 678, 691, 690, 692, 8361, 8357, 8359, 8420, 8357, 8378, 8357, 8377, 8420, 8361, 8359, 8356, 8420, 8382, 8354, 8355, 8376, 8366, 8420, 8355, 8366, 8420, 8378, 8376, 8367, 8364, 8377, 4087, 4070, 4090, 4087, 5151, 5139, 5137, 5202, 5139, 5132, 5139, 5135, 5202, 5151, 5137, 5138, 5202, 5128, 5140, 5141, 5134, 5144, 5202, 5141, 5144, 5202, 5132, 5134, 5145, 5146, 5135, 477, 460, 464, 477, 2054, 2058, 2056, 2123, 2058, 2069, 2058, 2070, 2123, 2054, 2056, 2059, 2123, 2065, 2061, 2060, 2071, 2049, 2123, 2060, 2049, 2123, 2069, 2071, 2048, 2051, 2070, 2980, 2998, 2986, 2983, 6011, 6007, 6005, 5942, 6007, 5992, 6007, 5995, 5942, 6011, 6005, 6006, 5942, 5996, 6000, 6001, 5994, 6012, 5942, 6001, 6012, 5942, 5992, 5994, 6013, 6014, 5995, 9951, 9933, 9937, 9948, 4662, 4666, 4664, 4731, 4666, 4645, 4666, 4646, 4731, 4662, 4664, 4667, 4731, 4641, 4669, 4668, 4647, 4657, 4731, 4668, 4657, 4731, 4645, 4647, 4656, 4659, 4646, 4876, 4874, 4866, 4879, 3289, 3285, 3287, 3220, 3285, 3274, 3285, 3273, 3220, 3289, 3287, 3284, 3220, 3278, 3282, 3283, 3272, 3294, 3220, 3283, 3294, 3220, 3274, 3272, 3295, 3292, 3273, 3066, 3068, 3060, 3065, 9847, 9851, 9849, 9786, 9851, 9828, 9851, 9831, 9786, 9847, 9849, 9850, 9786, 9824, 9852, 9853, 9830, 9840, 9786, 9853, 9840, 9786, 9828, 9830, 9841, 9842, 9831, 7002, 6976, 7004, 6993, 7018, 6982, 6977, 6996, 6977, 6976, 6982, 2439};

    private static final String logTag = decode(324, 325, 2543);

    /**
     * Null or empty values return before the file is opened, so an existing id stays; context is
     * dereferenced without a check and must be non-null.
     */
    public static void setPrimaryId(Context context, String idValue) {
        if (!TextUtils.isEmpty(idValue)) {
            // The null check guards the returned preferences before an editor is taken from them.
            SharedPreferences prefs = context.getSharedPreferences(decode(31, 58, 5928), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(decode(58, 62, 1665), idValue);
                editor.apply();
            }
        }
    }

    /**
     * Returns an empty string when the key has never been written or the preferences are null.
     */
    public static String getPrimaryId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(decode(0, 27, 200), Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(decode(27, 31, 2743), "");
        }
        return "";
    }

    /**
     * Same empty-input rule as setPrimaryId, under its own key.
     */
    public static void setSecondaryId(Context context, String idValue) {
        if (!TextUtils.isEmpty(idValue)) {
            SharedPreferences prefs = context.getSharedPreferences(decode(131, 158, 5244), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(decode(158, 162, 441), idValue);
                editor.apply();
            }
        }
    }

    /**
     * Empty string when nothing is stored, as in getPrimaryId.
     */
    public static String getSecondaryId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(decode(100, 127, 8394), Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(decode(127, 131, 3987), "");
        }
        return "";
    }

    /**
     * Same empty-input rule as setPrimaryId, under its own key.
     */
    public static void setTertiaryId(Context context, String idValue) {
        if (!TextUtils.isEmpty(idValue)) {
            SharedPreferences prefs = context.getSharedPreferences(decode(193, 220, 5912), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(decode(220, 224, 9912), idValue);
                editor.apply();
            }
        }
    }

    /**
     * Empty string when nothing is stored, as in getPrimaryId.
     */
    public static String getTertiaryId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(decode(162, 189, 2149), Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(decode(189, 193, 3011), "");
        }
        return "";
    }

    /**
     * Unlike the string setters, this writes unconditionally, so false overwrites a stored true.
     */
    public static void setSupported(Context context, boolean supported) {
        SharedPreferences prefs = context.getSharedPreferences(decode(62, 89, 6382), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(decode(89, 100, 711), supported);
            editor.apply();
        }
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean getSupported(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(decode(286, 313, 9748), Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getBoolean(decode(313, 324, 6965), false);
        }
        return false;
    }

    /**
     * Same empty-input rule as the other string setters.
     */
    public static void setExtraId(Context context, String extraId) {
        if (!TextUtils.isEmpty(extraId)) {
            SharedPreferences prefs = context.getSharedPreferences(decode(255, 282, 3258), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(decode(282, 286, 2973), extraId);
                editor.apply();
            }
        }
    }

    /**
     * Empty string when no extra id has been stored.
     */
    public static String getExtraId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(decode(224, 251, 4693), Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(decode(251, 255, 4971), "");
        }
        return "";
    }

    /**
     * Returns bar - foo characters, each decryptTable[foo + i] XOR key cast to char; decode(58,
     * 62, 1665) yields four characters from entries 58 to 61, and indexes past the table throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(int foo, int bar, int key) {
        char[] s = new char[bar - foo];
        for (int i = 0; i < bar - foo; i++) {
            s[i] = (char) (decryptTable[foo + i] ^ key);
        }
        return new String(s);
    }
}
