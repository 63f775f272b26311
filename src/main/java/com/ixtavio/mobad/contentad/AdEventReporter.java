/*
 * Sends ad and content playback events down two channels. The first is a JSON statistic record
 * passed to a StatisticProvider through SharedPools. The second, used only by the methods that
 * take an Ad, is a MonitorEvent posted to the tracking URLs that Ad holds for an event code. Each
 * record-writing method starts from buildBaseJson, adds its own fields and hands the object to
 * sendReport. Exceptions while building or submitting the record are logged, and the Ad methods
 * still go on to their tracking-URL step afterwards.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.identify.ModelIdentifyProvider;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.Track;
import com.ixtavio.mobad.provider.statistic.StatisticModelIdentify;
import com.ixtavio.mobad.provider.statistic.StatisticProvider;
import com.ixtavio.mobad.service.monitor.MonitorSender;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventReporter {
    /**
     * Character codes for every JSON key, type value and log text in this class. decode(start,
     * end, key) reads the half-open slice [start, end) and XORs each entry with key, so the bounds
     * in every call must stay in step with this table.
     */
    private static short[] encodedStrings = {2342, 2359, 2359, 2318, 2339, 4471, 4454, 4454, 4416, 4467, 4452, 4453, 4479, 4473,
            4472, 2150, 2147, 2166, 2147, 2134, 2171, 2162, 2151, 4785, 4788, 4787, 4799, 4798, 4772, 4789, 4798, 4772,
            4861, 4787, 4861, 4768, 4796, 4785, 4777, 3929, 3925, 3924, 3955, 3934, 2305, 2334, 2306, 2360, 2325, 9270,
            9258, 9264, 9271, 9254, 9248, 6582, 6569, 6564, 6564, 6573, 6531, 6579, 6580, 6578, 6569, 3731, 3733, 3714,
            3725, 3728, 3717, 6678, 6666, 6663, 6687, 6710, 6676, 6665, 6661, 6659, 6677, 6677, 94, 89, 81, 84, 4290,
            4295, 4306, 4295, 4338, 4319, 4310, 4291, 967, 962, 965, 969, 968, 978, 963, 968, 978, 907, 967, 907, 963,
            990, 982, 540, 515, 543, 549, 520, 6462, 6433, 6444, 6444, 6437, 6411, 6459, 6460, 6458, 6433, 1100, 1098,
            1117, 1106, 1103, 1114, 1546, 1551, 1570, 1551, 6917, 6914, 6922, 6927, 3158, 3155, 3142, 3155, 3174, 3147,
            3138, 3159, 1281, 1284, 1283, 1295, 1294, 1300, 1285, 1294, 1300, 1357, 1281, 1357, 1296, 1292, 1281, 1305,
            366, 369, 365, 343, 378, 4170, 4181, 4184, 4184, 4177, 4223, 4175, 4168, 4174, 4181, 6598, 6592, 6615, 6616,
            6597, 6608, 4130, 4135, 4106, 4135, 9819, 9799, 9802, 9810, 9851, 9817, 9796, 9800, 9806, 9816, 9816, 318,
            313, 305, 308, 6444, 6441, 6460, 6441, 6428, 6449, 6456, 6445, 8805, 8800, 8807, 8811, 8810, 8816, 8801,
            8810, 8816, 8745, 8805, 8745, 8807, 8808, 8815, 464, 463, 467, 489, 452, 9423, 9424, 9437, 9437, 9428, 9466,
            9418, 9421, 9419, 9424, 1392, 1398, 1377, 1390, 1395, 1382, 7951, 7946, 7975, 7946, 8690, 8680, 8649, 8702,
            8683, 8702, 8698, 8687, 8702, 8703, 331, 332, 324, 321, 7777, 7780, 7793, 7780, 7761, 7804, 7797, 7776,
            2312, 2317, 2314, 2310, 2311, 2333, 2316, 2311, 2333, 2372, 2314, 2372, 2316, 2321, 2329, 6928, 6940, 6941,
            6970, 6935, 7227, 7204, 7224, 7170, 7215, 2077, 2049, 2075, 2076, 2061, 2059, 5987, 6012, 6001, 6001, 6008,
            5974, 5990, 5985, 5991, 6012, 5386, 5388, 5403, 5396, 5385, 5404, 9816, 9823, 9815, 9810, 9956, 9953, 9972,
            9953, 9940, 9977, 9968, 9957, 8206, 8203, 8204, 8192, 8193, 8219, 8202, 8193, 8219, 8258, 8221, 8202, 8222,
            8258, 8204, 1793, 1822, 1794, 1848, 1813, 3362, 3389, 3376, 3376, 3385, 3351, 3367, 3360, 3366, 3389, 2371,
            2373, 2386, 2397, 2368, 2389, 5266, 5253, 5265, 5289, 5252, 9000, 9023, 9003, 8968, 9023, 9001, 9007, 9014,
            9006, 6237, 6234, 6226, 6231, 8057, 8060, 8041, 8060, 8009, 8036, 8045, 8056, 3350, 3347, 3348, 3352, 3353,
            3331, 3346, 3353, 3331, 3418, 3348, 3418, 3348, 3355, 3356, 8507, 8503, 8502, 8465, 8508, 3553, 3582, 3554,
            3544, 3573, 7898, 7878, 7900, 7899, 7882, 7884, 7637, 7626, 7623, 7623, 7630, 7648, 7632, 7639, 7633, 7626,
            5070, 5064, 5087, 5072, 5069, 5080, 4664, 4671, 4663, 4658};
    /**
     * Used for the host package name in buildBaseJson and passed to MonitorSender for tracking
     * requests.
     */
    private Context context;
    private StatisticProvider statisticReporter;
    /**
     * Written into every statistic record by buildBaseJson.
     */
    private String placementId;

    /**
     * Carries one finished record to the enclosing reporter's StatisticProvider when the pool runs
     * it.
     */
    private final class ReportTask implements Runnable {
        private static short[] encodedStrings = {-23783, -23778, -23786, -23789};

        private final JSONObject data;

        ReportTask(JSONObject data) {
            this.data = data;
        }

        @Override
        public final void run() {
            try {
                // The record is turned into a string only here, when the task runs. Any exception
                // from the provider is logged at debug level and does not propagate out of run.
                AdEventReporter.this.statisticReporter.report("", this.data.toString());
            } catch (Exception e) {
                LoganLogger.debug("", decode(0, 4, -23681), e);
            }
        }

        /**
         * Same XOR slice scheme as the outer decode, but read from this task's own four-entry
         * table.
         */
        private static String decode(int i, int i2, int i3) {
            char[] cArr = new char[i2 - i];
            for (int i4 = 0; i4 < i2 - i; i4++) {
                cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
            }
            return new String(cArr);
        }
    }

    /**
     * Builds a string of length end - start. A start greater than end throws
     * NegativeArraySizeException, and an end past the table length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * The StatisticProvider is created once, with the model identity read at construction time.
     * str becomes the placement id in every record.
     */
    public AdEventReporter(Context context, String str) {
        this.context = context;
        this.placementId = str;
        this.statisticReporter = new StatisticProvider(context, new StatisticModelIdentify(ModelIdentifyProvider.getModelIdentify()));
    }

    /**
     * Returns the urls of the first Track whose event code equals i, and later tracks with the
     * same code are ignored. Returns null for a null or empty list or when nothing matches. A
     * track whose event is null throws when it is unboxed.
     */
    private static List<String> findTrackUrls(List<Track> list, int i) {
        if (list != null && list.size() > 0) {
            for (Track track : list) {
                if (track.event.intValue() == i) {
                    return track.urls;
                }
            }
        }
        return null;
    }

    /**
     * Every record begins with the placement id and the version name of the host package. The
     * JSONException is left to each caller's catch block.
     */
    private JSONObject buildBaseJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(decode(0, 5, 2375), this.placementId);
        jSONObject.put(decode(5, 15, 4374), PackageHelper.getVersionName(this.context, this.context.getPackageName()));
        return jSONObject;
    }

    /**
     * Hands the record to the shared pool wrapped in a ReportTask, which does the provider call
     * and catches its failures.
     */
    private void sendReport(JSONObject jSONObject) {
        SharedPools.executeSync(new ReportTask(jSONObject));
    }

    /**
     * Writes a record with a fixed type value, str, j, the constant 100 and ad.id, then hits the
     * ad's event-1 tracking URLs with scene i. ad.id is read inside the try, but ad.tracks is read
     * after it, so a null ad is logged first and then throws.
     */
    public final void reportAdEvent(String str, long j, Ad ad, int i) {
        try {
            JSONObject buildBaseJson = buildBaseJson();
            buildBaseJson.put(decode(86, 94, 4262), decode(94, 109, 934));
            buildBaseJson.put(decode(109, 114, 620), str);
            buildBaseJson.put(decode(114, 124, 6473), j);
            // Every record in this class writes 100 into this field. In reportPlayProgress each
            // branch sets it to 100 as well.
            buildBaseJson.put(decode(124, 130, 1081), 100);
            buildBaseJson.put(decode(130, 134, 1643), ad.id);
            sendReport(buildBaseJson);
        } catch (Exception e) {
            LoganLogger.info("", decode(134, 138, 7011), e);
        }
        // Placed after the try, so the tracking URLs are still hit when the statistic record
        // fails.
        MonitorEvent monitorEvent = new MonitorEvent.Builder().setScene(i).build();
        List<String> findTrackUrls = findTrackUrls(ad.tracks, 1);
        if (findTrackUrls != null && findTrackUrls.size() > 0) {
            MonitorSender.reportEvent(this.context, findTrackUrls, monitorEvent);
        }
    }

    /**
     * Same shape as reportAdEvent with the extra flag z in the record. It uses the event-2 tracks,
     * and the MonitorEvent carries clickArea and the coordinates i2, i3, i4, i5 in that order.
     */
    public final void reportClickEvent(String str, long j, Ad ad, int i, MonitorEvent.ClickTarget clickArea, int i2, int i3, int i4, int i5, boolean z) {
        try {
            JSONObject buildBaseJson = buildBaseJson();
            buildBaseJson.put(decode(202, 210, 6472), decode(210, 225, 8708));
            buildBaseJson.put(decode(225, 230, 416), str);
            buildBaseJson.put(decode(230, 240, 9400), j);
            buildBaseJson.put(decode(240, 246, 1285), 100);
            buildBaseJson.put(decode(246, 250, 8046), ad.id);
            buildBaseJson.put(decode(250, 260, 8603), z);
            sendReport(buildBaseJson);
        } catch (Exception e) {
            LoganLogger.info("", decode(260, 264, 301), e);
        }
        MonitorEvent monitorEvent = new MonitorEvent.Builder().setScene(i).setClickArea(clickArea).setClickCoordinates(i2, i3, i4, i5).build();
        List<String> findTrackUrls = findTrackUrls(ad.tracks, 2);
        if (findTrackUrls != null && findTrackUrls.size() > 0) {
            MonitorSender.reportEvent(this.context, findTrackUrls, monitorEvent);
        }
    }

    /**
     * Hits only the event-2 tracking URLs and writes no statistic record. i2 goes into the
     * MonitorEvent extra as a decimal string, and the coordinates come from i3 to i6, one position
     * later than in reportClickEvent.
     */
    public final void reportMonitorEvent(Ad ad, int i, MonitorEvent.ClickTarget clickArea, int i2, int i3, int i4, int i5, int i6) {
        MonitorEvent monitorEvent = new MonitorEvent.Builder().setScene(i).setClickArea(clickArea).setClickCoordinates(i3, i4, i5, i6).setExtra(String.valueOf(i2)).build();
        List<String> findTrackUrls = findTrackUrls(ad.tracks, 2);
        if (findTrackUrls != null && findTrackUrls.size() > 0) {
            MonitorSender.reportEvent(this.context, findTrackUrls, monitorEvent);
        }
    }

    /**
     * A content record carries contentId and source from the response item instead of an Ad id,
     * and no tracking URLs are hit. A null item throws inside the try, so the failure is only
     * logged.
     */
    public final void reportContentExposure(String str, long j, AdContentResponseDataContent adContentResponseDataContent) {
        try {
            JSONObject buildBaseJson = buildBaseJson();
            buildBaseJson.put(decode(264, 272, 7685), decode(272, 287, 2409));
            buildBaseJson.put(decode(287, 292, 7027), adContentResponseDataContent.contentId);
            buildBaseJson.put(decode(292, 297, 7243), str);
            buildBaseJson.put(decode(297, 303, 2158), adContentResponseDataContent.source);
            buildBaseJson.put(decode(303, 313, 5908), j);
            buildBaseJson.put(decode(313, 319, 5503), 100);
            sendReport(buildBaseJson);
        } catch (Exception e) {
            LoganLogger.info("", decode(319, 323, 9790), e);
        }
    }

    /**
     * Record-only: str2 and the int i are added to the common fields, and no MonitorEvent is sent.
     */
    public final void reportActionEvent(String str, long j, String str2, int i) {
        try {
            JSONObject buildBaseJson = buildBaseJson();
            buildBaseJson.put(decode(323, 331, 9856), decode(331, 346, 8303));
            buildBaseJson.put(decode(346, 351, 1905), str);
            buildBaseJson.put(decode(351, 361, 3413), j);
            buildBaseJson.put(decode(361, 367, 2358), 100);
            buildBaseJson.put(decode(367, 372, 5344), str2);
            buildBaseJson.put(decode(372, 381, 9050), i);
            sendReport(buildBaseJson);
        } catch (Exception e) {
            LoganLogger.info("", decode(381, 385, 6203), e);
        }
    }

    /**
     * Same fields as reportContentExposure, but under its own type value and key slices.
     */
    public final void reportContentClick(String str, long j, AdContentResponseDataContent adContentResponseDataContent) {
        try {
            JSONObject buildBaseJson = buildBaseJson();
            buildBaseJson.put(decode(385, 393, 7965), decode(393, 408, 3447));
            buildBaseJson.put(decode(408, 413, 8536), adContentResponseDataContent.contentId);
            buildBaseJson.put(decode(413, 418, 3473), str);
            buildBaseJson.put(decode(418, 424, 7849), adContentResponseDataContent.source);
            buildBaseJson.put(decode(424, 434, 7586), j);
            buildBaseJson.put(decode(434, 440, 5051), 100);
            sendReport(buildBaseJson);
        } catch (Exception e) {
            LoganLogger.info("", decode(440, 444, 4702), e);
        }
    }

    /**
     * Turns position j2 over duration j3 into a percentage. From that it picks a stage 1 to 5 for
     * the record and the track event code 100 + stage. For example, j2 = 30000 and j3 = 60000 give
     * 50, which falls in the under-75 branch, so stage 3 and code 103.
     */
    public final void reportPlayProgress(String str, long j, Ad ad, int i, long j2, long j3) {
        int i2;
        int i3;
        int i4;
        // Integer division truncates, so 24.9% counts as 24 and stays in stage 1. This line is
        // outside the try, so a j3 of 0 throws ArithmeticException before anything is reported.
        int i5 = (int) ((j2 * 100) / j3);
        if (i5 < 25) {
            i4 = 101;
            i2 = 100;
            i3 = 1;
        } else if (i5 < 50) {
            i4 = 102;
            i3 = 2;
            i2 = 100;
        } else if (i5 < 75) {
            i3 = 3;
            i2 = 100;
            i4 = 103;
        } else if (i5 < 100) {
            i3 = 4;
            i2 = 100;
            i4 = 104;
        } else {
            i2 = 100;
            i3 = 5;
            i4 = 105;
        }
        try {
            JSONObject buildBaseJson = buildBaseJson();
            buildBaseJson.put(decode(138, 146, 3122), decode(146, 162, 1376));
            buildBaseJson.put(decode(162, 167, 286), str);
            buildBaseJson.put(decode(167, 177, 4157), j);
            buildBaseJson.put(decode(177, 183, 6579), i2);
            buildBaseJson.put(decode(183, 187, 4163), ad.id);
            buildBaseJson.put(decode(187, 198, 9771), i3);
            sendReport(buildBaseJson);
        } catch (Exception e) {
            LoganLogger.info("", decode(198, 202, 344), e);
        }
        // The MonitorEvent gets the raw position j2 narrowed to int, not the percentage.
        MonitorEvent monitorEvent = new MonitorEvent.Builder().setScene(i).setPlayPosition((int) j2).build();
        List<String> findTrackUrls = findTrackUrls(ad.tracks, i4);
        if (findTrackUrls != null && findTrackUrls.size() > 0) {
            MonitorSender.reportEvent(this.context, findTrackUrls, monitorEvent);
        }
    }

    /**
     * Here i is already a percentage and is bucketed with the same thresholds as
     * reportPlayProgress, so 60 gives 3 and 100 or more gives 5. No tracking URLs are hit.
     */
    public final void reportContentProgress(String str, long j, int i, AdContentResponseDataContent adContentResponseDataContent) {
        int i3;
        try {
            JSONObject buildBaseJson = buildBaseJson();
            buildBaseJson.put(decode(15, 23, 2050), decode(23, 39, 4816));
            buildBaseJson.put(decode(39, 44, 3898), adContentResponseDataContent.contentId);
            buildBaseJson.put(decode(44, 49, 2417), str);
            buildBaseJson.put(decode(49, 55, 9285), adContentResponseDataContent.source);
            buildBaseJson.put(decode(55, 65, 6593), j);
            buildBaseJson.put(decode(65, 71, 3814), 100);
            if (i < 25) {
                i3 = 1;
            } else if (i < 50) {
                i3 = 2;
            } else if (i < 75) {
                i3 = 3;
            } else {
                i3 = i < 100 ? 4 : 5;
            }
            buildBaseJson.put(decode(71, 82, 6758), i3);
            sendReport(buildBaseJson);
        } catch (Exception e) {
            LoganLogger.info("", decode(82, 86, 56), e);
        }
    }
}
