/*
 * Builds download and ad analytics events and hands them to the ad event handler held in
 * DownloadGlobals. Entry points that take a StatRecord go through sendLog, which merges
 * buildCommonParams with caller JSON. Entry points that take a download id or a ModelHolder go
 * through sendEventInternal, which merges buildAdParams, the config JSON and caller JSON. Both
 * paths build a DownloadEvent and pass it to dispatchDownloadEvent. Every JSON key and default
 * label comes from decode over the shared ENCODED table. reportDownloadEvent and
 * reportDownloadFinish also update the matching StatRecord and save it through AdInfoStore.
 */
package com.ss.android.downloadlib.report;

import android.os.Build;

import androidx.annotation.NonNull;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.download.api.event.DownloadEvent;
import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadlib.AdDownloadEventHandler;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.AdInfoStore;
import com.ss.android.downloadlib.guide.install.InstallGuideLimiter;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.launch.ExtraInfoHelper;
import com.ss.android.socialbase.appdownloader.helper.ActivityWatcher;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.netutil.RomDetector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, and every reporting method is static, so callers can use the class
 * without getInstance.
 */
public final class EventLogger {

    /**
     * One table of character codes for every key and default label in this class; decode reads a
     * [start, end) slice and XORs it with a per-call key, so inserting or removing entries shifts
     * every later slice and breaks the index pairs used by callers.
     */
    private static short[] ENCODED = {8813, 8806, 8830, 8807, 8805, 8806, 8808, 8813, 8790, 8828, 8827, 8805, 3509, 3492,
            3494, 3502, 3492, 3490, 3488, 3482, 3499, 3492, 3496, 3488, 9908, 9915, 9905, 9895, 9914, 9916, 9905, 9866,
            9916, 9915, 9889, 4884, 4873, 4875, 4921, 4872, 4871, 4875, 4867, 282, 263, 261, 311, 286, 269, 282, 283,
            257, 263, 262, 2234, 2234, 2218, 2209, 2233, 2208, 2210, 2209, 2223, 2218, 2219, 2236, 1209, 1202, 1194,
            1203, 1201, 1202, 1212, 1209, 1154, 1192, 1199, 1201, 2504, 2521, 2523, 2515, 2521, 2527, 2525, 2535, 2518,
            2521, 2517, 2525, 521, 518, 524, 538, 519, 513, 524, 567, 513, 518, 540, 6100, 6089, 6091, 6137, 6088, 6087,
            6091, 6083, 5857, 5884, 5886, 5836, 5861, 5878, 5857, 5856, 5882, 5884, 5885, 2820, 2820, 2836, 2847, 2823,
            2846, 2844, 2847, 2833, 2836, 2837, 2818, 389, 394, 399, 389, 397, 5022, 5009, 5012, 5022, 5014, 5026, 5001,
            4996, 5005, 5016, 7224, 7213, 7226, 7205, 7201, 7227, 7227, 7201, 7207, 7206, 7191, 7206, 7207, 7228, 7201,
            7214, 7201, 7211, 7209, 7228, 7201, 7207, 7206, 4380, 4375, 4358, 4357, 4381, 4352, 4377, 4397, 4371, 4356,
            4371, 4379, 4382, 4371, 4368, 4382, 4375, 7306, 7301, 7296, 7306, 7298, 7350, 7296, 7303, 7322, 7325, 7304,
            7301, 7301, 513, 526, 523, 513, 521, 573, 513, 525, 524, 534, 523, 524, 535, 519, 7025, 7038, 7035, 7025,
            7033, 6989, 7010, 7027, 7015, 7009, 7031, 7796, 7785, 7789, 7781, 7775, 7777, 7782, 7796, 7781, 7794, 7775,
            7779, 7788, 7785, 7779, 7787, 3658, 3653, 3648, 3658, 3650, 3702, 3661, 3654, 3678, 3655, 3653, 3654, 3656,
            3661, 3702, 3674, 3648, 3667, 3660, 8183, 8188, 8164, 8189, 8191, 8188, 8178, 8183, 8140, 8191, 8182, 8189,
            8180, 8167, 8187, 4659, 4664, 4640, 4665, 4667, 4664, 4662, 4659, 4616, 4662, 4647, 4668, 4616, 4644, 4670,
            4653, 4658, 1085, 1074, 1079, 1085, 1077, 1025, 1070, 1087, 1067, 1069, 1083, 1025, 1066, 1079, 1075, 1083,
            1069, 1116, 1111, 1103, 1110, 1108, 1111, 1113, 1116, 1127, 1096, 1117, 1098, 1115, 1117, 1110, 1100, 3705,
            3698, 3690, 3699, 3697, 3698, 3708, 3705, 3650, 3694, 3689, 3708, 3689, 3688, 3694, 7581, 7552, 7556, 7564,
            7606, 7567, 7579, 7558, 7556, 7606, 7578, 7581, 7560, 7579, 7581, 7606, 7565, 7558, 7582, 7559, 7557, 7558,
            7560, 7565, 4455, 4474, 4478, 4470, 4428, 4469, 4449, 4476, 4478, 4428, 4471, 4476, 4452, 4477, 4479, 4476,
            4466, 4471, 4428, 4449, 4470, 4448, 4454, 4478, 4470, 3316, 3315, 3323, 3326, 3277, 3297, 3302, 3315, 3302,
            3303, 3297, 2715, 2716, 2708, 2705, 2722, 2704, 2702, 2714, 4397, 4390, 4414, 4391, 4389, 4390, 4392, 4397,
            4374, 4399, 4392, 4384, 4389, 4396, 4397, 4374, 4413, 4384, 4388, 4396, 4410, 5522, 5520, 5535, 5550, 5506,
            5529, 5534, 5510, 5550, 5535, 5534, 5509, 5528, 5527, 5528, 5522, 5520, 5509, 5528, 5534, 5535, 5962, 5957,
            5982, 5983, 5976, 6003, 5983, 5980, 5961, 5961, 5960, 6003, 5976, 5957, 5953, 5961, 4710, 4715, 4715, 4696,
            4708, 4712, 4713, 4713, 4706, 4708, 4723, 4696, 4723, 4718, 4714, 4706, 1100, 1095, 1119, 1094, 1092, 1095,
            1097, 1100, 1143, 1112, 1114, 1101, 1112, 1097, 1114, 1101, 1143, 1116, 1089, 1093, 1101, 2081, 2090, 2098,
            2091, 2089, 2090, 2084, 2081, 2074, 2097, 2092, 2088, 2080, 5501, 5490, 5495, 5501, 5493, 5441, 5485, 5482,
            5503, 5484, 5482, 6380, 6390, 6362, 6384, 6389, 6369, 6372, 6385, 6368, 6362, 6369, 6378, 6386, 6379, 6377,
            6378, 6372, 6369, 5410, 5413, 5438, 5411, 5424, 5430, 5428, 5390, 5429, 5428, 5439, 5416, 9693, 9686, 9678,
            9687, 9685, 9686, 9688, 9693, 9702, 9677, 9680, 9684, 9692, 2824, 2831, 2823, 2818, 2865, 2845, 2842, 2831,
            2842, 2843, 2845, 8388, 8387, 8395, 8398, 8445, 8399, 8401, 8389, 2953, 2946, 2970, 2947, 2945, 2946, 2956,
            2953, 2994, 2955, 2956, 2948, 2945, 2952, 2953, 9275, 9268, 9265, 9275, 9267, 9223, 9260, 9249, 9256, 9277,
            1474, 1475, 1475, 1494, 1482, 1487, 1480, 1485, 1529, 1495, 1491, 1487, 1477, 1485, 1479, 1494, 1494, 1529,
            1493, 1491, 1477, 1477, 1475, 1493, 1493, 7032, 7033, 7033, 7020, 7024, 7029, 7026, 7031, 6979, 7021, 7017,
            7029, 7039, 7031, 7037, 7020, 7020, 6979, 7034, 7037, 7029, 7024, 7033, 7032, 498, 501, 509, 504, 459, 487,
            480, 501, 480, 481, 487, 1610, 1613, 1605, 1600, 1651, 1601, 1631, 1611, 9890, 9897, 9905, 9896, 9898, 9897,
            9895, 9890, 9881, 9888, 9895, 9903, 9898, 9891, 9890, 9881, 9906, 9903, 9899, 9891, 9909, 6288, 6299, 6275,
            6298, 6296, 6299, 6293, 6288, 6315, 6276, 6289, 6278, 6295, 6289, 6298, 6272, 4060, 4053, 4039, 4075, 4039,
            4049, 4058, 4048, 4075, 4048, 4059, 4035, 4058, 4056, 4059, 4053, 4048, 4075, 4050, 4053, 4061, 4056, 4049,
            4048, 4075, 4050, 4061, 4058, 4053, 4056, 4056, 4045, 1957, 1983, 1939, 1977, 1980, 1960, 1965, 1976, 1961,
            1939, 1960, 1955, 1979, 1954, 1952, 1955, 1965, 1960, 1300, 1311, 1287, 1310, 1308, 1311, 1297, 1300, 1327,
            1302, 1297, 1305, 1308, 1301, 1300, 8069, 8094, 8069, 8080, 8093, 8110, 8083, 8072, 8069, 8084, 8066, 6255,
            6265, 6270, 6227, 6254, 6261, 6264, 6249, 6271, 4828, 4823, 4810, 4817, 4820, 4832, 4828, 4816, 4810, 4817,
            4811, 2197, 2180, 2180, 2219, 2202, 2197, 2201, 2193, 325, 334, 351, 348, 324, 345, 320, 372, 346, 350, 330,
            327, 322, 351, 338, 9694, 9676, 9691, 9672, 9714, 9693, 9676, 9689, 9669, 7281, 7294, 7291, 7281, 7289,
            7245, 7286, 7293, 7269, 7292, 7294, 7293, 7283, 7286, 7245, 7270, 7291, 7295, 7287, 1870, 1857, 1860, 1870,
            1862, 1906, 1865, 1858, 1882, 1859, 1857, 1858, 1868, 1865, 1906, 1886, 1860, 1879, 1864, 7177, 7196, 7179,
            7188, 7184, 7178, 7178, 7184, 7190, 7191, 7206, 7191, 7190, 7181, 7184, 7199, 7184, 7194, 7192, 7181, 7184,
            7190, 7191, 1498, 1489, 1472, 1475, 1499, 1478, 1503, 1515, 1493, 1474, 1493, 1501, 1496, 1493, 1494, 1496,
            1489, 9534, 9525, 9508, 9511, 9535, 9506, 9531, 9487, 9529, 9507, 9487, 9511, 9529, 9526, 9529, 6771, 6779,
            6772, 6771, 6770, 6771, 6770, 6729, 6775, 6770, 3215, 3207, 3208, 3215, 3214, 3215, 3214, 3253, 3211, 3214,
            1470, 1461, 1453, 1460, 1462, 1461, 1467, 1470, 1413, 1468, 1459, 1460, 1459, 1449, 1458, 8272, 8280, 8279,
            8272, 8273, 8272, 8273, 8298, 8276, 8273, 4440, 4447, 4418, 4421, 4432, 4445, 4445, 4462, 4439, 4440, 4447,
            4440, 4418, 4441};

    /**
     * Holder class, so INSTANCE is created once, on the first call to getInstance, under the JVM's
     * class initialization lock.
     */
    private static final class InstanceHolder {
        private static EventLogger INSTANCE = new EventLogger();
    }

    /**
     * Private so the only instance is the one in InstanceHolder.
     */
    private EventLogger() {
    }

    public static EventLogger getInstance() {
        return EventLogger.InstanceHolder.INSTANCE;
    }

    /**
     * A null record is reported through AppUtils.reportCurrentStack and nothing is sent; otherwise
     * the event id is a fixed decoded string rather than the record's log id.
     */
    public static void reportWithExtra(String tag, JSONObject extraJson, StatRecord record) {
        if (record == null) {
            AppUtils.reportCurrentStack();
            return;
        }
        sendLog(decode(950, 960, 3306), tag, extraJson, record);
    }

    /**
     * Sends the model's own extra JSON; the config's log tag becomes the event id and, via
     * reportWithCache, the model's download id becomes the event value.
     */
    public static void reportWithExtra(String label, @NonNull AdInfoManager.ModelHolder info) {
        reportWithCache(info.config.getLogTag(), label, info.model.getExtraJson(), info.model, info.config);
    }

    /**
     * Same path as the overload above, but the caller's JSON replaces the model's extra JSON as
     * the extra payload.
     */
    public static void reportWithExtra(String label, JSONObject extra, @NonNull AdInfoManager.ModelHolder info) {
        reportWithCache(info.config.getLogTag(), label, extra, info.model, info.config);
    }

    /**
     * Unlike reportWithCache, the caller's int becomes the event value in place of the download
     * id, with no extra JSON and type 2.
     */
    public static void reportWithIntValue(String label, int value, AdInfoManager.ModelHolder info) {
        sendEventInternal(info.config.getLogTag(), label, null, value, 2, info.model, info.config);
    }

    /**
     * Looks the record up by id and uses its own log id as the event id; an unknown id reports the
     * stack and sends nothing.
     */
    public static void sendLogWithId(String tag, long id) {
        StatRecord record = AdInfoManager.getInstance().getRecordById(id);
        if (record == null) {
            AppUtils.reportCurrentStack();
            return;
        }
        sendLog(record.getLogId(), tag, null, record);
    }

    /**
     * No null check here; a null record throws inside sendLog's try block, where the exception
     * goes to AppUtils.reportThrowable and nothing is sent.
     */
    public static void sendLogWithExtra(String eventId, String extraTag, JSONObject json, @NonNull StatRecord record) {

        sendLog(eventId, extraTag, json, record);
    }

    /**
     * Event id comes from the record's log id and the label from the caller, with no extra JSON.
     */
    public static void reportEvent(String label, StatRecord record) {
        if (record == null) {
            AppUtils.reportCurrentStack();
            return;
        }

        sendLog(record.getLogId(), label, null, record);
    }

    /**
     * Caller chooses the event id, unlike reportEvent, which takes it from the record.
     */
    public static void sendLogWithLabel(String eventId, String extraTag, StatRecord record) {
        if (record == null) {
            AppUtils.reportCurrentStack();
            return;
        }

        sendLog(eventId, extraTag, null, record);
    }

    /**
     * Shared path for model and config events: the model's download id is the event value and the
     * type is always 2.
     */
    private static void reportWithCache(String eventLabel, String eventTag, JSONObject json, DownloadModel model, DownloadConfig config) {
        sendEventInternal(eventLabel, eventTag, json, model.getDownloadId(), 2, model, config);
    }


    /**
     * Maps model and config fields onto a DownloadEvent; eventLabel and a decoded default go to
     * AppUtils.firstNonEmpty to give the event id, and downMode becomes the label.
     */
    private static void sendEventInternal(String eventLabel, String downMode, JSONObject json, final long downloadId, final int eventType,
                                          DownloadModel model, final DownloadConfig downloadConfig) {
        try {
            // The ext JSON merges buildAdParams(model), then the config JSON, then the caller's
            // JSON, in that order.
            dispatchDownloadEvent(new DownloadEvent.Builder()
                    .setEventId(AppUtils.firstNonEmpty(eventLabel, decode(940, 950, 6678))).setLabel(downMode)
                    .setValid(model.isValid())
                    .setSourceType(model.getSourceType())
                    .setEventName(model.getEventName())
                    .setValue(downloadId)
                    .setSource(downloadConfig.getSource())
                    .setTimestamp(model.getTimestamp())
                    .setExtJson(AppUtils.mergeJsonObjects(buildAdParams(model), downloadConfig.getConfigJson(), json))
                    .setSendFlag(downloadConfig.getSendFlag())
                    .setType(eventType)
                    .setLogType(downloadConfig.getLogType())
                    .build());
        } catch (Exception e) {
            // Any failure while building, including a null model or config, is passed to
            // reportThrowable instead of reaching the caller, and the event is dropped.
            AppUtils.reportThrowable(e);
        }
    }

    /**
     * Maps StatRecord fields onto the event: its event id becomes the source type, its timestamp
     * the value, its session id the source and its local flag the log type; type is fixed at 2,
     * and no timestamp or send flag is set, unlike sendEventInternal.
     */
    private static void sendLog(String eventId, String tag, JSONObject json, StatRecord record) {
        try {
            dispatchDownloadEvent(new DownloadEvent.Builder()
                    .setEventId(AppUtils.firstNonEmpty(eventId, decode(975, 985, 8245))).setLabel(tag)
                    .setValid(record.getValid())
                    .setSourceType(record.getEventId())
                    .setEventName(record.getEventName())
                    .setValue(record.getTimestamp())
                    .setSource(record.getSessionId())
                    .setExtJson(AppUtils.mergeJsonObjects(buildCommonParams(record), json))
                    .setType(2)
                    .setLogType(record.getLocal())
                    .build());
        } catch (Exception e) {
            AppUtils.reportThrowable(e);
        }
    }

    /**
     * Uses a fixed decoded label with the record's log id as the event id.
     */
    public static void reportDeepLink(JSONObject json, @NonNull StatRecord record) {
        sendLog(record.getLogId(), decode(960, 975, 1498), json, record);
    }

    public static void reportGuideShown(JSONObject json, @NonNull StatRecord record) {
        // Runs before sendLog so whatever InstallGuideLimiter writes into json is part of the sent
        // payload.
        InstallGuideLimiter.applyServerFlag(json);
        sendLog(record.getLogId(), decode(985, 999, 4401), json, record);
    }

    /**
     * Starts from a copy of the model's extra JSON and adds the model id, model tag, SDK level,
     * ROM name, ROM info and a constant 1; putOpt skips a key whose value is null.
     */
    private static JSONObject buildAdParams(DownloadModel model) {
        JSONObject json = new JSONObject();
        // A failure part way leaves the keys written so far and still returns the object, so
        // events are never blocked by a bad field.
        try {
            AppUtils.mergeJson(model.getExtraJson(), json);
            json.putOpt(decode(0, 12, 8713), model.getModelId());
            json.putOpt(decode(12, 24, 3525), model.getModelTag());
            json.putOpt(decode(24, 35, 9941), Build.VERSION.SDK_INT);
            json.putOpt(decode(35, 43, 4966), RomDetector.getRomName());
            json.putOpt(decode(43, 54, 360), RomDetector.getRomInfo());
            // Constant 1, written the same way on every event built from a model.
            json.putOpt(decode(54, 66, 2254), 1);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * 其他通用属性
     */
    private static JSONObject buildCommonParams(StatRecord record) {
        // Mirror of buildAdParams for StatRecord events: the record's extra JSON, then channel,
        // category, SDK level, ROM name, ROM info and a constant 1, each from its own slice of
        // ENCODED.
        JSONObject json = new JSONObject();
        try {
            AppUtils.mergeJson(record.getExtraJson(), json);
            json.putOpt(decode(66, 78, 1245), record.getChannel());
            json.putOpt(decode(78, 90, 2488), record.getCategory());
            json.putOpt(decode(90, 101, 616), Build.VERSION.SDK_INT);
            json.putOpt(decode(101, 109, 6054), RomDetector.getRomName());
            json.putOpt(decode(109, 120, 5779), RomDetector.getRomInfo());
            json.putOpt(decode(120, 132, 2928), 1);
        } catch (Exception ignored) {

        }
        return json;
    }


    /**
     * eventType picks both the label and the payload: 1 uses the config's click URL, 2 the show
     * URL, 3 the finish URL, 4 the install URL and 5 the open URL, each with a decoded default;
     * any other value sends a null label and an empty payload.
     */
    public static void reportDownloadEvent(long downloadId, int eventType, DownloadInfo downloadInfo) {
        AdInfoManager.ModelHolder info = AdInfoManager.getInstance().getDownloadInfo(downloadId);
        // An unknown download id yields an invalid holder; the stack is reported and nothing is
        // sent.
        if (info.isInvalid()) {
            AppUtils.reportCurrentStack();
            return;
        }
        String downMode = null;
        JSONObject json = new JSONObject();
        switch (eventType) {
            case 1:
                downMode = AppUtils.firstNonEmpty(info.config.getClickUrl(), decode(545, 557, 5457));
                break;
            case 2:
                downMode = AppUtils.firstNonEmpty(info.config.getShowUrl(), decode(516, 527, 5406));
                try {
                    fillDownloadParams(downloadInfo, json);
                    StatRecord record = AdInfoManager.getInstance().getStatRecord(downloadInfo);
                    if (record != null) {
                        // Reported as 2 when the record has no error and 1 when it has, the same
                        // 1/2 encoding used by the other flags here.
                        json.put(decode(527, 545, 6277), !record.getHasError() ? 2 : 1);
                        ExtraInfoHelper.appendAdExtra(record, json);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                downMode = AppUtils.firstNonEmpty(info.config.getFinishUrl(), decode(214, 225, 6930));
                // Case 3 adds metrics only when a StatRecord exists; without one, just the label
                // and base params are sent.
                StatRecord record = AdInfoManager.getInstance().getStatRecord(downloadInfo);
                if (record != null) {
                    try {
                        fillDownloadParams(downloadInfo, json);

                        // Current time minus record.getDuration().
                        json.putOpt(decode(225, 241, 7680), System.currentTimeMillis() - record.getDuration());
                        json.putOpt(decode(241, 260, 3625), record.getEndTime());
                        json.putOpt(decode(260, 275, 8083), downloadInfo.getCurBytes());
                        json.putOpt(decode(275, 292, 4695), downloadInfo.getTotalBytes());
                        // Increments and saves before writing the count, so the payload holds the
                        // new value: a stored count of 2 is saved as 3 and reported as 3.
                        record.incrementSendCount();
                        AdInfoStore.getInstance().save(record);
                        json.put(decode(292, 309, 1118), record.getSendCount());
                        long totalLength = downloadInfo.getTotalBytes();
                        long current_length = downloadInfo.getCurBytes();
                        // Guards bad sizes: 50 of 200 bytes gives 0.25, while a negative current
                        // size or a total of 0 gives 0 instead of a negative or infinite ratio.
                        double rate = current_length < 0 || totalLength <= 0 ? 0 : ((double) current_length) / totalLength;
                        json.put(decode(309, 325, 1080), rate);
                        json.put(decode(325, 340, 3613), downloadInfo.getSavedSizeLong());
                        long now = System.currentTimeMillis();
                        long createTime = record.getCreateTime();
                        // Written only when set; a creation time of 0 omits the key instead of
                        // reporting the whole current time.
                        if (createTime > 0) {
                            json.put(decode(340, 364, 7657), now - createTime);
                        }
                        long reportTime = record.getReportTime();
                        // Same rule as createTime: a report time of 0 leaves the key out.
                        if (reportTime > 0) {
                            json.put(decode(364, 389, 4371), now - reportTime);
                        }
                        json.putOpt(decode(389, 400, 3218), record.getStatus());
                        json.putOpt(decode(400, 408, 2813), record.getUrl());
                        json.put(decode(408, 429, 4425), record.getAttempts());
                        // 1 when ActivityWatcher says the app is in the foreground, 2 otherwise.
                        json.put(decode(429, 450, 5617), !ActivityWatcher.isInForeground() ? 2 : 1);
                        json.put(decode(450, 466, 5932), downloadInfo.getSavedLongValue());
                        json.put(decode(466, 482, 4615), downloadInfo.getSavedTotal());
                        json.put(decode(482, 503, 1064), downloadInfo.getSavedOffset());
                        // Sum of the max bytes, the saved total and the saved offset, reported as
                        // one value.
                        json.put(decode(503, 516, 2117), downloadInfo.getMaxBytes() + downloadInfo.getSavedTotal() + downloadInfo.getSavedOffset());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                downMode = AppUtils.firstNonEmpty(info.config.getInstallUrl(), decode(200, 214, 610));
                fillDownloadParams(downloadInfo, json);
                break;
            case 5:
                try {
                    // Case 5 checks downloadInfo for null; other cases pass it on, and
                    // fillDownloadParams tolerates null.
                    if (downloadInfo != null) {
                        ExtraInfoHelper.appendDownloadExtra(json, downloadInfo.getDownloadId());
                        AdDownloadEventHandler.addStorageInfo(json, downloadInfo);
                    }
                } catch (Throwable ignored) {
                }
                downMode = AppUtils.firstNonEmpty(info.config.getOpenUrl(), decode(187, 200, 7401));
                break;
        }
        // Type 1 marks these download-status events; the other senders here use type 2.
        sendEventInternal(info.config.getLogTag(), downMode, json, info.model.getDownloadId(), 1, info.model, info.config);
    }


    /**
     * With no handler registered the event is dropped; ad events go to onEvent and all others to
     * onEventDeferred.
     */
    private static void dispatchDownloadEvent(DownloadEvent event) {
        if (DownloadGlobals.getAdEventHandler() == null) {
            return;
        }
        if (event.isAdEvent()) {
            DownloadGlobals.getAdEventHandler().onEvent(event);
        } else {
            DownloadGlobals.getAdEventHandler().onEventDeferred(event);
        }
    }

    /**
     * Writes a constant 0 with the exception's error code and retry count; a JSONException is
     * printed and the event is still sent with whatever keys were set.
     */
    public static void reportDownloadProgress(long downloadId, DownloadException retryInfo) {
        AdInfoManager.ModelHolder info = AdInfoManager.getInstance().getDownloadInfo(downloadId);
        JSONObject json = new JSONObject();
        try {
            json.putOpt(decode(557, 570, 9657), 0);
            json.putOpt(decode(570, 581, 2926), retryInfo.getErrorCode());
            json.putOpt(decode(581, 589, 8354), retryInfo.getRetryCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportWithCache(info.config.getLogTag(), decode(589, 604, 3053), json, info.model, info.config);
    }

    /**
     * Nothing is sent for an unknown id or when the config has logging disabled.
     */
    public static void reportStatus(long downloadId, int action) {
        AdInfoManager.ModelHolder info = AdInfoManager.getInstance().getDownloadInfo(downloadId);
        if (info.isInvalid()) {
            AppUtils.reportCurrentStack();
            return;
        }
        if (!info.config.isLogEnabled()) {
            return;
        }
        String tag;
        // Action 1 uses the config's show tag as event id; any other action uses the log tag.
        if (action == 1) {
            tag = info.config.getShowTag();
        } else {
            tag = info.config.getLogTag();
        }
        // The config's deep link URL, or a decoded default, becomes the label, and the action
        // itself goes into the payload.
        String eventTag = AppUtils.firstNonEmpty(info.config.getDeepLinkUrl(), decode(132, 137, 486));
        JSONObject json = new JSONObject();
        try {
            json.putOpt(decode(137, 147, 5117), action);
            // Foreground and Wi-Fi are both encoded as 1 for yes and 2 for no.
            json.putOpt(decode(147, 170, 7240), ActivityWatcher.isInForeground() ? 1 : 2);
            json.putOpt(decode(170, 187, 4466), DownloadUtils.isWifiConnected(DownloadGlobals.getContext()) ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportWithCache(tag, eventTag, json, info.model, info.config);
    }

    /**
     * Returns early, without sending, when downloadInfo is null, when no StatRecord matches (after
     * reporting the stack), or when the record's uploadDone flag is already set.
     */
    public static void reportDownloadFinish(DownloadInfo downloadInfo, DownloadException baseException) {
        if (downloadInfo == null) {
            return;
        }
        StatRecord record = AdInfoManager.getInstance().getStatRecord(downloadInfo);
        if (record == null) {
            AppUtils.reportCurrentStack();
            return;
        }
        if (record.uploadDone.get()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {

            fillDownloadParams(downloadInfo, json);

            // Adds download details on top of fillDownloadParams in the same JSON object.
            AdDownloadEventHandler.buildDownloadInfoJson(json, downloadInfo);
            // The exception's error code and retry count go into both the payload and the record,
            // so the saved record keeps the last failure.
            if (baseException != null) {
                json.putOpt(decode(663, 674, 404), baseException.getErrorCode());
                json.putOpt(decode(674, 682, 1580), baseException.getRetryCount());
                record.setStatus(baseException.getErrorCode());
                record.setRetryCount(baseException.getRetryCount());
            }
            // Attempts grow on each call that gets this far, and the payload holds the value after
            // the increment.
            record.incrementAttempts();
            json.put(decode(682, 703, 9926), record.getAttempts());

            // Written only for a positive total: 30 of 120 bytes gives 0.25; a total of 0 omits
            // the key.
            if (downloadInfo.getTotalBytes() > 0) {
                json.put(decode(703, 719, 6388), downloadInfo.getCurBytes() / (double) downloadInfo.getTotalBytes());
            }
            // 1 when reportDone is set, 2 otherwise.
            json.put(decode(719, 751, 4020), record.reportDone.get() ? 1 : 2);

            ExtraInfoHelper.appendAdExtra(record, json);
            json.put(decode(751, 769, 1996), !record.getHasError() ? 2 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends first and saves after, so the record is persisted with the new attempts and status
        // even if building the event fails.
        sendLog(record.getLogId(), decode(769, 784, 1392), json, record);
        AdInfoStore.getInstance().save(record);
    }

    /**
     * Skips unknown ids and models with no package name; isOpen picks one of two decoded labels,
     * and isClick goes into the payload as given.
     */
    public static void reportSwitch(long downloadId, boolean isOpen, int isClick) {
        AdInfoManager.ModelHolder info = AdInfoManager.getInstance().getDownloadInfo(downloadId);
        if (info.isInvalid()) {
            AppUtils.reportCurrentStack();
            return;
        }
        if (info.model.getPackageName() == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt(decode(604, 614, 9304), isClick);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String eventTag;
        if (isOpen) {
            eventTag = decode(614, 639, 1446);
        } else {
            eventTag = decode(639, 663, 6940);
        }
        reportWithCache(info.config.getLogTag(), eventTag, json, info.model, info.config);
    }

    /**
     * Same as reportWithExtra with a ModelHolder, but the caller gives the model and config
     * directly.
     */
    public static void reportAdCache(String label, @NonNull DownloadModel model, @NonNull DownloadConfig config) {
        reportWithCache(config.getLogTag(), label, model.getExtraJson(), model, config);
    }

    /**
     * Shared by the senders above to add download and environment fields to json in place.
     */
    public static void fillDownloadParams(DownloadInfo downloadInfo, JSONObject json) {
        try {
            // A null downloadInfo skips all download fields; only the foreground, Wi-Fi and
            // network flags are written.
            if (downloadInfo != null) {
                json.putOpt(decode(784, 795, 8177), downloadInfo.getTotalBytes());
                json.putOpt(decode(795, 804, 6156), downloadInfo.getCurBytes());
                json.putOpt(decode(804, 815, 4799), downloadInfo.getChunkCount());
                json.putOpt(decode(815, 823, 2292), downloadInfo.getTitle());
                json.putOpt(decode(823, 838, 299), downloadInfo.getExecutorGroup());
                json.putOpt(decode(838, 847, 9645), downloadInfo.getTempName());
                // The record found by download id adds its duration and end time when it exists.
                StatRecord record = AdInfoManager.getInstance().getRecordById(downloadInfo.getDownloadId());
                if (record != null) {
                    json.putOpt(decode(847, 866, 7186), record.getDuration());
                    json.putOpt(decode(866, 885, 1837), record.getEndTime());
                }
            }
            // Foreground and Wi-Fi use 1 for yes and 2 for no, while the network flag is 1 when
            // connected and 2 when not.
            json.putOpt(decode(885, 908, 7289), ActivityWatcher.isInForeground() ? 1 : 2);
            json.putOpt(decode(908, 925, 1460), DownloadUtils.isWifiConnected(DownloadGlobals.getContext()) ? 1 : 2);
            json.putOpt(decode(925, 940, 9552), !DownloadUtils.isNetworkConnected(DownloadGlobals.getContext()) ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // XOR-decodes the slice [start, end) of ENCODED with the given key.
    private static String decode(int start, int end, int key) {
        // The result has end - start characters, so decode(132, 137, 486) yields a 5-character
        // string from ENCODED[132] to ENCODED[136]; indices past the table throw
        // ArrayIndexOutOfBoundsException, and end below start throws NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // The char cast keeps only the low 16 bits of the XOR result.
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
