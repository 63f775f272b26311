/*
 * Adds a one-line session summary to a crash report. attachSessionInfo reads the aid from the
 * report JSON, a version code from the crash reporter's common parameters and the user id from the
 * CrashGlobals device info. It writes the summary only when all three are valid and the session
 * has an id. Keys and separators come from decode.
 */
package com.bytedance.tea.crash.device2;

import android.text.TextUtils;

import com.bytedance.tea.crash.CrashGlobals;
import com.bytedance.tea.crash.CrashSession;
import com.bytedance.tea.crash.device.DeviceInfoCollector;
import com.bytedance.tea.crash.device.ReportBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportEnricher {

    /**
     * Builds a summary line from the report, global data and the session, and stores it in the
     * device info when one is given, else in the report itself.
     *
     * @param reportBuilder report builder holding the report JSON
     * @param session       current crash session; if null, nothing is written
     */
    public static void attachSessionInfo(ReportBuilder reportBuilder, DeviceInfoCollector dic,
                                         CrashSession session) {
        if (null == reportBuilder || null == reportBuilder.getJson() ||
            null == session) {
            return;
        }

        JSONObject reportInfo = reportBuilder.getJson();

        // optLong yields 0 when the key is absent or not numeric, which then fails the aid check
        // below.
        long aid = reportInfo.optLong(decode(0, 10, 9295));
        int appVersionCode = 0;
        String key = decode(10, 13, 5996);

        String versionCode = null;
        Map<String, Object> extraValues;
        if (null != CrashGlobals.getCrashReporter()
                && null != (extraValues = CrashGlobals.getCrashReporter().getCommonParams())) {
            Object obj;
            // Only a String value is used; a number stored under this key leaves versionCode null,
            // and the parse below gives 0.
            if (null != (obj = extraValues.get(key)) && obj instanceof String) {
                versionCode = (String) obj;
            }
        }
        // For example, "120" gives 120, while "1.2" is logged as a warning and gives 0, which ends
        // the method at the next check.
        appVersionCode = parseIntOrZero(versionCode);
        String userId = CrashGlobals.getDeviceInfo().getUserId();
        // Also returns early when the user id equals a fixed one-character decoded value.
        if (aid <= 0 || appVersionCode <= 0 || TextUtils.isEmpty(userId)
            || decode(13, 14, 7632).equals(userId)
                || TextUtils.isEmpty(session.getId())) {
            return;
        }

        try {
            StringBuilder builder = new StringBuilder(decode(14, 22, 2633));
            // The summary is a decoded prefix, then the version code, user id, aid and the
            // session's toString, joined by single decoded characters.
            builder.append(appVersionCode)
                    .append(decode(22, 23, 8659))
                    .append(userId)
                    .append(decode(23, 24, 9860))
                    .append(aid)
                    .append(decode(24, 25, 94))
                    .append(session);
            String sessionInfo = builder.toString();

            // When a collector is given but its device info is null, the summary is written
            // nowhere, not even to the report.
            if (null != dic) {
                JSONObject deviceInfo = dic.getDeviceInfo();
                if (null != deviceInfo) {
                    deviceInfo.put(decode(25, 35, 1467), sessionInfo);
                }
            } else {
                reportInfo.put(decode(35, 45, 7887), sessionInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 for null, empty or unparsable text, including numbers outside the int range.
     */
    private static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.logWarning(e);
        }

        return 0;
    }


    private static short[] strings = {
            9260, 9277, 9262, 9276, 9255, 9232, 9275, 9254, 9250, 9258, 5901, 5893, 5896, 7648,
            2600, 2599, 2605, 2619, 2598, 2592, 2605, 2582, 8588, 9947, 1, 1486, 1493, 1490, 1482,
            1486, 1502, 1508, 1488, 1502, 1474, 7866, 7841, 7846, 7870, 7866, 7850, 7824, 7844, 7850, 7862

    };

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
