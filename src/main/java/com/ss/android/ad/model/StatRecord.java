/*
 * Holds one download event's data, copied at construction from a DownloadModel, DownloadConfig and
 * DownloadExtra, or rebuilt from a JSONObject by fromJson. toJson writes the persisted fields back
 * out, and buildRequest, buildEvent and buildLog package subsets of them into request objects.
 * Every JSON key is produced at call time by decode from slices of the ENCODED table; reads and
 * writes use separate slices and keys. Many download-oriented accessors share fields with the
 * event accessors (category is also the package name, deepLink the open url, extra the pending
 * label), so writing through one name changes the others and the serialized value. Two state
 * fields move forward only: stage goes from 1 to 2, and endState is raised to 3 or set to 4.
 */
package com.ss.android.ad.model;

import android.text.TextUtils;

import com.ss.android.ad.api.request.BatchRequest;
import com.ss.android.ad.api.request.Event;
import com.ss.android.ad.api.request.LogConfig;
import com.ss.android.download.api.link.DeepLink;
import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.download.api.util.JsonUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Record of a download event that can be written to and restored from JSON.
 */
public final class StatRecord {

    private long eventId;

    private long timestamp;

    private String eventName;

    /**
     * Starts at 1, and advance (also reached through markDownloadFinished) sets it to 2. fromJson
     * overwrites it with the stored int, which is 0 when the key is absent because optInt defaults
     * to 0.
     */
    private int stage = 1;

    private String category;

    /**
     * The true default survives only on the private constructor's path. The public constructor
     * copies the model's isValid, and fromJson reads it with optBoolean, which yields false when
     * the key is missing.
     */
    private boolean valid = true;

    private long createTime;

    private JSONObject extraJson;

    private int versionCode;

    private String versionName;

    private int index;

    private boolean local;

    /**
     * Stays 0 until updateState raises it to 3 or markEnded sets it to 4. updateState never lowers
     * it, so once it is 4 it stays 4 unless markEnded's path changes.
     */
    private int endState;

    private String logId;

    private String sessionId;

    private String channel;

    private boolean fromCache = false;

    /**
     * Atomic and public, so any thread may flip it without taking the object lock. toJson writes
     * its current value, fromJson sets it, and isKept reads it.
     */
    public final AtomicBoolean uploadDone = new AtomicBoolean(false);

    /**
     * Handled like uploadDone: toJson snapshots it with get() and fromJson restores it with set().
     */
    public final AtomicBoolean reportDone = new AtomicBoolean(false);

    private int status;

    private String url;

    private String deepLink;

    private int batchSize;

    private int batchLimit;

    private int networkType;

    private String screen;

    /**
     * Changed only by incrementAttempts, under the lock on this. fromJson passes an explicit
     * default of 0 when the key is absent.
     */
    private int attempts = 0;

    /**
     * A value of 0 means unset: both getReportTime and toJson substitute createTime in that case.
     */
    private long reportTime;

    private int sendCount = 0;

    private long lastSentTime;

    private long expireTime;

    private int retryCount;

    private boolean hasError = false;

    private String sourceUrl;

    private boolean debug = false;

    private String extra;

    private long duration;

    private long endTime;

    /**
     * -1 marks that no open time has been recorded. getLastActionTime treats any value of 0 or
     * less as unset. The field is neither written by toJson nor read by fromJson, so a restored
     * record starts at -1 again.
     */
    private long readTime = -1;

    private boolean uploaded;

    /**
     * Set only through setEnabled and read by shouldTrackClick. It is not part of the JSON form,
     * so a record rebuilt by fromJson reports false.
     */
    private boolean enabled;

    private String eventSource;

    /**
     * Source table for every JSON key. decode turns a contiguous slice of it into a string.
     * fromJson reads slices from the front of the table, and toJson reads slices from index 533
     * onward, each slice with its own key.
     */
    private static short[] ENCODED = { 3514, 3486, 3507, 2743, 2719, 2722, 2734, 2700, 2747, 2742, 2735, 2751, 9430, 9463, 9428
            , 9436, 9470, 9411, 9423, 9417, 9434, 9075, 9050, 9073, 9065, 9072, 9074, 9073, 9087, 9082, 9037, 9066, 9087
            , 9066, 9067, 9069, 5814, 5771, 5818, 5816, 5808, 5818, 5820, 5822, 5781, 5818, 5814, 5822, 2978, 2950, 3004
            , 2958, 2987, 9982, 9927, 9978, 9982, 9974, 9920, 9959, 9970, 9982, 9955, 6572, 6551, 6564, 6579, 6578, 6568
            , 6574, 6575, 6530, 6574, 6565, 6564, 8334, 8373, 8326, 8337, 8336, 8330, 8332, 8333, 8365, 8322, 8334, 8326
            , 4688, 4729, 4690, 4682, 4691, 4689, 4690, 4700, 4697, 4724, 4697, 7430, 7458, 7448, 7485, 7512, 7470, 7453
            , 7438, 7429, 7455, 1408, 1470, 1422, 1416, 1411, 1416, 4323, 4299, 4344, 4331, 4320, 4346, 4314, 4335, 4329
            , 9175, 9215, 9164, 9183, 9172, 9166, 9192, 9183, 9180, 9183, 9160, 1209, 1168, 1211, 1187, 1210, 1208, 1211
            , 1205, 1200, 1153, 1190, 1208, 4702, 4726, 4701, 4690, 4689, 4703, 4694, 4721, 4690, 4688, 4696, 4727, 4698
            , 4690, 4703, 4700, 4692, 2683, 2674, 2656, 2624, 2678, 2685, 2679, 2650, 2685, 2656, 2663, 2674, 2687, 2687
            , 2645, 2682, 2685, 2682, 2656, 2683, 5374, 5367, 5349, 5317, 5363, 5368, 5362, 5330, 5369, 5345, 5368, 5370
            , 5369, 5367, 5362, 5328, 5367, 5375, 5370, 5363, 5362, 5328, 5375, 5368, 5367, 5370, 5370, 5359, 1050, 1083
            , 1046, 1028, 1027, 1073, 1046, 1054, 1051, 1042, 1043, 1074, 1029, 1029, 1076, 1048, 1043, 1042, 1856, 1889
            , 1868, 1886, 1881, 1899, 1868, 1860, 1857, 1864, 1865, 1896, 1887, 1887, 1888, 1886, 1866, 690, 656, 687
            , 698, 689, 650, 685, 691, 5172, 5141, 5168, 5175, 5170, 5140, 5174, 5181, 5180, 9833, 9792, 9835, 9843
            , 9834, 9832, 9835, 9829, 9824, 9801, 9835, 9824, 9825, 8549, 8517, 8551, 8556, 8557, 8548, 8540, 8561, 8568
            , 8557, 1259, 1223, 1270, 1270, 1224, 1255, 1259, 1251, 6625, 6600, 6627, 6651, 6626, 6624, 6627, 6637, 6632
            , 6602, 6637, 6629, 6624, 6633, 6632, 6616, 6629, 6625, 6633, 6655, 2721, 2718, 2729, 2735, 2729, 2722, 2744
            , 2696, 2723, 2747, 2722, 2720, 2723, 2733, 2728, 2718, 2729, 2751, 2745, 2721, 2729, 2712, 2725, 2721, 2729
            , 7613, 7571, 7612, 7609, 7603, 7611, 7552, 7601, 7589, 7587, 7605, 7556, 7609, 7613, 7605, 7587, 5710, 5737
            , 5718, 5710, 5715, 5738, 5709, 5712, 5719, 5698, 5711, 5711, 5751, 5706, 5710, 5702, 3455, 3409, 3443, 3452
            , 3441, 3447, 3454, 3419, 3452, 3425, 3430, 3443, 3454, 3454, 3398, 3451, 3455, 3447, 957, 924, 945, 931, 932
            , 918, 945, 953, 956, 949, 948, 898, 949, 931, 933, 957, 949, 915, 959, 933, 958, 932, 2721, 2730, 2738
            , 2731, 2729, 2730, 2724, 2721, 2691, 2732, 2731, 2732, 2742, 2733, 2711, 2720, 2724, 2742, 2730, 2731, 9331
            , 9340, 9337, 9331, 9339, 9300, 9343, 9319, 9342, 9340, 9343, 9329, 9332, 9283, 9337, 9322, 9333, 7397, 7402
            , 7407, 7397, 7405, 7362, 7401, 7409, 7400, 7402, 7401, 7399, 7394, 7378, 7407, 7403, 7395, 5538, 5506, 5542
            , 5538, 5546, 5531, 5558, 5567, 5546, 7901, 7929, 7875, 7909, 7872, 7892, 7889, 7876, 7893, 7924, 7903, 7879
            , 7902, 7900, 7903, 7889, 7892, 2005, 2039, 1994, 2001, 2015, 2001, 2006, 2037, 2001, 2005, 2013, 2028, 1985
            , 1992, 2013, 9837, 9801, 9843, 9808, 9825, 9844, 9827, 9832, 9793, 9840, 9840, 9836, 9849, 9800, 9825, 9838
            , 9828, 9836, 9829, 9828, 2530, 2506, 2551, 2555, 2557, 2542, 2556, 6020, 6048, 6029, 1190, 1166, 1203, 1215
            , 1181, 1194, 1191, 1214, 1198, 9955, 9922, 9953, 9961, 9931, 9974, 9978, 9980, 9967, 9271, 9246, 9269, 9261
            , 9268, 9270, 9269, 9275, 9278, 9225, 9262, 9275, 9262, 9263, 9257, 6376, 6357, 6372, 6374, 6382, 6372, 6370
            , 6368, 6347, 6372, 6376, 6368, 6358, 6386, 6344, 6394, 6367, 9577, 9552, 9581, 9577, 9569, 9559, 9584, 9573
            , 9577, 9588, 3368, 3328, 3389, 3377, 3383, 3364, 3382, 4502, 4525, 4510, 4489, 4488, 4498, 4500, 4501, 4536
            , 4500, 4511, 4510, 4579, 4568, 4587, 4604, 4605, 4583, 4577, 4576, 4544, 4591, 4579, 4587, 2711, 2750, 2709
            , 2701, 2708, 2710, 2709, 2715, 2718, 2739, 2718, 9371, 9407, 9349, 9376, 9413, 9395, 9344, 9363, 9368, 9346
            , 6314, 6292, 6308, 6306, 6313, 6306, 5268, 5308, 5263, 5276, 5271, 5261, 5293, 5272, 5278, 1940, 1980, 1935
            , 1948, 1943, 1933, 1963, 1948, 1951, 1948, 1931, 6271, 6230, 6269, 6245, 6268, 6270, 6269, 6259, 6262, 6215
            , 6240, 6270, 9166, 9190, 9165, 9154, 9153, 9167, 9158, 9185, 9154, 9152, 9160, 9191, 9162, 9154, 9167, 9164
            , 9156, 8173, 8164, 8182, 8150, 8160, 8171, 8161, 8140, 8171, 8182, 8177, 8164, 8169, 8169, 8131, 8172, 8171
            , 8172, 8182, 8173, 7655, 7662, 7676, 7644, 7658, 7649, 7659, 7627, 7648, 7672, 7649, 7651, 7648, 7662, 7659
            , 7625, 7662, 7654, 7651, 7658, 7659, 7625, 7654, 7649, 7662, 7651, 7651, 7670, 6615, 6646, 6619, 6601, 6606
            , 6652, 6619, 6611, 6614, 6623, 6622, 6655, 6600, 6600, 6649, 6613, 6622, 6623, 1662, 1631, 1650, 1632, 1639
            , 1621, 1650, 1658, 1663, 1654, 1655, 1622, 1633, 1633, 1630, 1632, 1652, 2526, 2556, 2499, 2518, 2525, 2534
            , 2497, 2527, 9493, 9524, 9489, 9494, 9491, 9525, 9495, 9500, 9501, 6299, 6322, 6297, 6273, 6296, 6298, 6297
            , 6295, 6290, 6331, 6297, 6290, 6291, 8764, 8732, 8766, 8757, 8756, 8765, 8709, 8744, 8737, 8756, 6372, 6344
            , 6393, 6393, 6343, 6376, 6372, 6380, 7305, 7328, 7307, 7315, 7306, 7304, 7307, 7301, 7296, 7330, 7301, 7309
            , 7304, 7297, 7296, 7344, 7309, 7305, 7297, 7319, 268, 307, 260, 258, 260, 271, 277, 293, 270, 278, 271, 269
            , 270, 256, 261, 307, 260, 274, 276, 268, 260, 309, 264, 268, 260, 7859, 7837, 7858, 7863, 7869, 7861, 7822
            , 7871, 7851, 7853, 7867, 7818, 7863, 7859, 7867, 7853, 3258, 3229, 3234, 3258, 3239, 3230, 3257, 3236, 3235
            , 3254, 3259, 3259, 3203, 3262, 3258, 3250, 5802, 5764, 5798, 5801, 5796, 5794, 5803, 5774, 5801, 5812, 5811
            , 5798, 5803, 5803, 5779, 5806, 5802, 5794, 2067, 2098, 2079, 2061, 2058, 2104, 2079, 2071, 2066, 2075, 2074
            , 2092, 2075, 2061, 2059, 2067, 2075, 2109, 2065, 2059, 2064, 2058, 1488, 1524, 1486, 1512, 1485, 1497, 1500
            , 1481, 1496, 1529, 1490, 1482, 1491, 1489, 1490, 1500, 1497, 5828, 5862, 5851, 5824, 5838, 5824, 5831, 5860
            , 5824, 5828, 5836, 5885, 5840, 5849, 5836, 1105, 1141, 1103, 1132, 1117, 1096, 1119, 1108, 1149, 1100, 1100
            , 1104, 1093, 1140, 1117, 1106, 1112, 1104, 1113, 1112, 4531, 4536, 4512, 4537, 4539, 4536, 4534, 4531, 4497
            , 4542, 4537, 4542, 4516, 4543, 4485, 4530, 4534, 4516, 4536, 4537, 9124, 9131, 9134, 9124, 9132, 9091, 9128
            , 9136, 9129, 9131, 9128, 9126, 9123, 9107, 9134, 9130, 9122, 9536, 9551, 9546, 9536, 9544, 9575, 9548, 9556
            , 9549, 9551, 9548, 9538, 9543, 9584, 9546, 9561, 9542, 8777, 8809, 8781, 8777, 8769, 8816, 8797, 8788
            , 8769 };

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getEndState() {
        return endState;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Sets endState to 4 directly, whatever it held before. A later updateState leaves it at 4,
     * because 4 is not below 3.
     */
    public void markEnded() {
        this.endState = 4;
    }

    public long getEventId() {
        return eventId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStage() {
        return stage;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getEventName() {
        return eventName;
    }

    public String getCategory() {
        return category;
    }

    public String getChannel() {
        return channel;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    /**
     * Moves stage to 2 unconditionally, and a repeated call has no further effect. Nothing shown
     * moves it back to 1.
     */
    public void advance() {
        this.stage = 2;
    }

    public boolean getValid() {
        return valid;
    }

    public String getExtra() {
        return  extra;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Calls methods on all three arguments without null checks, so a null model, config or extra
     * throws NullPointerException before the record is complete.
     */
    public StatRecord(DownloadModel downloadModel, DownloadConfig downloadConfig, DownloadExtra downloadExtra, int
            index) {
        eventId = downloadModel.getEventId();
        timestamp = downloadModel.getTimestamp();
        eventName = downloadModel.getEventName();
        category = downloadModel.getCategory();
        extraJson = downloadModel.getExtraJson();
        valid = downloadModel.isValid();
        versionCode = downloadModel.getVersionCode();
        versionName = downloadModel.getVersionName();
        channel = downloadModel.getChannel();
        // When the model has no deep link, deepLink stays null and buildEvent later skips
        // setDeepLink.
        if (downloadModel.getDeepLink() != null) {
            deepLink = downloadModel.getDeepLink().getOpenUrl();
        }
        networkType = downloadModel.getNetworkType();
        screen = downloadModel.getScreen();
        eventSource = downloadModel.getEventSource();

        logId = downloadConfig.getLogId();
        sessionId = downloadConfig.getSessionId();
        local = downloadConfig.isLocal();

        fromCache = downloadExtra.isFromCache();
        batchSize = downloadExtra.getBatchSize();
        batchLimit = downloadExtra.getBatchLimit();
        this.index = index;
        // createTime comes from the wall clock. reportTime copies it, so a fresh record reports
        // its creation time until setReportTime changes it.
        createTime = System.currentTimeMillis();

        reportTime = createTime;
        // sourceUrl and eventSource both come from getEventSource, so they start out equal and
        // diverge only after one is changed.
        sourceUrl = downloadModel.getEventSource();
        debug = downloadModel.isDebug();
    }

    public StatRecord(DownloadModel downloadModel, DownloadConfig downloadConfig, DownloadExtra extra) {
        // Delegates with index 0, so getIndex and getDownloadId return 0 until setIndex or
        // setDownloadId is called.
        this(downloadModel, downloadConfig, extra, 0);
    }

    /**
     * Used only by fromJson. Fields start at their declared defaults (stage 1, valid true,
     * readTime -1, counters 0) until the JSON values overwrite them.
     */
    private StatRecord() {
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // All puts share one try block. An exception stops the remaining puts, is printed, and the
        // partly filled object is still returned.
        try {
            // A String field that is null, such as deepLink on a record built without one, is
            // passed to put as null. Android's JSONObject then removes the mapping, so that key is
            // absent from the output.
            jsonObject.put(decode(533, 536, 6121), eventId);
            jsonObject.put(decode(536, 545, 1227), timestamp);
            jsonObject.put(decode(545, 554, 9870), eventName);
            jsonObject.put(decode(554, 569, 9306), stage);
            jsonObject.put(decode(569, 581, 6277), category);
            jsonObject.put(decode(581, 586, 6331), valid);
            jsonObject.put(decode(586, 596, 9476), createTime);
            jsonObject.put(decode(596, 603, 3397), extraJson);
            jsonObject.put(decode(603, 615, 4603), versionCode);
            jsonObject.put(decode(615, 627, 4494), versionName);
            jsonObject.put(decode(627, 638, 2810), index);
            jsonObject.put(decode(638, 648, 9462), local);
            jsonObject.put(decode(648, 654, 6343), endState);
            jsonObject.put(decode(654, 663, 5369), logId);
            jsonObject.put(decode(663, 674, 2041), sessionId);
            jsonObject.put(decode(674, 686, 6162), channel);
            jsonObject.put(decode(686, 703, 9123), fromCache);
            jsonObject.put(decode(703, 723, 8069), uploadDone.get());
            jsonObject.put(decode(723, 751, 7567), reportDone.get());

            jsonObject.put(decode(751, 769, 6586), status);
            jsonObject.put(decode(769, 786, 1555), url);
            jsonObject.put(decode(786, 794, 2483), deepLink);
            jsonObject.put(decode(794, 803, 9592), batchSize);
            jsonObject.put(decode(803, 816, 6390), batchLimit);
            jsonObject.put(decode(816, 826, 8785), networkType);
            jsonObject.put(decode(826, 834, 6281), screen);
            jsonObject.put(decode(834, 854, 7396), attempts);
            // Falls back exactly as getReportTime does. For example, reportTime 0 with createTime
            // 1700 writes 1700, so the stored value is never the unset marker unless createTime is
            // also 0.
            jsonObject.put(decode(854, 879, 353), (reportTime == 0 ? createTime: reportTime));
            jsonObject.put(decode(879, 895, 7902), sendCount);
            jsonObject.put(decode(895, 911, 3287), lastSentTime);
            jsonObject.put(decode(911, 929, 5831), expireTime);
            jsonObject.put(decode(929, 951, 2174), retryCount);
            jsonObject.put(decode(951, 968, 1469), hasError);
            jsonObject.put(decode(968, 983, 5801), sourceUrl);
            jsonObject.put(decode(983, 1003, 1084), debug);
            jsonObject.put(decode(1003, 1023, 4567), extra);
            jsonObject.put(decode(1023, 1040, 9159), duration);
            jsonObject.put(decode(1040, 1057, 9507), endTime);
            jsonObject.put(decode(1057, 1066, 8740), eventSource);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonObject;
    }

    /**
     * Starts from the private constructor and fills each field by its key. optString returns an
     * empty string for a missing key, so absent string fields come back as "" rather than null.
     */
    public static StatRecord fromJson(JSONObject jObject) {
        StatRecord record = new StatRecord();
        try {
            record.eventId = JsonUtils.optLong(jObject, decode(0, 3, 3543));
            record.timestamp = JsonUtils.optLong(jObject, decode(3, 12, 2778));
            record.eventName = jObject.optString(decode(12, 21, 9403));
            record.stage = jObject.optInt(decode(21, 36, 8990));
            record.category = jObject.optString(decode(36, 48, 5851));
            record.valid = jObject.optBoolean(decode(48, 53, 3023));
            // Goes through setCreateTime, so a missing, zero or negative stored value leaves
            // createTime at 0.
            long createTime = JsonUtils.optLong(jObject, decode(53, 63, 9875));
            record.setCreateTime(createTime);
            record.versionCode = jObject.optInt(decode(63, 75, 6593));
            record.versionName = jObject.optString(decode(75, 87, 8419));
            record.index = jObject.optInt(decode(87, 98, 4669));
            record.local = jObject.optBoolean(decode(98, 108, 7531));
            record.endState = jObject.optInt(decode(108, 114, 1517));
            record.logId = jObject.optString(decode(114, 123, 4238));
            record.sessionId = jObject.optString(decode(123, 134, 9146));
            record.channel = jObject.optString(decode(134, 146, 1236));
            record.fromCache = jObject.optBoolean(decode(146, 163, 4659));
            record.uploadDone.set(jObject.optBoolean(decode(163, 183, 2579)));
            record.reportDone.set(jObject.optBoolean(decode(183, 211, 5270)));
            record.status = jObject.optInt(decode(211, 229, 1143));
            record.url = jObject.optString(decode(229, 246, 1837));
            record.deepLink = jObject.optString(decode(246, 254, 735));
            record.batchSize = jObject.optInt(decode(254, 263, 5209));
            record.batchLimit = jObject.optInt(decode(263, 276, 9732));
            record.networkType = jObject.optInt(decode(276, 286, 8456));
            record.screen = jObject.optString(decode(286, 294, 1158));
            record.attempts = jObject.optInt(decode(294, 314, 6540), 0);
            record.reportTime = JsonUtils.optLong(jObject, decode(314, 339, 2764));
            record.sendCount = jObject.optInt(decode(339, 355, 7632));
            record.lastSentTime = JsonUtils.optLong(jObject, decode(355, 371, 5667));
            record.expireTime = JsonUtils.optLong(jObject, decode(371, 389, 3346));
            record.retryCount = jObject.optInt(decode(389, 411, 976));
            record.extra = jObject.optString(decode(411, 431, 2757));
            record.endTime = jObject.optLong(decode(431, 448, 9232));
            record.duration = jObject.optLong(decode(448, 465, 7302));
            record.eventSource = jObject.optString(decode(465, 474, 5583));
            record.hasError = jObject.optBoolean(decode(474, 491, 7856));
            record.sourceUrl = jObject.optString(decode(491, 506, 1976));
            record.debug = jObject.optBoolean(decode(506, 526, 9728));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read in its own try block, so a failure here cannot undo the fields already read.
        // optJSONObject yields null when the key is missing or its value is not an object, which
        // leaves extraJson null.
        try {
            JSONObject localObject = jObject.optJSONObject(decode(526, 533, 2447));
            record.extraJson = localObject;
        } catch (Exception e) {
            record.extraJson = null;
        }

        // Fields outside the JSON form keep their defaults on the returned record: readTime is -1,
        // persisted, enabled and uploaded are false, and the transient download fields are zero or
        // false.
        return record;
    }

    /**
     * Carries only fromCache, batchSize and batchLimit. All other state is left out of the batch
     * request.
     */
    public final BatchRequest buildRequest() {
        final BatchRequest.Builder builder = new BatchRequest.Builder();
        return builder.setFromCache(fromCache).setBatchSize(batchSize).setBatchLimit(batchLimit).build();
    }

    /**
     * Copies the event-describing fields only. logId, sessionId and local go through buildLog
     * instead.
     */
    public final Event buildEvent() {
        final Event.Builder builder = new Event.Builder()
                .setEventId(eventId)
                .setTimestamp(timestamp)
                .setEventName(eventName)
                .setCategory(category)
                .setExtraJson(extraJson)
                .setValid(valid)
                .setVersionCode(versionCode)
                .setVersionName(versionName)
                .setChannel(channel)
                .setNetworkType(networkType)
                .setEventSource(eventSource)
                .setScreen(screen);
        // TextUtils.isEmpty is true for both null and "". This covers a record constructed without
        // a deep link and a restored record whose key was missing, and in both cases no DeepLink
        // is attached.
        if (!TextUtils.isEmpty(deepLink)) {
            builder.setDeepLink(new DeepLink(deepLink));
        }
        return builder.build();
    }

    /**
     * Builds a new LogConfig on every call from logId, sessionId and local, so later setter
     * changes show up in the next call.
     */
    public final LogConfig buildLog() {
        return new LogConfig.Builder()
                .setLogId(logId)
                .setSessionId(sessionId)
                .setLocal(local)
                .build();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Writes a transient field that neither toJson nor fromJson touches, so it is lost on a round
     * trip through JSON.
     */
    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Overwrites timestamp with the fixed value 3. getTimestamp, toJson and buildEvent then all
     * see 3.
     */
    public void resetTimestamp() {
        timestamp = 3;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    private transient boolean persisted;

    public boolean getPersisted() {
        return persisted;
    }

    /**
     * Ignores values of 0 or less. For example, setCreateTime(0) keeps the old createTime, while
     * setCreateTime(5) stores 5.
     */
    public void setCreateTime(long time) {
        if (time > 0) {
            createTime = time;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAttempts() {
        return attempts;
    }

    public void incrementAttempts() {
        // The lock on this keeps concurrent increments from losing updates. getAttempts reads the
        // field without the lock.
        synchronized (this) {
            attempts++;
        }
    }

    public long getReportTime() {
        // Example: with reportTime 0 and createTime 1200 it returns 1200, and once
        // setReportTime(1500) is called it returns 1500.
        return reportTime == 0 ? createTime : reportTime;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void incrementSendCount() {
        // Same locking as incrementAttempts, on the same monitor, so the two counters never update
        // at the same moment.
        synchronized (this) {
            sendCount++;
        }
    }

    public long getLastSentTime() {
        return lastSentTime;
    }

    public void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean getHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getScreen() {
        return screen;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getIndex() {
        return index;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getLogId() {
        return logId;
    }

    public boolean getLocal() {
        return local;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getReadTime() {
        return readTime;
    }

    // Download-side state of the record. These fields are not written by toJson.
    private transient long availableSpace;
    private transient long checkStartTime;
    private transient long startTime;
    private transient long startBytes;
    private transient boolean appInstalled;
    private transient boolean polling;

    /** The ad id the record is kept under. */
    public long getId() {
        // Returns eventId, the same value that getEventId returns.
        return eventId;
    }

    public int getDownloadId() {
        // Aliases index, so setDownloadId and setIndex write the same field that toJson stores.
        return index;
    }

    public void setDownloadId(int downloadId) {
        this.index = downloadId;
    }

    public String getPackageName() {
        // Aliases category, so setPackageName also changes getCategory and the category sent by
        // buildEvent.
        return category;
    }

    public void setPackageName(String packageName) {
        this.category = packageName;
    }

    public String getOpenUrl() {
        // Aliases deepLink. setOpenUrl with an empty string makes buildEvent skip the DeepLink.
        return deepLink;
    }

    public void setOpenUrl(String openUrl) {
        this.deepLink = openUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The key of the record's download controller: the model's tag. */
    public String getControllerKey() {
        // Returns channel, the value copied from the model and sent as the event channel.
        return channel;
    }

    public String getEventTag() {
        // Returns logId, the same value as getPrimaryTag and getLogId.
        return logId;
    }

    public String getPrimaryTag() {
        return logId;
    }

    public String getSecondaryTag() {
        // Returns sessionId, the same value that buildLog sends.
        return sessionId;
    }

    public String getDownloadScene() {
        return screen;
    }

    public String getClickExtra() {
        return extra;
    }

    public String getDownloadExtra() {
        // Builds a new string from extraJson on each call, and returns null when no extra object
        // is held.
        return extraJson == null ? null : extraJson.toString();
    }

    /** 1 while the download runs, 2 once it has finished. */
    public int getModelState() {
        return stage;
    }

    public void markDownloadFinished() {
        advance();
    }

    public void setDownloadFinishTime(long time) {
        setEndTime(time);
    }

    /** 3 once the app was opened after install, 4 once the record has ended. */
    public int getState() {
        return endState;
    }

    public void updateState() {
        // Only raises the value. For example, 0 becomes 3, 3 stays 3, and 4 (after markEnded)
        // stays 4.
        if (endState < 3) {
            endState = 3;
        }
    }

    public void markOpened() {
        updateState();
    }

    public void markDeepLinkOpened() {
        updateState();
        // Raises endState as markOpened does, then records the current wall-clock time as
        // readTime, so getLastActionTime returns that time from then on.
        setReadTime(System.currentTimeMillis());
    }

    public void setOpenTime(long time) {
        setReadTime(time);
    }

    public String getPendingLabel() {
        // Shares extra with getClickExtra and the serialized extra key, so setPendingLabel
        // replaces the click extra as well.
        return extra;
    }

    public void setPendingLabel(String label) {
        this.extra = label;
    }

    public long getUpdateTime() {
        // Same result as getReportTime, including the fallback to createTime when reportTime is 0.
        return getReportTime();
    }

    public long getLastActionTime() {
        // Prefers readTime when positive. For example, readTime -1 with endTime 500 gives 500,
        // while readTime 900 gives 900 whatever endTime holds.
        return readTime > 0 ? readTime : endTime;
    }

    public boolean shouldTrackClick() {
        return enabled;
    }

    public boolean isKept() {
        // Reads the same uploadDone flag that toJson writes, so a restored record keeps its value.
        return uploadDone.get();
    }

    public int getInstallType() {
        // Returns endState, the same value as getState.
        return endState;
    }

    public int getOpenMode() {
        // Returns status, the same field set by setStatus and stored by toJson.
        return status;
    }

    public void setAppInstalled(boolean installed) {
        this.appInstalled = installed;
    }

    public boolean isAppInstalled() {
        return appInstalled;
    }

    public void setPolling(boolean polling) {
        this.polling = polling;
    }

    public long getAvailableSpace() {
        return availableSpace;
    }

    public void setAvailableSpace(long availableSpace) {
        this.availableSpace = availableSpace;
    }

    public void setCheckStartTime(long time) {
        this.checkStartTime = time;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void setStartBytes(long bytes) {
        this.startBytes = bytes;
    }

    /** The controller settings the record was made with, as a config object. */
    public LogConfig buildController() {
        // Delegates to buildLog, so each call returns a new LogConfig built from the current field
        // values.
        return buildLog();
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key.
    private static String decode(int start, int end, int key) {
        // The result length is end - start. If end is less than start, the allocation throws
        // NegativeArraySizeException, and a slice past the table's end throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            // Each table entry is XORed with the key and narrowed to a char. For example, a slice
            // of three entries yields a three-character string, one character per entry.
            chars[i] = (char)(ENCODED[start + i] ^ key);
        }

        return new String(chars);
    }
}
