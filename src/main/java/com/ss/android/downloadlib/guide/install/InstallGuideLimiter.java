/*
 * Keeps per-day counters in shared preferences and uses them to gate the install guide.
 * incrementCounts bumps one counter in today's JSON entry on every call and another only for shown
 * events, and is reached through applyServerFlag and recordShown. shouldShowGuide checks
 * per-download settings, the device ROM and the time since a stored timestamp. It then sums a pair
 * of daily counters read by getDayCounts over a window of days ending today and compares the two
 * sums against a ratio. Every preference name, JSON key and setting name comes from the
 * XOR-encoded string pool.
 */
package com.ss.android.downloadlib.guide.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.socialbase.downloader.netutil.RomDetector;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装引导的每日计数缓存与展示判断
 */
public final class InstallGuideLimiter {

    /**
     * Returns the counter pair stored for the calendar day of timeMillis, parsed from a JSON
     * string; a missing entry falls back to a default string, a missing field reads as 0, and
     * unparseable JSON yields (0, 0).
     */
    private static Pair<Integer, Integer> getDayCounts(long timeMillis) {
        String string = DownloadGlobals.getContext().getSharedPreferences(decode(0, 16, 3012), Context.MODE_PRIVATE).getString(dayKey(timeMillis), decode(16, 18, 6092));
        try {
            JSONObject jsonObject = new JSONObject(string);
            return new Pair<>(jsonObject.optInt(decode(18, 36, 6489)), jsonObject.optInt(decode(36, 61, 8258)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<>(0, 0);
    }

    /**
     * Records one event for today, counting it as shown only when the object is non-null, contains
     * the first checked key, and the int under the second key equals 1.
     */
    public static void applyServerFlag(JSONObject jSONObject) {
        incrementCounts(jSONObject != null && jSONObject.has(decode(61, 67, 1858)) && jSONObject.optInt(decode(67, 73, 3819)) == 1);
    }

    public static boolean shouldShowGuide(int downloadId) {
        // Master switch from per-download settings, off by default (0), so nothing below runs
        // unless it is 1.
        boolean num = DownloadSettings.obtain(downloadId).optInt(decode(177, 197, 1517), 0) == 1;
        // The device must also match one of four vendor ROM checks whose own setting, defaulting
        // to 1, is still 1.
        if (num && (RomDetector.isVendorRomA() && DownloadSettings.obtain(downloadId).optInt(decode(197, 217, 9304), 1) == 1
                || RomDetector.isVendorRomB() && DownloadSettings.obtain(downloadId).optInt(decode(217, 235, 3927), 1) == 1
                || RomDetector.isVendorRomC() && DownloadSettings.obtain(downloadId).optInt(decode(235, 253, 4317), 1) == 1
                || RomDetector.isVendorRomE() && DownloadSettings.obtain(downloadId).optInt(decode(253, 273, 5998), 1) == 1)
        ) {
            // The timestamp defaults to 0, so with none saved the elapsed time is the whole
            // current epoch time and the gap check passes.
            long num1 = DownloadGlobals.getContext().getSharedPreferences(decode(273, 289, 7159), Context.MODE_PRIVATE).getLong(decode(289, 309, 2655), 0L);
            // Requires at least N days (setting, default 3) since that timestamp; with 3 the
            // threshold is 3 * 86400000 = 259200000 ms, computed in long because of the long
            // literal.
            num = System.currentTimeMillis() - num1 >= DownloadSettings.obtain(downloadId).optInt(decode(309, 331, 8791), 3) * 86400000L;
            if (num) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Window length in days, default 15, with today as the first day summed.
                int secondClick = DownloadSettings.obtain(downloadId).optInt(decode(331, 350, 898), 15);
                int allClickCounts = 0;
                int allShowCounts = 0;
                // 逐日向前累加计数
                while (secondClick > 0) {
                    final Pair<Integer, Integer> dayCounts = getDayCounts(calendar.getTimeInMillis());
                    allClickCounts += dayCounts.first;
                    allShowCounts += dayCounts.second;
                    // Steps back 86400000 ms so the next dayKey lookup lands on the previous day.
                    calendar.setTimeInMillis(calendar.getTimeInMillis() - 86400000L);
                    secondClick--;
                }
                // Shows the guide when the sum of each pair's second value reaches ratio (default
                // 0.5) times the sum of the first values: sums 10 and 4 give 4 >= 5, false, while
                // 10 and 5 give true. A window of 0 or less leaves both sums at 0, so for any
                // finite ratio the check holds.
                return (double) allShowCounts >= DownloadSettings.obtain(downloadId).optDouble(decode(350, 370, 7802), 0.5D) * (double) allClickCounts;
            }
        }
        // Reached when the switch, the vendor check or the day gap fails.
        return false;
    }

    /**
     * Builds the per-day key as year, separator, month, separator, day in the default time zone;
     * Calendar.MONTH is zero-based, so day 5 of the third month yields year, separator, 2,
     * separator, 5.
     */
    private static String dayKey(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(year) + decode(370, 371, 49) + month + decode(371, 372, 4872) + day;
    }

    /**
     * Read-modify-write of today's JSON entry: one counter always rises by one, the other only
     * when shown is true, and the result is saved asynchronously with apply(). Missing fields
     * start at 0, and if the stored string fails to parse, nothing is written.
     */
    private static void incrementCounts(boolean shown) {
        final String key = dayKey(System.currentTimeMillis());
        SharedPreferences sp = DownloadGlobals.getContext().getSharedPreferences(decode(73, 89, 1595), Context.MODE_PRIVATE);
        // A missing entry falls back to a default string from the pool, parsed like stored JSON.
        String string = sp.getString(key, decode(89, 91, 223));

        try {
            JSONObject jsonObject = new JSONObject(string);
            int clickCount = jsonObject.optInt(decode(91, 109, 8817));
            jsonObject.putOpt(decode(109, 127, 504), clickCount + 1);

            if (shown) {
                int showCount = jsonObject.optInt(decode(127, 152, 813));
                jsonObject.putOpt(decode(152, 177, 5374), showCount + 1);
            }

            sp.edit().putString(key, jsonObject.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts today's event with the shown flag set, bumping both counters.
     */
    public static void recordShown() {
        incrementCounts(true);
    }

    /**
     * Encoded characters read by decode; each call uses its own slice and key.
     */
    private static short[] stringPool = {2999, 2996, 2971, 2989, 2986, 2999, 2992, 2981, 2984, 2984, 2971, 2979, 2993, 2989,
            2976, 2977, 6071, 6065, 6450, 6460, 6432, 6406, 6448, 6455, 6442, 6445, 6456, 6453, 6453, 6406, 6463, 6448,
            6455, 6448, 6442, 6449, 8233, 8231, 8251, 8221, 8235, 8236, 8241, 8246, 8227, 8238, 8238, 8221, 8228, 8235,
            8236, 8235, 8241, 8234, 8221, 8234, 8235, 8232, 8227, 8225, 8233, 1834, 1835, 1832, 1827, 1825, 1833, 3715,
            3714, 3713, 3722, 3720, 3712, 1608, 1611, 1636, 1618, 1621, 1608, 1615, 1626, 1623, 1623, 1636, 1628, 1614,
            1618, 1631, 1630, 164, 162, 8730, 8724, 8712, 8750, 8728, 8735, 8706, 8709, 8720, 8733, 8733, 8750, 8727,
            8728, 8735, 8728, 8706, 8729, 403, 413, 385, 423, 401, 406, 395, 396, 409, 404, 404, 423, 414, 401, 406,
            401, 395, 400, 838, 840, 852, 882, 836, 835, 862, 857, 844, 833, 833, 882, 843, 836, 835, 836, 862, 837,
            882, 837, 836, 839, 844, 846, 838, 5269, 5275, 5255, 5281, 5271, 5264, 5261, 5258, 5279, 5266, 5266, 5281,
            5272, 5271, 5264, 5271, 5261, 5270, 5281, 5270, 5271, 5268, 5279, 5277, 5269, 1412, 1411, 1438, 1433, 1420,
            1409, 1409, 1458, 1418, 1432, 1412, 1417, 1416, 1458, 1438, 1434, 1412, 1433, 1422, 1413, 9265, 9270, 9259,
            9260, 9273, 9268, 9268, 9223, 9279, 9261, 9265, 9276, 9277, 9223, 9248, 9265, 9273, 9271, 9269, 9265, 3902,
            3897, 3876, 3875, 3894, 3899, 3899, 3848, 3888, 3874, 3902, 3891, 3890, 3848, 3900, 3899, 3899, 3900, 4276,
            4275, 4270, 4265, 4284, 4273, 4273, 4226, 4282, 4264, 4276, 4281, 4280, 4226, 4267, 4276, 4267, 4274, 5895,
            5888, 5917, 5914, 5903, 5890, 5890, 5937, 5897, 5915, 5895, 5898, 5899, 5937, 5894, 5915, 5903, 5913, 5899,
            5895, 7044, 7047, 7080, 7070, 7065, 7044, 7043, 7062, 7067, 7067, 7080, 7056, 7042, 7070, 7059, 7058, 2616,
            2602, 2614, 2619, 2618, 2560, 2611, 2622, 2604, 2603, 2560, 2604, 2615, 2608, 2600, 2560, 2603, 2614, 2610,
            2618, 8766, 8761, 8740, 8739, 8758, 8763, 8763, 8712, 8752, 8738, 8766, 8755, 8754, 8712, 8766, 8761, 8739,
            8754, 8741, 8737, 8758, 8763, 1003, 1004, 1009, 1014, 995, 1006, 1006, 989, 1002, 1003, 1000, 995, 993,
            1001, 989, 998, 995, 1019, 1009, 7699, 7700, 7689, 7694, 7707, 7702, 7702, 7717, 7698, 7699, 7696, 7707,
            7705, 7697, 7717, 7688, 7707, 7694, 7699, 7701, 28, 4901};

    /**
     * Same XOR decoding as in InstallGuideHandler: each entry of the slice is XOR-ed with key, and
     * the slice bounds must fall within the pool.
     */
    private static String decode(int start, int end, int key) {
        char[] c = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            c[i] = (char) (stringPool[start + i] ^ key);
        }
        return new String(c);
    }

}
