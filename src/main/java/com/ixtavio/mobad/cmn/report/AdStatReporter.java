/*
 * Turns ad events into flat string-to-string maps and sends each one as a single JSON payload
 * through StatisticProvider. Most entry points fall into two groups. The first group takes a
 * position id; it runs only when SwitchCache.isEnabled(context, posId) is true and sends with a
 * null channel. The second group takes AdItemData and MaterialData; it runs only when both are
 * non-null and sends on the material's stat channel. reportActivating and reportAdWithSource
 * follow neither rule. Each task decodes its strings from its own masked table, while
 * buildBaseParams and sendReport read the outer table.
 */
package com.ixtavio.mobad.cmn.report;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.base.IdentifyProvider;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.stats.StHelper;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.util.SwitchCache;
import com.ixtavio.mobad.provider.statistic.StatisticProvider;
import com.ixtavio.mobad.provider.statistic.StatisticModelIdentify;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds and sends ad statistics reports. Each public entry point schedules a Runnable on
 * SharedPools, and that Runnable does the work in a fixed order. It starts a fresh map from
 * buildBaseParams, adds the fields for its report kind, merges any caller entries, logs the map
 * and passes it to sendReport(Context, String, Map). Every key and fixed value is stored XOR-masked and
 * decoded at run time, so a field can only be located through its start, end and key triple.
 */
public final class AdStatReporter {
    /**
     * Masked characters for this class's own decodeString calls. Indices 0 to 24 hold the five
     * base-parameter keys. Indices 24 to 47 hold the two strings logged when a(Context, String,
     * String, int) rejects its input, and 47 to 80 the tag and message logged when sendReport fails.
     * Inserting or removing an entry shifts every later range, so the table and every triple that
     * reads it must change together.
     */
    private static short[] keyTable = {9127, 9142, 9142, 9103, 9122, 383, 359, 333, 381, 366, 353, 363, 1951, 1927, 1954, 1934,
            1924, 1930, 1949, 5416, 5408, 5421, 1423, 1435, 2149, 2146, 2163, 2112, 2131, 2136, 2114, 2147, 2114, 2143,
            2138, 2117, 8899, 8916, 8897, 8926, 8899, 8901, 8849, 8927, 8900, 8925, 8925, 5035, 5036, 5053, 5006, 5021,
            5014, 5004, 5037, 5004, 5009, 5012, 5003, 7893, 7874, 7895, 7880, 7893, 7891, 7815, 7891, 7893, 7878, 7881,
            7892, 7873, 7880, 7893, 7882, 7815, 7873, 7878, 7886, 7883};

    // Serializes the parameters to JSON and hands them to the statistic client.
    private static void sendReport(final Context context, final String channel, final Map<String, String> map) {
        // Any exception here ends this report only. That includes a JSONException from a null map
        // key. It is logged at debug level and never propagates into the pool task that called
        // sendReport.
        try {
            // Starts as the empty string, so a null or empty map still produces a call to report,
            // with an empty payload rather than an empty JSON object.
            String payload = "";
            // The null test guards the iteration below. An empty map leaves the payload as the
            // empty string instead of building an object with no names.
            if (null != map && !map.isEmpty()) {
                JSONObject jSONObject = new JSONObject();
                // Names are added in the map's iteration order. For the HashMap built by
                // buildBaseParams, that order does not follow the order of the put calls that
                // filled it.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Every value put by the tasks is a String, so numeric fields reach the
                    // payload as JSON strings. For example, a time of 1500 arrives as "1500", not
                    // as the number 1500.
                    jSONObject.put(entry.getKey(), entry.getValue());
                }
                // Reached only for a non-empty map. A map whose values are all null still ends up
                // here, and its payload is "{}" because each null value leaves its name out.
                payload = jSONObject.toString();
            }
            // A new StatisticClient is built for every report. The channel is null for the
            // posId-gated reports, and empty when c reports without material data.
            new StatisticProvider(context, new StatisticModelIdentify(IdentifyProvider.getIdentify())).report(channel, payload);
        } catch (Exception e2) {
            // Logged at debug level, unlike the tasks' own catch blocks, which use info. The
            // exception goes in as the third argument, so its stack reaches the log.
            LoganLogger.debug(decodeString(47, 59, 5112), decodeString(59, 80, 7847), e2);
        }
    }

    /**
     * Schedules an ad-event report that carries a caller-supplied extra string. requestId, adId
     * and materialId are stored exactly as given, so a null among them drops that key from the
     * JSON, whereas a null extra becomes an empty string and keeps its key.
     */
    public static void reportAdEventExtra(Context context, final String requestId, final String posId, final String adId,
            final String materialId, final String extra, final Map<String, String> map) {
        // Nothing is checked before scheduling. A null context or posId still reaches the task,
        // and any exception it causes there is caught and logged by the task's catch block.
        SharedPools.executeSync(new Runnable() {
            // Masked strings private to this task. Its decodeString reads this array, not the
            // outer keyTable, so a range such as 0..8 here is unrelated to the outer range with
            // the same numbers.
            private static short[] keyTable = {-23855, -23852, -23871, -23852, -23839, -23860, -23867, -23856, -18494, -18493,
                    -18557, -18467, -18490, -18495, -18471, -21474, -21477, -21489, -21488, -21492, -21450, -21477,
                    -24111, -24108, -24093, -24097, -24123, -24126, -24109, -24107, -20122, -20111, -20098, -20153,
                    -20112, -20124, -20132, -20111, -23368, -23377, -23362, -21977, -21968, -21978, -21979, -21988,
                    -21967, -25601, -25608, -25623, -25638, -25655, -25662, -25640, -25607, -25640, -25659, -25664,
                    -25633, -22121, -22144, -22138, -22134, -22121, -22143, -22108, -22143, -22089, -22144, -22124,
                    -22112, -22125, -22144, -22133, -22127, -22075, -22136, -22140, -22123, -22056, -19492, -19493,
                    -19510, -19463, -19478, -19487, -19461, -19494, -19461, -19482, -19485, -19460};

            @Override
            public final void run() {
                try {
                    // When SwitchCache reports posId as disabled, the task ends here without
                    // building the map, logging or sending anything.
                    if (SwitchCache.isEnabled(context, posId)) {
                        // A fresh map for this run that already holds the five device and SDK
                        // fields. Each put below adds a key, or overwrites one of those five if
                        // the decoded keys were equal.
                        Map params = buildBaseParams(context);
                        // The first entry is a fixed pair of decoded strings. It is the only field
                        // in this report that comes from neither an argument nor a helper.
                        params.put(decodeString(0, 8, -23883), decodeString(8, 15, -18514));
                        params.put(decodeString(15, 22, -21377), posId);
                        params.put(decodeString(22, 30, -24144), requestId);
                        // A null extra becomes an empty string so the key is always present. This
                        // differs from requestId, adId and materialId, which simply vanish from
                        // the JSON when null.
                        params.put(decodeString(30, 38, -20203), extra != null ? extra : "");
                        params.put(decodeString(38, 41, -23350), adId);
                        params.put(decodeString(41, 47, -21931), materialId);
                        // Caller entries are merged last, so a caller key equal to any key above
                        // replaces that value. For example, a caller value under the position key
                        // would win over posId.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        // The log text comes from the map's toString, so null values show up in
                        // the log as key=null even though sendReport leaves those keys out of the
                        // payload.
                        LoganLogger.debug(decodeString(47, 59, -25684), decodeString(59, 80, -22043) + params.toString());
                        // sendReport runs inside this task and catches its own failures, so an
                        // error while building or sending the statistic never reaches the catch
                        // below.
                        AdStatReporter.sendReport(context, null, params);
                    }
                } catch (Exception e) {
                    // Catches exceptions thrown while the map is built, for example by
                    // SwitchCache, a helper getter or a decode range error. They are logged at
                    // info level with an empty message, and run then returns normally.
                    LoganLogger.info(decodeString(80, 92, -19569), "", e);
                }
            }

            // Each output char is the table entry XOR key, narrowed to 16 bits by the cast. With a
            // hypothetical entry -5 and key -8, -5 ^ -8 is 3. start is inclusive and end
            // exclusive.
            private static String decodeString(int start, int end, int key) {
                // If end is less than start, this throws NegativeArraySizeException. If a range
                // runs past the table, the loop throws ArrayIndexOutOfBoundsException. Run catches
                // both.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                // A new String on every call, with no caching, so each run decodes all of its keys
                // again.
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a click report for one ad and material. It needs both objects non-null and sends
     * on the material's stat channel. flag picks one of two one-character values, and area adds
     * four position fields only when it holds exactly four ints.
     */
    public static void reportClick(Context context, final String requestId, final AdItemData adItemData,
            final MaterialData materialData, final boolean flag, final int[] area, final Map<String, String> map) {
        SharedPools.executeSync(new Runnable() {
            // Own table for the click task. reportDeepLinkOpen, reportDownload and
            // reportDownloadFail use the same range layout up to the debug prefix, so a change to
            // one layout has to be checked against the other three.
            private static short[] keyTable = {-24813, -24810, -24829, -24810, -24797, -24818, -24825, -24814, -18712, -18711,
                    -18775, -18713, -18712, -18707, -18713, -18705, -19862, -19857, -19845, -19868, -19848, -19902,
                    -19857, -21109, -21106, -21063, -21115, -21089, -21096, -21111, -21105, -20445, -20442, -20469,
                    -20442, -23266, -23283, -23281, -23249, -23294, -23285, -23266, -21490, -24039, -24037, -24039,
                    -24046, -24033, -19465, -24200, -20179, -20175, -20164, -20173, -20204, -20167, -16700, -16670,
                    -16683, -16678, -16665, -16654, -24774, -24797, -24802, -24781, -22969, -22975, -22958, -22960,
                    -22954, -22918, -22953, -18916, -18933, -18915, -18914, -18905, -18934, -24266, -24287, -24276,
                    -24279, -24284, -23789, -17702, -26506, -26499, -26523, -26500, -26550, -24797, -24792, -24784,
                    -24791, -24802, -19691, -19696, -19656, -18064, -18059, -18084, -20430, -20459, -20472, -20465,
                    -20435, -20450, -20471, -23616, -23577, -23558, -23555, -23590, -23571, -23582, -23585, -23572,
                    -23557, -20858, -20863, -20848, -20829, -20816, -20805, -20831, -20864, -20831, -20804, -20807,
                    -20826, -16496, -16505, -16511, -16499, -16496, -16506, -16477, -16506, -16479, -16498, -16501,
                    -16511, -16503, -16473, -16492, -16505, -16500, -16490, -16446, -16497, -16509, -16494, -16417,
                    -19946, -19951, -19968, -19917, -19936, -19925, -19919, -19952, -19919, -19924, -19927, -19914};

            @Override
            public final void run() {
                try {
                    // Both objects are required because most fields below read one of them. When
                    // either is null, the call is dropped with no log at all.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        // A fixed pair decoded from the table that marks this report kind. It is
                        // the same for every click report.
                        params.put(decodeString(0, 8, -24713), decodeString(8, 16, -18812));
                        // requestId is put as given; if it is null, sendReport leaves the key out of the
                        // JSON.
                        params.put(decodeString(16, 23, -19957), requestId);
                        // From here on, fields come from the AdItemData and MaterialData getters
                        // and are stored as returned. A null getter result drops only that key
                        // from the payload.
                        params.put(decodeString(23, 31, -21014), adItemData.getAdId());
                        params.put(decodeString(31, 35, -20414), adItemData.getPlanId());
                        // Another fixed key/value pair. Its value is a single decoded character at
                        // 42..43, and no argument affects it.
                        params.put(decodeString(35, 42, -23173), decodeString(42, 43, -21449));
                        // isVideo picks between the one-character values at 48..49 and 49..50.
                        // Only the chosen branch is decoded.
                        params.put(decodeString(43, 48, -23942), adItemData.isVideo() ? decodeString(48, 49, -19514) : decodeString(49, 50, -24248));
                        params.put(decodeString(50, 56, -20131), adItemData.getPosId());
                        // The network type gets its string form by concatenation with the empty
                        // string. This key is filled on every run, whatever the ad data holds.
                        params.put(decodeString(56, 62, -16719), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -24745), materialData.getMaterialId());
                        params.put(decodeString(66, 73, -22989), materialData.getExtraInfo());
                        params.put(decodeString(73, 79, -18834), adItemData.getTraceId());
                        // flag selects between the values at 84..85 and 85..86. The key at 79..84
                        // is always present, so the receiver can tell true from false.
                        params.put(decodeString(79, 84, -24256), flag ? decodeString(84, 85, -23774) : decodeString(85, 86, -17686));
                        // Exactly four ints are required. For area {10, 20, 300, 400}, the four
                        // fields become "10", "20", "300" and "400". A null array, or one with
                        // three or five elements, adds none of them.
                        if (area != null && area.length == 4) {
                            params.put(decodeString(86, 91, -26606), "" + area[0]);
                            params.put(decodeString(91, 96, -24761), "" + area[1]);
                            params.put(decodeString(96, 99, -19616), "" + area[2]);
                            params.put(decodeString(99, 102, -18171), "" + area[3]);
                        }
                        // ServiceHolder is read through getInstance when the task runs, so title
                        // and name reflect its state at run time, not at the moment reportClick
                        // was called.
                        params.put(decodeString(102, 109, -20357), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(109, 119, -23671), ServiceHolder.getInstance().getName());
                        // Caller entries are merged after every fixed field, so a caller key that
                        // equals a decoded key replaces that field's value.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        LoganLogger.debug(decodeString(119, 131, -20779), decodeString(131, 154, -16414) + params.toString());
                        // The channel comes from the material, so clicks on different materials
                        // can be sent on different channels. A null or empty channel is passed
                        // through unchanged.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    // Same catch as the other tasks: the tag is decoded from this task's table at
                    // 154..166, and the message is empty.
                    LoganLogger.info(decodeString(154, 166, -19899), "", e);
                }
            }

            // Same body as every task decoder, but bound to this task's keyTable. Copying a range
            // triple into another task would decode that task's unrelated entries.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Same fields in the same order as reportClick. Only the masked strings differ, including the
     * value under the key at 0..8.
     */
    public static void reportDeepLinkOpen(Context context, final String requestId, final AdItemData adItemData,
            final MaterialData materialData, final boolean flag, final int[] area, final Map<String, String> map) {
        SharedPools.executeSync(new Runnable() {
            // A separate table, so the deep-link strings can change without affecting reportClick.
            // Editing an entry here changes only this report.
            private static short[] keyTable = {-26214, -26209, -26230, -26209, -26198, -26233, -26226, -26213, -21677, -21678,
                    -21742, -21668, -21677, -21674, -21668, -21676, -25954, -25957, -25969, -25968, -25972, -25930,
                    -25957, -20004, -20007, -19986, -20014, -20024, -20017, -20002, -20008, -19614, -19609, -19638,
                    -19609, -19769, -19756, -19754, -19722, -19749, -19758, -19769, -24698, -22742, -22744, -22742,
                    -22751, -22740, -19946, -24202, -22239, -22211, -22224, -22209, -22248, -22219, -19013, -19043,
                    -19030, -19035, -19048, -19059, -23110, -23133, -23138, -23117, -17168, -17162, -17179, -17177,
                    -17183, -17203, -17184, -18135, -18114, -18136, -18133, -18158, -18113, -18626, -18647, -18652,
                    -18655, -18644, -20669, -18180, -22486, -22495, -22471, -22496, -22506, -19716, -19721, -19729,
                    -19722, -19775, -26055, -26052, -26092, -18046, -18041, -18002, -26375, -26402, -26429, -26428,
                    -26394, -26411, -26430, -24276, -24309, -24298, -24303, -24266, -24319, -24306, -24269, -24320,
                    -24297, -20680, -20673, -20690, -20707, -20722, -20731, -20705, -20674, -20705, -20734, -20729,
                    -20712, -16908, -16925, -16923, -16919, -16908, -16926, -16953, -16926, -16955, -16918, -16913,
                    -16923, -16915, -16957, -16912, -16925, -16920, -16910, -16986, -16917, -16921, -16906, -16965,
                    -25360, -25353, -25370, -25387, -25402, -25395, -25385, -25354, -25385, -25398, -25393, -25392};

            @Override
            public final void run() {
                try {
                    // Without both objects, this report is silently dropped, just like a click.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        // The value at 8..16 is what sets this report apart from a click, because
                        // the key at 0..8 and the rest of the layout match.
                        params.put(decodeString(0, 8, -26114), decodeString(8, 16, -21697));
                        params.put(decodeString(16, 23, -25857), requestId);
                        params.put(decodeString(23, 31, -20035), adItemData.getAdId());
                        params.put(decodeString(31, 35, -19709), adItemData.getPlanId());
                        params.put(decodeString(35, 42, -19806), decodeString(42, 43, -24654));
                        params.put(decodeString(43, 48, -22711), adItemData.isVideo() ? decodeString(48, 49, -19929) : decodeString(49, 50, -24250));
                        params.put(decodeString(50, 56, -22191), adItemData.getPosId());
                        params.put(decodeString(56, 62, -18994), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -23081), materialData.getMaterialId());
                        params.put(decodeString(66, 73, -17276), materialData.getExtraInfo());
                        params.put(decodeString(73, 79, -18085), adItemData.getTraceId());
                        params.put(decodeString(79, 84, -18616), flag ? decodeString(84, 85, -20622) : decodeString(85, 86, -18228));
                        // The same four-element rule as reportClick. Any other length leaves out
                        // all four area fields rather than a partial set.
                        if (area != null && area.length == 4) {
                            params.put(decodeString(86, 91, -22450), "" + area[0]);
                            params.put(decodeString(91, 96, -19816), "" + area[1]);
                            params.put(decodeString(96, 99, -26036), "" + area[2]);
                            params.put(decodeString(99, 102, -17929), "" + area[3]);
                        }
                        params.put(decodeString(102, 109, -26448), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(109, 119, -24219), ServiceHolder.getInstance().getName());
                        // Caller entries are merged last, as in every material report that takes a
                        // map.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        LoganLogger.debug(decodeString(119, 131, -20629), decodeString(131, 154, -17018) + params.toString());
                        // Sends on the material's stat channel, read when the task runs.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(154, 166, -25437), "", e);
                }
            }

            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a position-gated report for a numeric code, an info string and a time value. code
     * and time are stored as decimal strings, so code -1 becomes "-1" and time 1500 becomes
     * "1500". It takes no caller map, so the field set is fixed.
     */
    public static void a(Context context, final String posId, final String extra, final int code, final String info,
            final long time) {
        SharedPools.executeSync(new Runnable() {
            // The table holds this report's keys, its fixed pairs, its 28-character debug prefix
            // at 70..98 and its error tag at 98..110.
            private static short[] keyTable = {-23192, -23187, -23176, -23187, -23208, -23179, -23172, -23191, -17273, -17274,
                    -17210, -17267, -17266, -17249, -17272, -17277, -16400, -16399, -16447, -16403, -16410, -16409,
                    -20579, -20584, -20596, -20589, -20593, -20555, -20584, -24870, -24883, -24894, -24837, -24884,
                    -24872, -24864, -24883, -16895, -16889, -20941, -20971, -20958, -20947, -20976, -20987, -22527,
                    -22516, -22523, -22512, -20098, -26369, -26374, -26419, -26390, -26369, -26390, -26373, -26387,
                    -22653, -22652, -22635, -22618, -22603, -22594, -22620, -22651, -22620, -22599, -22596, -22621,
                    -17479, -17490, -17496, -17500, -17479, -17489, -17526, -17489, -17528, -17494, -17473, -17496,
                    -17501, -17523, -17490, -17473, -17496, -17501, -17522, -17475, -17490, -17499, -17473, -17429,
                    -17498, -17494, -17477, -17418, -20307, -20310, -20293, -20344, -20325, -20336, -20342, -20309,
                    -20342, -20329, -20334, -20339};

            @Override
            public final void run() {
                try {
                    // Disabled positions produce no map, log or send.
                    if (SwitchCache.isEnabled(context, posId)) {
                        Map params = buildBaseParams(context);
                        // A fixed pair marking this report kind, decoded from 0..8 and 8..16.
                        params.put(decodeString(0, 8, -23284), decodeString(8, 16, -17173));
                        // String.valueOf keeps the sign. This report stores the code directly,
                        // unlike reportCompletion, which routes it through a separate map.
                        params.put(decodeString(16, 22, -16510), String.valueOf(code));
                        params.put(decodeString(22, 29, -20484), posId);
                        // A null extra becomes "", so the key at 29..37 is always sent.
                        params.put(decodeString(29, 37, -24919), extra != null ? extra : "");
                        // The time is stored as given, with no unit conversion, in decimal form.
                        params.put(decodeString(37, 39, -16781), String.valueOf(time));
                        params.put(decodeString(39, 45, -20922), "" + SdkConfigInfoHelper.getNwType());
                        // A fixed pair whose value is the single decoded character at 49..50. No
                        // argument changes it.
                        params.put(decodeString(45, 49, -22411), decodeString(49, 50, -20148));
                        // info is the last field. Its empty-string default keeps the key present
                        // when info is null.
                        params.put(decodeString(50, 58, -26466), info != null ? info : "");
                        LoganLogger.debug(decodeString(58, 70, -22576), decodeString(70, 98, -17461) + params.toString());
                        // Sends with a null channel, like the other reports gated by SwitchCache.
                        AdStatReporter.sendReport(context, null, params);
                    }
                } catch (Exception e) {
                    // Logs at info with an empty message, and the task then ends.
                    LoganLogger.info(decodeString(98, 110, -20226), "", e);
                }
            }

            // Decodes from this task's table only.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a material report like reportClick, but without area fields and without the fixed
     * pair that follows the plan id. Every range after 30 is therefore shifted relative to the
     * click layout. Both objects must be non-null.
     */
    public static void reportMaterialBasic(Context context, final String requestId, final AdItemData adItemData,
            final MaterialData materialData, final boolean flag, final Map<String, String> map) {
        SharedPools.executeSync(new Runnable() {
            // Range 8..15 here is seven characters, one shorter than the click value, so each
            // later range in this table starts one place earlier than in a table with an
            // eight-character value.
            private static short[] keyTable = {-21876, -21879, -21860, -21879, -21828, -21871, -21864, -21875, -18293, -18294,
                    -18230, -18281, -18293, -18298, -18274, -23515, -23520, -23500, -23509, -23497, -23539, -23520,
                    -16388, -16391, -16434, -16398, -16408, -16401, -16386, -16392, -24950, -24945, -24926, -24945,
                    -21289, -21291, -21289, -21284, -21295, -25351, -24629, -23402, -23414, -23417, -23416, -23377,
                    -23422, -23767, -23793, -23752, -23753, -23798, -23777, -21667, -21692, -21639, -21676, -20812,
                    -20814, -20831, -20829, -20827, -20855, -20828, -20153, -20144, -20154, -20155, -20100, -20143,
                    -16413, -16396, -16391, -16388, -16399, -16394, -20479, -24760, -24721, -24718, -24715, -24745,
                    -24732, -24717, -17112, -17137, -17134, -17131, -17102, -17147, -17142, -17097, -17148, -17133,
                    -24336, -24329, -24346, -24363, -24378, -24371, -24361, -24330, -24361, -24374, -24369, -24368,
                    -19962, -19951, -19945, -19941, -19962, -19952, -19915, -19952, -19919, -19956, -19964, -19919,
                    -19966, -19951, -19942, -19968, -19884, -19943, -19947, -19964, -19895, -21986, -21991, -22008,
                    -21957, -21976, -21981, -21959, -21992, -21959, -21980, -21983, -21954};

            @Override
            public final void run() {
                try {
                    // Returns silently when either data object is null.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -21784), decodeString(8, 15, -18201));
                        params.put(decodeString(15, 22, -23484), requestId);
                        params.put(decodeString(22, 30, -16483), adItemData.getAdId());
                        params.put(decodeString(30, 34, -24853), adItemData.getPlanId());
                        // The video field comes straight after the plan id here. In the click
                        // layout, a fixed pair sits between them.
                        params.put(decodeString(34, 39, -21324), adItemData.isVideo() ? decodeString(39, 40, -25400) : decodeString(40, 41, -24581));
                        params.put(decodeString(41, 47, -23322), adItemData.getPosId());
                        params.put(decodeString(47, 53, -23716), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(53, 57, -21712), materialData.getMaterialId());
                        params.put(decodeString(57, 64, -20800), materialData.getExtraInfo());
                        params.put(decodeString(64, 70, -20171), adItemData.getTraceId());
                        // flag chooses between the one-character values at 75..76 and 76..77.
                        params.put(decodeString(70, 75, -16491), flag ? decodeString(75, 76, -16441) : decodeString(76, 77, -20431));
                        params.put(decodeString(77, 84, -24831), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(84, 94, -17055), ServiceHolder.getInstance().getName());
                        // Caller entries are merged last and override earlier keys.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        LoganLogger.debug(decodeString(94, 106, -24413), decodeString(106, 127, -19852) + params.toString());
                        // Sends on the material's channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(127, 139, -21939), "", e);
                }
            }

            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a material state report. Its last fixed field depends on flag, and when flag is
     * false, on adItemData.getInteractionType(). It takes no area and adds no service title or
     * name.
     */
    public static void reportMaterialState(Context context, final String requestId, final boolean flag, final AdItemData adItemData,
            final MaterialData materialData, final Map<String, String> map) {
        SharedPools.executeSync(new Runnable() {
            // Ranges 66..74, 74..82 and 82..90 hold three alternative key/value pairs, and at most
            // one of them is used per run.
            private static short[] keyTable = {-20956, -20959, -20940, -20959, -20972, -20935, -20944, -20955, -20390, -20389,
                    -20453, -20395, -20390, -20385, -20395, -20387, -25901, -25898, -25918, -25891, -25919, -25861,
                    -25898, -23954, -23957, -23972, -23968, -23942, -23939, -23956, -23958, -17058, -17061, -17034,
                    -17061, -19496, -19509, -19511, -19479, -19516, -19507, -19496, -19140, -17017, -17019, -17017,
                    -17012, -17023, -17470, -21135, -24175, -24179, -24192, -24177, -24152, -24187, -24420, -24390,
                    -24435, -24446, -24385, -24406, -18603, -18612, -18575, -18596, -25517, -25508, -25533, -25500,
                    -25527, -25536, -25515, -24534, -21160, -21161, -21176, -21137, -21182, -21173, -21154, -23524,
                    -24404, -24413, -24388, -24421, -24394, -24385, -24406, -17538, -22828, -22829, -22846, -22799,
                    -22814, -22807, -22797, -22830, -22797, -22802, -22805, -22796, -25544, -25553, -25559, -25563,
                    -25544, -25554, -25589, -25554, -25591, -25562, -25563, -25543, -25553, -25585, -25540, -25553,
                    -25564, -25538, -25494, -25561, -25557, -25542, -25481, -17670, -17667, -17684, -17697, -17716,
                    -17721, -17699, -17668, -17699, -17728, -17723, -17702};

            @Override
            public final void run() {
                try {
                    // Both objects are needed: interaction type is read from adItemData, and the
                    // channel from materialData.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -20928), decodeString(8, 16, -20426));
                        params.put(decodeString(16, 23, -25934), requestId);
                        params.put(decodeString(23, 31, -24049), adItemData.getAdId());
                        params.put(decodeString(31, 35, -17089), adItemData.getPlanId());
                        params.put(decodeString(35, 42, -19523), decodeString(42, 43, -19186));
                        params.put(decodeString(43, 48, -16924), adItemData.isVideo() ? decodeString(48, 49, -17421) : decodeString(49, 50, -21183));
                        params.put(decodeString(50, 56, -24095), adItemData.getPosId());
                        params.put(decodeString(56, 62, -24343), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -18632), materialData.getMaterialId());
                        // When flag is true, this always adds the pair at 66..74 and never reads
                        // the interaction type.
                        if (flag) {
                            params.put(decodeString(66, 73, -25552), decodeString(73, 74, -24551));
                        } else {
                            // When flag is false, interaction type 1 adds the pair at 82..90, and
                            // type 2 adds the pair at 74..82; note the ranges are not in case
                            // order. Any other type, such as 0 or 3, adds no field here.
                            switch (adItemData.getInteractionType()) {
                                case 1:
                                    params.put(decodeString(82, 89, -24369), decodeString(89, 90, -17585));
                                    break;
                                case 2:
                                    params.put(decodeString(74, 81, -21189), decodeString(81, 82, -23506));
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Caller entries merge after the state field, so a caller key matching it
                        // would replace the chosen value.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        // The debug prefix sits at 102..125 and is decoded on every run, even when
                        // debug output is off.
                        LoganLogger.debug(decodeString(90, 102, -22905), decodeString(102, 125, -25526) + params.toString());
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    // The info tag sits at 125..137 in this table.
                    LoganLogger.info(decodeString(125, 137, -17751), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a position-gated report with a boolean flag. Unlike a(Context, String, String,
     * int, String, long), it stores the code under a key kept in a separate one-entry map that is
     * merged after every fixed field.
     */
    public static void reportCompletion(Context context, final String posId, final String extra, final int code, final String info,
            final long time, final boolean flag) {
        SharedPools.executeSync(new Runnable() {
            // The table holds keys and values for eleven fields, plus the debug prefix at 89..110
            // and the error tag at 110..122.
            private static short[] keyTable = {-18218, -18221, -18234, -18221, -18202, -18229, -18238, -18217, -25861, -25862,
                    -25926, -25884, -25857, -25864, -25888, -22122, -22125, -22137, -22120, -22140, -22082, -22125,
                    -23251, -23256, -23265, -23261, -23239, -23234, -23249, -23255, -23477, -23460, -23469, -23446,
                    -23459, -23479, -23439, -23460, -17575, -17569, -26302, -26268, -26285, -26276, -26271, -26252,
                    -23006, -22987, -23004, -20862, -25026, -25047, -25025, -25028, -25083, -25048, -24377, -24378,
                    -24330, -24358, -24367, -24368, -24402, -24404, -24402, -24411, -24408, -20651, -19239, -20064,
                    -20049, -20054, -20046, -20061, -20081, -20062, -20043, -20823, -20818, -20801, -20852, -20833,
                    -20844, -20850, -20817, -20850, -20845, -20842, -20855, -26440, -26449, -26455, -26459, -26440,
                    -26450, -26485, -26450, -26472, -26449, -26437, -26481, -26436, -26449, -26460, -26434, -26390,
                    -26457, -26453, -26438, -26377, -17059, -17062, -17077, -17032, -17045, -17056, -17030, -17061,
                    -17030, -17049, -17054, -17027};

            @Override
            public final void run() {
                try {
                    // A disabled position means nothing is built or sent.
                    if (SwitchCache.isEnabled(context, posId)) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -18254), decodeString(8, 15, -25961));
                        params.put(decodeString(15, 22, -22025), posId);
                        // This key and the one at 50..56 are always sent as empty strings, and no
                        // argument feeds them.
                        params.put(decodeString(22, 30, -23220), "");
                        params.put(decodeString(30, 38, -23496), extra != null ? extra : "");
                        // The time is stored as its decimal string.
                        params.put(decodeString(38, 40, -17621), String.valueOf(time));
                        params.put(decodeString(40, 46, -26313), "" + SdkConfigInfoHelper.getNwType());
                        // A fixed pair with the single-character value at 49..50.
                        params.put(decodeString(46, 49, -22960), decodeString(49, 50, -20816));
                        params.put(decodeString(50, 56, -25012), "");
                        // A raw HashMap built fresh on each run. It always holds the single code
                        // entry, so the size check below always passes and the code field is
                        // always merged.
                        Map extraParams = new HashMap<>();
                        // The code becomes a decimal string through concatenation, so code 204
                        // gives "204".
                        extraParams.put(decodeString(56, 62, -24395), "" + code);
                        // flag picks between the one-character values at 67..68 and 68..69.
                        params.put(decodeString(62, 67, -24371), flag ? decodeString(67, 68, -20636) : decodeString(68, 69, -19223));
                        // A null info becomes "" and keeps its key.
                        params.put(decodeString(69, 77, -20026), info != null ? info : "");
                        // Merging after info means the code key would replace any earlier field
                        // with the same decoded key.
                        if (extraParams.size() > 0) {
                            params.putAll(extraParams);
                        }
                        LoganLogger.debug(decodeString(77, 89, -20742), decodeString(89, 110, -26422) + params.toString());
                        // Sends with a null channel, because no material is involved.
                        AdStatReporter.sendReport(context, null, params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(110, 122, -17138), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * The only entry point that checks its arguments before scheduling. A null context, or a null
     * or empty posId, skips the task and logs a fixed message instead. The task has no SwitchCache
     * gate and no debug log of the map.
     */
    public static void reportActivating(Context context, String posId, String extra, int code) {
        // TextUtils.isEmpty treats null and "" alike, so a posId of "" is rejected just like null.
        if (context != null && !TextUtils.isEmpty(posId)) {
            SharedPools.executeSync(new Runnable() {
                // A short table: key and value at 0..21, three field keys at 21..41 and the error
                // tag at 41..53. There is no debug prefix.
                private static short[] keyTable = {-23599, -23596, -23615, -23596, -23583, -23604, -23611, -23600,
                        -18311, -18312, -18376, -18316, -18314, -18335, -18308, -18333, -18316, -18335, -18308, -18310,
                        -18309, -18612, -18615, -18595, -18622, -18594, -18588, -18615, -26122, -26141, -26128, -26139,
                        -26137, -26122, -26158, -26135, -26139, -17464, -17468, -17457, -17458, -22602, -22607, -22624,
                        -22637, -22656, -22645, -22639, -22608, -22639, -22644, -22647, -22634};

                @Override
                public final void run() {
                    try {
                        // Built without any gate, so every accepted call sends a report.
                        Map params = buildBaseParams(context);
                        // The fixed value here spans 13 characters at 8..21.
                        params.put(decodeString(0, 8, -23627), decodeString(8, 21, -18411));
                        params.put(decodeString(21, 28, -18643), posId);
                        // A null extra is stored as "", so the key is always present.
                        params.put(decodeString(28, 37, -26238), extra == null ? "" : extra);
                        // The code becomes its decimal string, so code 0 gives "0".
                        params.put(decodeString(37, 41, -17493), String.valueOf(code));
                        // Sends with a null channel even though SwitchCache does not gate this
                        // report.
                        AdStatReporter.sendReport(context, null, params);
                    } catch (Exception e) {
                        // Logged at debug rather than info, unlike the catch blocks of the other
                        // tasks.
                        LoganLogger.debug(decodeString(41, 53, -22555), "", e);
                    }
                }

                private static String decodeString(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (keyTable[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
            // Returns after scheduling, so the rejection log below runs only for rejected input.
            return;
        }
        // These calls use the outer decodeString and the outer table, and they run on the caller's
        // thread outside any try block.
        LoganLogger.debug(decodeString(24, 36, 2102), decodeString(36, 47, 8881));
    }

    /**
     * Schedules a report that always sends. It has no gate, adds the request, network, flag and
     * service fields unconditionally, and adds the ad and material fields only when both objects
     * are non-null. When materialData is null, the channel becomes an empty string.
     */
    public static void reportAdWithSource(Context context, final String requestId, final AdItemData adItemData,
            final MaterialData materialData, final boolean flag, final Map<String, String> map) {
        SharedPools.executeSync(new Runnable() {
            private static short[] keyTable = {-17908, -17911, -17892, -17911, -17860, -17903, -17896, -17907, -24468, -24467,
                    -24531, -24464, -24468, -24479, -24455, -20338, -20341, -20321, -20352, -20324, -20314, -20341,
                    -17878, -17908, -17861, -17868, -17911, -17892, -18868, -18853, -18858, -18861, -18850, -19147,
                    -25791, -16466, -16503, -16492, -16493, -16463, -16510, -16491, -23576, -23601, -23598, -23595,
                    -23566, -23611, -23606, -23561, -23612, -23597, -25533, -25530, -25487, -25523, -25513, -25520,
                    -25535, -25529, -20673, -20678, -20713, -20678, -18574, -18576, -18574, -18567, -18572, -23529,
                    -20770, -19728, -19732, -19743, -19730, -19767, -19740, -17598, -17573, -17562, -17589, -19635,
                    -19637, -19624, -19622, -19620, -19600, -19619, -22827, -22846, -22828, -22825, -22802, -22845,
                    -25574, -25571, -25588, -25537, -25556, -25561, -25539, -25572, -25539, -25568, -25563, -25542,
                    -16888, -16865, -16871, -16875, -16888, -16866, -16837, -16866, -16833, -16894, -16886, -16833,
                    -16884, -16865, -16876, -16882, -16806, -16873, -16869, -16886, -16825, -17442, -17447, -17464,
                    -17413, -17432, -17437, -17415, -17448, -17415, -17436, -17439, -17410};

            @Override
            public final void run() {
                try {
                    // There is no check before building, so even with both data objects null, the
                    // map holds the five base fields plus six more.
                    Map params = buildBaseParams(context);
                    params.put(decodeString(0, 8, -17816), decodeString(8, 15, -24576));
                    params.put(decodeString(15, 22, -20241), requestId);
                    params.put(decodeString(22, 28, -17825), "" + SdkConfigInfoHelper.getNwType());
                    // flag picks between the one-character values at 33..34 and 34..35.
                    params.put(decodeString(28, 33, -18886), flag ? decodeString(33, 34, -19196) : decodeString(34, 35, -25743));
                    params.put(decodeString(35, 42, -16409), ServiceHolder.getInstance().getTitle());
                    params.put(decodeString(42, 52, -23647), ServiceHolder.getInstance().getName());
                    // The ad and material fields come in together or not at all. If only one
                    // object is non-null, none of the seven fields is added.
                    if (adItemData != null && materialData != null) {
                        params.put(decodeString(52, 60, -25566), adItemData.getAdId());
                        params.put(decodeString(60, 64, -20642), adItemData.getPlanId());
                        params.put(decodeString(64, 69, -18671), adItemData.isVideo() ? decodeString(69, 70, -23514) : decodeString(70, 71, -20754));
                        params.put(decodeString(71, 77, -19840), adItemData.getPosId());
                        params.put(decodeString(77, 81, -17617), materialData.getMaterialId());
                        params.put(decodeString(81, 88, -19655), materialData.getExtraInfo());
                        params.put(decodeString(88, 94, -22873), adItemData.getTraceId());
                    }
                    // The map is logged before the caller entries are merged, so the debug line
                    // shows only the fields built here.
                    LoganLogger.debug(decodeString(94, 106, -25527), decodeString(106, 127, -16774) + params.toString());
                    // Caller entries override any field above with an equal key.
                    if (map != null && map.size() > 0) {
                        params.putAll(map);
                    }
                    // The null check on materialData is needed because this task does not return
                    // early when materialData is null.
                    AdStatReporter.sendReport(context, materialData != null ? materialData.getStatChannel() : "", params);
                } catch (Exception e) {
                    // Logged at info with an empty message.
                    LoganLogger.info(decodeString(127, 139, -17523), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a fixed-field report for one ad and material, with no caller map and no flag. The
     * request id comes from adItemData.getRequestId() rather than from an argument, and the
     * template id and two trailing fixed pairs are included.
     */
    public static void reportAdDataEvent(Context context, final AdItemData adItemData, final MaterialData materialData) {
        SharedPools.executeSync(new Runnable() {
            // The table holds sixteen key/value fields, a 33-character debug prefix at 134..167
            // and the error tag at 167..179.
            private static short[] keyTable = {-18315, -18320, -18331, -18320, -18363, -18328, -18335, -18316, -21250, -21249,
                    -21313, -21263, -21251, -21249, -21249, -21251, -21252, -23012, -23015, -23027, -23022, -23026,
                    -22988, -23015, -21263, -21260, -21309, -21249, -21275, -21278, -21261, -21259, -23707, -23712,
                    -23731, -23712, -20359, -20357, -20359, -20366, -20353, -20814, -19762, -20524, -20536, -20539,
                    -20534, -20499, -20544, -21347, -21317, -21364, -21373, -21314, -21333, -22635, -22644, -22607,
                    -22628, -24158, -24156, -24137, -24139, -24141, -24161, -24142, -24757, -24740, -24758, -24759,
                    -24720, -24739, -19165, -19148, -19143, -19140, -19151, -18637, -17251, -17259, -17222, -17263,
                    -17256, -17257, -17257, -17252, -17259, -26584, -26609, -26606, -26603, -26569, -26620, -26605,
                    -18309, -18340, -18367, -18362, -18335, -18346, -18343, -18332, -18345, -18368, -19937, -19942,
                    -19953, -19942, -19932, -19938, -19955, -19938, -19947, -19953, -25747, -18062, -18059, -18080,
                    -18059, -18060, -18062, -21904, -22808, -22801, -22786, -22835, -22818, -22827, -22833, -22802,
                    -22833, -22830, -22825, -22840, -22176, -22153, -22159, -22147, -22176, -22154, -22189, -22154,
                    -22186, -22147, -22171, -22148, -22146, -22147, -22157, -22154, -22153, -22176, -22207, -22170,
                    -22157, -22176, -22170, -22185, -22172, -22153, -22148, -22170, -22222, -22145, -22157, -22174,
                    -22225, -20386, -20391, -20408, -20357, -20376, -20381, -20359, -20392, -20359, -20380, -20383,
                    -20354};

            @Override
            public final void run() {
                try {
                    // The report is dropped silently when either object is null.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -18415), decodeString(8, 17, -21358));
                        // The request id comes from the ad data, so this report needs no requestId
                        // argument.
                        params.put(decodeString(17, 24, -22915), adItemData.getRequestId());
                        params.put(decodeString(24, 32, -21360), adItemData.getAdId());
                        params.put(decodeString(32, 36, -23804), adItemData.getPlanId());
                        params.put(decodeString(36, 41, -20454), adItemData.isVideo() ? decodeString(41, 42, -20861) : decodeString(42, 43, -19714));
                        params.put(decodeString(43, 49, -20572), adItemData.getPosId());
                        params.put(decodeString(49, 55, -21272), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(55, 59, -22536), materialData.getMaterialId());
                        params.put(decodeString(59, 66, -24106), materialData.getExtraInfo());
                        params.put(decodeString(66, 72, -24775), adItemData.getTraceId());
                        // A fixed pair takes the place where flag-based reports put their flag.
                        params.put(decodeString(72, 77, -19115), decodeString(77, 78, -18686));
                        // The template id comes from the material and is dropped from the JSON
                        // when null.
                        params.put(decodeString(78, 87, -17159), materialData.getTemplateId());
                        params.put(decodeString(87, 94, -26527), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(94, 104, -18382), ServiceHolder.getInstance().getName());
                        // Two fixed pairs, at 104..115 and 115..122, close the field list, and no
                        // argument affects them.
                        params.put(decodeString(104, 114, -19845), decodeString(114, 115, -25764));
                        params.put(decodeString(115, 121, -18175), decodeString(121, 122, -21951));
                        LoganLogger.debug(decodeString(122, 134, -22853), decodeString(134, 167, -22254) + params.toString());
                        // Sends on the material's stat channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    // Logged at info with an empty message.
                    LoganLogger.info(decodeString(167, 179, -20467), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    // Parameters shared by every report.
    private static Map buildBaseParams(Context context) {
        // A new raw HashMap on every call, so reports never share state and callers can put String
        // entries without casts. The five keys occupy ranges 0..5 through 22..24 of the outer
        // table. A null value from any source stays in this map, and sendReport later leaves it out of the
        // JSON.
        Map map = new HashMap<>();
        // Every key is decoded from the outer table, even when a task calls this method, because
        // this static method sees only the outer keyTable.
        map.put(decodeString(0, 5, 9158), SdkConfigInfoHelper.getSdkVersion());
        // Brand and guid are read through the context. The other three values come from static
        // helpers that take no arguments.
        map.put(decodeString(5, 12, 271), BrandStore.loadBrand(context));
        map.put(decodeString(12, 19, 2031), BuildInfo.getModel());
        map.put(decodeString(19, 22, 5449), StHelper.getGuid(context));
        // The last key is two characters long, at 22..24, which ends the five base ranges before
        // the outer table's log strings begin.
        map.put(decodeString(22, 24, 1530), SdkConfigInfoHelper.getChannel());
        // The raw map lets callers put values without casts. Every value put by the methods here
        // is a String or null.
        return map;
    }

    /**
     * A shortcut for reportLaunch with flag set to true and no caller map. The area passes
     * through, so the four position fields appear only for a four-element array.
     */
    public static void a(Context context, AdItemData adItemData, MaterialData materialData, int[] area) {
        reportLaunch(context, adItemData, materialData, true, area, (Map<String, String>) null);
    }

    /**
     * Schedules a display report with the same fields and order as reportMaterialBasic: no area,
     * and no fixed pair after the plan id. Caller entries are merged last.
     */
    public static void reportAdDisplay(Context context, final String requestId, final AdItemData adItemData,
            final MaterialData materialData, final boolean flag, final Map<String, String> map) {
        SharedPools.executeSync(new Runnable() {
            private static short[] keyTable = {-26420, -26423, -26404, -26423, -26372, -26415, -26408, -26419, -19667, -19668,
                    -19604, -19676, -19655, -19663, -19666, -19662, -19676, -25031, -25028, -25048, -25033, -25045,
                    -25071, -25028, -21410, -21413, -21396, -21424, -21430, -21427, -21412, -21414, -16910, -16905,
                    -16934, -16905, -23478, -23480, -23478, -23487, -23476, -22383, -16784, -18121, -18133, -18138,
                    -18135, -18162, -18141, -21396, -21430, -21379, -21390, -21425, -21414, -18199, -18192, -18227,
                    -18208, -23010, -23016, -23029, -23031, -23025, -23005, -23026, -18857, -18880, -18858, -18859,
                    -18836, -18879, -20301, -20316, -20311, -20308, -20319, -24973, -25045, -16702, -16667, -16648,
                    -16641, -16675, -16658, -16647, -21591, -21618, -21613, -21612, -21581, -21628, -21621, -21578,
                    -21627, -21614, -22372, -22373, -22390, -22343, -22358, -22367, -22341, -22374, -22341, -22362,
                    -22365, -22340, -17001, -17024, -17018, -17014, -17001, -17023, -16988, -17023, -16992, -16995,
                    -17003, -16992, -17005, -17024, -17013, -17007, -16955, -17016, -17020, -17003, -16936, -19544,
                    -19537, -19522, -19571, -19554, -19563, -19569, -19538, -19569, -19566, -19561, -19576};

            @Override
            public final void run() {
                try {
                    // The display report is dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        // The fixed value at 8..17 marks this report kind.
                        params.put(decodeString(0, 8, -26456), decodeString(8, 17, -19647));
                        params.put(decodeString(17, 24, -25000), requestId);
                        params.put(decodeString(24, 32, -21441), adItemData.getAdId());
                        params.put(decodeString(32, 36, -17005), adItemData.getPlanId());
                        params.put(decodeString(36, 41, -23511), adItemData.isVideo() ? decodeString(41, 42, -22368) : decodeString(42, 43, -16832));
                        params.put(decodeString(43, 49, -18105), adItemData.getPosId());
                        params.put(decodeString(49, 55, -21479), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(55, 59, -18300), materialData.getMaterialId());
                        params.put(decodeString(59, 66, -22934), materialData.getExtraInfo());
                        params.put(decodeString(66, 72, -18907), adItemData.getTraceId());
                        // flag picks between the one-character values at 77..78 and 78..79.
                        params.put(decodeString(72, 77, -20283), flag ? decodeString(77, 78, -25022) : decodeString(78, 79, -25061));
                        params.put(decodeString(79, 86, -16757), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(86, 96, -21536), ServiceHolder.getInstance().getName());
                        // Caller entries override earlier keys.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        LoganLogger.debug(decodeString(96, 108, -22321), decodeString(108, 129, -16923) + params.toString());
                        // Sends on the material's stat channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(129, 141, -19461), "", e);
                }
            }

            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a position-gated report like a(Context, String, String, int, String, long), but
     * without info. code and time become decimal strings, and a null extra becomes empty.
     */
    public static void a(Context context, final String posId, final String extra, final int code, final long time) {
        SharedPools.executeSync(new Runnable() {
            // The table holds keys for eight fields, the debug prefix at 62..85 and the error tag
            // at 85..97.
            private static short[] keyTable = {-19831, -19828, -19815, -19828, -19783, -19820, -19811, -19832, -26337, -26338,
                    -26274, -26347, -26346, -26361, -26352, -26341, -19351, -19348, -19336, -19353, -19333, -19391,
                    -19348, -16572, -16557, -16548, -16539, -16558, -16570, -16514, -16557, -21848, -21847, -21863,
                    -21835, -21826, -21825, -19821, -19819, -19887, -19849, -19904, -19889, -19854, -19865, -22980,
                    -22991, -22984, -22995, -20563, -25127, -25122, -25137, -25092, -25105, -25116, -25090, -25121,
                    -25090, -25117, -25114, -25095, -23821, -23836, -23838, -23826, -23821, -23835, -23872, -23835,
                    -23865, -23836, -23819, -23838, -23831, -23868, -23817, -23836, -23825, -23819, -23903, -23828,
                    -23840, -23823, -23876, -18001, -18008, -17991, -18038, -18023, -18030, -18040, -18007, -18040,
                    -18027, -18032, -18033};

            @Override
            public final void run() {
                try {
                    // Skipped entirely when SwitchCache disables posId.
                    if (SwitchCache.isEnabled(context, posId)) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -19731), decodeString(8, 16, -26253));
                        params.put(decodeString(16, 23, -19448), posId);
                        params.put(decodeString(23, 31, -16585), extra != null ? extra : "");
                        // Here the code follows extra. In the six-argument variant, it comes
                        // before posId, which does not affect the payload since key order comes
                        // from the map.
                        params.put(decodeString(31, 37, -21798), String.valueOf(code));
                        params.put(decodeString(37, 39, -19743), String.valueOf(time));
                        params.put(decodeString(39, 45, -19932), "" + SdkConfigInfoHelper.getNwType());
                        // A fixed pair with the single-character value at 49..50.
                        params.put(decodeString(45, 49, -22968), decodeString(49, 50, -20580));
                        LoganLogger.debug(decodeString(50, 62, -25206), decodeString(62, 85, -23935) + params.toString());
                        // Sends with a null channel.
                        AdStatReporter.sendReport(context, null, params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(85, 97, -17924), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a launch report. Like reportClick, it takes a flag and an optional four-element
     * area, but it reads the request id from adItemData, adds the material's template id and has
     * no requestId argument.
     */
    public static void reportLaunch(Context context, final AdItemData adItemData, final MaterialData materialData,
            final boolean flag, final int[] area, final Map<String, String> map) {
        SharedPools.executeSync(new Runnable() {
            // Longer than the click table because of the template field at 66..75 and a
            // 35-character debug prefix at 140..175.
            private static short[] keyTable = {-20731, -20736, -20715, -20736, -20683, -20712, -20719, -20732, -23874, -23873,
                    -23809, -23887, -23874, -23877, -23887, -23879, -22821, -22818, -22838, -22827, -22839, -22797,
                    -22818, -20445, -20442, -20463, -20435, -20425, -20432, -20447, -20441, -23326, -23321, -23350,
                    -23321, -18785, -18804, -18802, -18770, -18813, -18806, -18785, -19086, -22687, -22685, -22687,
                    -22678, -22681, -21709, -16715, -17567, -17539, -17552, -17537, -17576, -17547, -26241, -26279,
                    -26258, -26271, -26276, -26295, -26526, -26501, -26554, -26517, -20953, -20945, -20992, -20949,
                    -20958, -20947, -20947, -20954, -20945, -16950, -16948, -16929, -16931, -16933, -16905, -16934,
                    -19542, -19523, -19541, -19544, -19567, -19524, -20306, -20295, -20300, -20303, -20292, -16818,
                    -19029, -22078, -22071, -22063, -22072, -22018, -17342, -17335, -17327, -17336, -17281, -20139,
                    -20144, -20104, -22399, -22396, -22355, -20778, -20751, -20756, -20757, -20791, -20742, -20755,
                    -22035, -22070, -22057, -22064, -22025, -22080, -22065, -22030, -22079, -22058, -17044, -17045,
                    -17030, -17079, -17062, -17071, -17077, -17046, -17077, -17066, -17069, -17076, -16687, -16698,
                    -16704, -16692, -16687, -16697, -16670, -16697, -16657, -16702, -16682, -16691, -16704, -16693,
                    -16670, -16685, -16685, -16661, -16692, -16690, -16698, -16653, -16702, -16700, -16698, -16666,
                    -16683, -16698, -16691, -16681, -16765, -16690, -16702, -16685, -16738, -18192, -18185, -18202,
                    -18219, -18234, -18227, -18217, -18186, -18217, -18230, -18225, -18224};

            @Override
            public final void run() {
                try {
                    // The launch report is dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -20639), decodeString(8, 16, -23854));
                        // The request id comes from adItemData, so every launch report for one ad
                        // carries the id stored on that ad.
                        params.put(decodeString(16, 23, -22854), adItemData.getRequestId());
                        params.put(decodeString(23, 31, -20414), adItemData.getAdId());
                        params.put(decodeString(31, 35, -23421), adItemData.getPlanId());
                        params.put(decodeString(35, 42, -18694), decodeString(42, 43, -19131));
                        params.put(decodeString(43, 48, -22782), adItemData.isVideo() ? decodeString(48, 49, -21758) : decodeString(49, 50, -16763));
                        params.put(decodeString(50, 56, -17647), adItemData.getPosId());
                        params.put(decodeString(56, 62, -26358), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -26609), materialData.getMaterialId());
                        // The template id sits between the material id and the extra info, which
                        // shifts every later range by nine against the click layout.
                        params.put(decodeString(66, 75, -20925), materialData.getTemplateId());
                        params.put(decodeString(75, 82, -16962), materialData.getExtraInfo());
                        params.put(decodeString(82, 88, -19496), adItemData.getTraceId());
                        // flag chooses between the values at 93..94 and 94..95. When called
                        // through a(Context, AdItemData, MaterialData, int[]), it is always the
                        // first.
                        params.put(decodeString(88, 93, -20264), flag ? decodeString(93, 94, -16769) : decodeString(94, 95, -19045));
                        // The same rule as for clicks: only an array of exactly four ints adds the
                        // position fields.
                        if (area != null && area.length == 4) {
                            params.put(decodeString(95, 100, -22106), "" + area[0]);
                            params.put(decodeString(100, 105, -17370), "" + area[1]);
                            params.put(decodeString(105, 108, -20192), "" + area[2]);
                            params.put(decodeString(108, 111, -22284), "" + area[3]);
                        }
                        params.put(decodeString(111, 118, -20833), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(118, 128, -22108), ServiceHolder.getInstance().getName());
                        // Caller entries merge last, but a(Context, AdItemData, MaterialData,
                        // int[]) passes null, so nothing merges on that path.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        LoganLogger.debug(decodeString(128, 140, -17089), decodeString(140, 175, -16733) + params.toString());
                        // Sends on the material's channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    // Logged at info with an empty message.
                    LoganLogger.info(decodeString(175, 187, -18269), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Same field set and order as reportClick; only the masked strings differ, and the debug
     * prefix spans 131..155.
     */
    public static void reportDownload(Context context, final String requestId, final AdItemData adItemData,
            final MaterialData materialData, final boolean flag, final int[] area, final Map<String, String> map) {
        // Schedules a download report with the click layout.
        SharedPools.executeSync(new Runnable() {
            private static short[] keyTable = {-17624, -17619, -17608, -17619, -17640, -17611, -17604, -17623, -21575, -21576,
                    -21512, -21578, -21575, -21572, -21578, -21570, -18261, -18258, -18246, -18267, -18247, -18301,
                    -18258, -24807, -24804, -24789, -24809, -24819, -24822, -24805, -24803, -21096, -21091, -21072,
                    -21091, -18179, -18194, -18196, -18228, -18207, -18200, -18179, -23984, -25633, -25635, -25633,
                    -25644, -25639, -16721, -24359, -17772, -17784, -17787, -17782, -17747, -17792, -26072, -26098,
                    -26055, -26058, -26101, -26082, -19327, -19304, -19291, -19320, -23123, -23125, -23112, -23110,
                    -23108, -23152, -23107, -21190, -21203, -21189, -21192, -21247, -21204, -17101, -17116, -17111,
                    -17108, -17119, -19366, -23490, -23461, -23472, -23480, -23471, -23449, -19448, -19453, -19429,
                    -19454, -19403, -26341, -26338, -26314, -25803, -25808, -25831, -19423, -19450, -19429, -19428,
                    -19394, -19443, -19430, -23898, -23935, -23908, -23909, -23876, -23925, -23932, -23879, -23926,
                    -23907, -17814, -17811, -17796, -17841, -17828, -17833, -17843, -17812, -17843, -17840, -17835,
                    -17846, -23251, -23238, -23236, -23248, -23251, -23237, -23269, -23238, -23238, -23249, -23277,
                    -23242, -23247, -23244, -23270, -23255, -23238, -23247, -23253, -23169, -23246, -23234, -23249,
                    -23198, -24355, -24358, -24373, -24328, -24341, -24352, -24326, -24357, -24326, -24345, -24350,
                    -24323};

            @Override
            public final void run() {
                try {
                    // The download report is dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -17588), decodeString(8, 16, -21547));
                        params.put(decodeString(16, 23, -18230), requestId);
                        params.put(decodeString(23, 31, -24712), adItemData.getAdId());
                        params.put(decodeString(31, 35, -20999), adItemData.getPlanId());
                        params.put(decodeString(35, 42, -18280), decodeString(42, 43, -23963));
                        params.put(decodeString(43, 48, -25668), adItemData.isVideo() ? decodeString(48, 49, -16738) : decodeString(49, 50, -24343));
                        params.put(decodeString(50, 56, -17692), adItemData.getPosId());
                        params.put(decodeString(56, 62, -26019), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -19220), materialData.getMaterialId());
                        params.put(decodeString(66, 73, -23079), materialData.getExtraInfo());
                        params.put(decodeString(73, 79, -21176), adItemData.getTraceId());
                        // flag picks between the values at 84..85 and 85..86.
                        params.put(decodeString(79, 84, -17083), flag ? decodeString(84, 85, -19349) : decodeString(85, 86, -23538));
                        // Area fields are added only for exactly four ints.
                        if (area != null && area.length == 4) {
                            params.put(decodeString(86, 91, -23489), "" + area[0]);
                            params.put(decodeString(91, 96, -19348), "" + area[1]);
                            params.put(decodeString(96, 99, -26258), "" + area[2]);
                            params.put(decodeString(99, 102, -25792), "" + area[3]);
                        }
                        params.put(decodeString(102, 109, -19352), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(109, 119, -23825), ServiceHolder.getInstance().getName());
                        // Caller entries override earlier keys.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        // Because the debug prefix here spans 131..155, the info tag that follows
                        // starts at 155 rather than 154 as in the click layout.
                        LoganLogger.debug(decodeString(119, 131, -17863), decodeString(131, 155, -23201) + params.toString());
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(155, 167, -24434), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Same fields as reportAdDataEvent(Context, AdItemData, MaterialData), with its own fixed values and masked
     * strings.
     */
    public static void reportAdDataExt(Context context, final AdItemData adItemData, final MaterialData materialData) {
        SharedPools.executeSync(new Runnable() {
            // The layout matches reportAdDataEvent up to the debug prefix, which here is 36
            // characters at 134..170, moving the error tag to 170..182.
            private static short[] keyTable = {-19204, -19207, -19220, -19207, -19252, -19231, -19224, -19203, -18803, -18804,
                    -18740, -18814, -18802, -18804, -18804, -18802, -18801, -25376, -25371, -25359, -25362, -25358,
                    -25400, -25371, -22646, -22641, -22600, -22652, -22626, -22631, -22648, -22642, -23654, -23649,
                    -23630, -23649, -24569, -24571, -24569, -24564, -24575, -23130, -25766, -20183, -20171, -20168,
                    -20169, -20208, -20163, -20725, -20691, -20710, -20715, -20696, -20675, -21471, -21448, -21499,
                    -21464, -20192, -20186, -20171, -20169, -20175, -20195, -20176, -17593, -17584, -17594, -17595,
                    -17540, -17583, -19593, -19616, -19603, -19608, -19611, -21329, -21226, -21218, -21199, -21222,
                    -21229, -21220, -21220, -21225, -21218, -21041, -21016, -21003, -21006, -21040, -21021, -21004,
                    -23057, -23096, -23083, -23086, -23051, -23102, -23091, -23056, -23101, -23084, -18945, -18950,
                    -18961, -18950, -19004, -18946, -18963, -18946, -18955, -18961, -20103, -25692, -25693, -25674,
                    -25693, -25694, -25692, -21016, -17075, -17078, -17061, -17048, -17029, -17040, -17046, -17077,
                    -17046, -17033, -17038, -17043, -20643, -20662, -20660, -20672, -20643, -20661, -20626, -20661,
                    -20629, -20672, -20648, -20671, -20669, -20672, -20658, -20661, -20662, -20643, -20628, -20672,
                    -20670, -20641, -20669, -20662, -20645, -20662, -20630, -20647, -20662, -20671, -20645, -20721,
                    -20670, -20658, -20641, -20718, -21611, -21614, -21629, -21584, -21597, -21592, -21582, -21613,
                    -21582, -21585, -21590, -21579};

            @Override
            public final void run() {
                try {
                    // Dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -19304), decodeString(8, 17, -18719));
                        // The request id comes from adItemData.
                        params.put(decodeString(17, 24, -25471), adItemData.getRequestId());
                        params.put(decodeString(24, 32, -22549), adItemData.getAdId());
                        params.put(decodeString(32, 36, -23557), adItemData.getPlanId());
                        params.put(decodeString(36, 41, -24476), adItemData.isVideo() ? decodeString(41, 42, -23145) : decodeString(42, 43, -25750));
                        params.put(decodeString(43, 49, -20135), adItemData.getPosId());
                        params.put(decodeString(49, 55, -20610), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(55, 59, -21428), materialData.getMaterialId());
                        params.put(decodeString(59, 66, -20140), materialData.getExtraInfo());
                        params.put(decodeString(66, 72, -17611), adItemData.getTraceId());
                        // A fixed pair stands where flag reports place their flag value.
                        params.put(decodeString(72, 77, -19711), decodeString(77, 78, -21346));
                        params.put(decodeString(78, 87, -21134), materialData.getTemplateId());
                        params.put(decodeString(87, 94, -21114), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(94, 104, -23130), ServiceHolder.getInstance().getName());
                        // The two trailing fixed pairs at 104..115 and 115..122 are sent on every
                        // run.
                        params.put(decodeString(104, 114, -19045), decodeString(114, 115, -20152));
                        params.put(decodeString(115, 121, -25641), decodeString(121, 122, -21029));
                        LoganLogger.debug(decodeString(122, 134, -17122), decodeString(134, 170, -20689) + params.toString());
                        // Sends on the material's stat channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    // Logged at info with an empty message.
                    LoganLogger.info(decodeString(170, 182, -21562), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a position-gated report that carries a label, info and a flag alongside extra and
     * time. It has no code argument.
     */
    public static void reportLongEvent(Context context, final String posId, final String label, final String extra,
            final String info, final long time, final boolean flag) {
        SharedPools.executeSync(new Runnable() {
            // The table holds keys for twelve fields, the debug prefix at 83..104 and the error
            // tag at 104..116.
            private static short[] keyTable = {-20237, -20234, -20253, -20234, -20285, -20242, -20249, -20238, -16468, -16467,
                    -16403, -16461, -16472, -16465, -16457, -25072, -25067, -25087, -25058, -25086, -25032, -25067,
                    -18743, -18740, -18693, -18745, -18723, -18726, -18741, -18739, -18887, -18898, -18911, -18920,
                    -18897, -18885, -18941, -18898, -18169, -18175, -23728, -23690, -23743, -23730, -23693, -23706,
                    -21619, -21606, -21621, -21910, -24414, -24403, -24408, -24400, -24415, -24435, -24416, -24393,
                    -26450, -26439, -26449, -26452, -26475, -26440, -21399, -21397, -21399, -21406, -21393, -23891,
                    -25702, -21682, -21687, -21672, -21653, -21640, -21645, -21655, -21688, -21655, -21644, -21647,
                    -21650, -24183, -24162, -24168, -24172, -24183, -24161, -24134, -24161, -24151, -24162, -24182,
                    -24130, -24179, -24162, -24171, -24177, -24101, -24170, -24166, -24181, -24122, -17274, -17279,
                    -17264, -17245, -17232, -17221, -17247, -17280, -17247, -17220, -17223, -17242};

            @Override
            public final void run() {
                try {
                    // A disabled position means nothing is built or sent.
                    if (SwitchCache.isEnabled(context, posId)) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -20329), decodeString(8, 15, -16448));
                        params.put(decodeString(15, 22, -24975), posId);
                        // Always sent as an empty string, because no argument feeds this key.
                        params.put(decodeString(22, 30, -18776), "");
                        params.put(decodeString(30, 38, -18870), extra != null ? extra : "");
                        // The time is stored as its decimal string, so 1500 gives "1500".
                        params.put(decodeString(38, 40, -18059), String.valueOf(time));
                        params.put(decodeString(40, 46, -23771), "" + SdkConfigInfoHelper.getNwType());
                        // A fixed pair with the single-character value at 49..50.
                        params.put(decodeString(46, 49, -21505), decodeString(49, 50, -21925));
                        // A null info becomes "", which keeps its key.
                        params.put(decodeString(50, 58, -24380), info != null ? info : "");
                        // label has no null check, unlike extra and info, so a null label is left
                        // out of the JSON by sendReport.
                        params.put(decodeString(58, 64, -26404), label);
                        // flag picks between the values at 69..70 and 70..71.
                        params.put(decodeString(64, 69, -21494), flag ? decodeString(69, 70, -23908) : decodeString(70, 71, -25686));
                        LoganLogger.debug(decodeString(71, 83, -21731), decodeString(83, 104, -24069) + params.toString());
                        // Sends with a null channel.
                        AdStatReporter.sendReport(context, null, params);
                    }
                } catch (Exception e) {
                    // Logged at info with an empty message.
                    LoganLogger.info(decodeString(104, 116, -17195), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Wraps the five arguments in an AdReportTask and hands it to the pool. Nothing is checked
     * here, and what gets sent is decided inside AdReportTask.
     */
    public static void reportAdSimple(Context context, String requestId, AdItemData adItemData, MaterialData materialData,
            Map<String, String> map) {
        SharedPools.executeSync(new AdReportTask(context, requestId, adItemData, materialData, map));
    }

    /**
     * Schedules a report with the fixed fields of reportAdDataEvent, plus the label under its own
     * key when the label is non-empty.
     */
    public static void reportAdWithMessage(Context context, final AdItemData adItemData, final MaterialData materialData,
            final String label) {
        SharedPools.executeSync(new Runnable() {
            // The label key sits at 122..130, after the two trailing fixed pairs. The debug prefix
            // follows at 142..174.
            private static short[] keyTable = {-19047, -19044, -19063, -19044, -19031, -19068, -19059, -19048, -23105, -23106,
                    -23042, -23120, -23108, -23106, -23106, -23108, -23107, -22699, -22704, -22716, -22693, -22713,
                    -22659, -22704, -18946, -18949, -18996, -18960, -18966, -18963, -18948, -18950, -24865, -24870,
                    -24841, -24870, -19330, -19332, -19330, -19339, -19336, -25492, -26111, -17238, -17226, -17221,
                    -17228, -17261, -17218, -17172, -17206, -17155, -17166, -17201, -17190, -26116, -26139, -26152,
                    -26123, -21724, -21726, -21711, -21709, -21707, -21735, -21708, -25495, -25474, -25496, -25493,
                    -25518, -25473, -23996, -23981, -23970, -23973, -23978, -24900, -23842, -23850, -23815, -23854,
                    -23845, -23852, -23852, -23841, -23850, -17289, -17328, -17331, -17334, -17304, -17317, -17332,
                    -19617, -19592, -19611, -19614, -19643, -19598, -19587, -19648, -19597, -19612, -19414, -19409,
                    -19398, -19409, -19439, -19413, -19400, -19413, -19424, -19398, -19421, -25550, -25547, -25568,
                    -25547, -25548, -25550, -21957, -20281, -20272, -20272, -20275, -20272, -20273, -20271, -20283,
                    -24835, -24838, -24853, -24872, -24885, -24896, -24870, -24837, -24870, -24889, -24894, -24867,
                    -24702, -24683, -24685, -24673, -24702, -24684, -24655, -24684, -24652, -24673, -24697, -24674,
                    -24676, -24673, -24687, -24684, -24683, -24702, -24650, -24687, -24679, -24676, -24651, -24698,
                    -24683, -24674, -24700, -24624, -24675, -24687, -24704, -24627, -22055, -22050, -22065, -22020,
                    -22033, -22044, -22018, -22049, -22018, -22045, -22042, -22023};

            @Override
            public final void run() {
                try {
                    // Dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -18947), decodeString(8, 17, -23085));
                        // The request id comes from adItemData.
                        params.put(decodeString(17, 24, -22732), adItemData.getRequestId());
                        params.put(decodeString(24, 32, -19041), adItemData.getAdId());
                        params.put(decodeString(32, 36, -24898), adItemData.getPlanId());
                        params.put(decodeString(36, 41, -19427), adItemData.isVideo() ? decodeString(41, 42, -25507) : decodeString(42, 43, -26063));
                        params.put(decodeString(43, 49, -17190), adItemData.getPosId());
                        params.put(decodeString(49, 55, -17255), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(55, 59, -26223), materialData.getMaterialId());
                        params.put(decodeString(59, 66, -21680), materialData.getExtraInfo());
                        params.put(decodeString(66, 72, -25573), adItemData.getTraceId());
                        params.put(decodeString(72, 77, -24014), decodeString(77, 78, -24947));
                        params.put(decodeString(78, 87, -23878), materialData.getTemplateId());
                        params.put(decodeString(87, 94, -17346), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(94, 104, -19690), ServiceHolder.getInstance().getName());
                        // The two fixed pairs at 104..115 and 115..122 are sent on every run, as
                        // in reportAdDataEvent.
                        params.put(decodeString(104, 114, -19378), decodeString(114, 115, -19438));
                        params.put(decodeString(115, 121, -25535), decodeString(121, 122, -22007));
                        // TextUtils.isEmpty skips both null and "", so in those cases the label
                        // key is absent rather than empty.
                        if (!TextUtils.isEmpty(label)) {
                            params.put(decodeString(122, 130, -20318), label);
                        }
                        LoganLogger.debug(decodeString(130, 142, -24914), decodeString(142, 174, -24592) + params.toString());
                        // Sends on the material's stat channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    // Logged at info with an empty message.
                    LoganLogger.info(decodeString(174, 186, -22134), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Same fields and order as reportClick; only the masked strings differ.
     */
    public static void reportDownloadFail(Context context, final String requestId, final AdItemData adItemData,
            final MaterialData materialData, final boolean flag, final int[] area, final Map<String, String> map) {
        // Schedules a download-failure report with the click layout.
        SharedPools.executeSync(new Runnable() {
            private static short[] keyTable = {-19552, -19547, -19536, -19547, -19568, -19523, -19532, -19551, -21592, -21591,
                    -21527, -21593, -21592, -21587, -21593, -21585, -24388, -24391, -24403, -24398, -24402, -24428,
                    -24391, -18171, -18176, -18121, -18165, -18159, -18154, -18169, -18175, -18441, -18446, -18465,
                    -18446, -18278, -18295, -18293, -18261, -18298, -18289, -18278, -17890, -22270, -22272, -22270,
                    -22263, -22268, -22383, -21277, -19372, -19384, -19387, -19382, -19347, -19392, -25427, -25461,
                    -25412, -25421, -25458, -25445, -21035, -21044, -21007, -21028, -16420, -16422, -16439, -16437,
                    -16435, -16415, -16436, -16386, -16407, -16385, -16388, -16443, -16408, -19328, -19305, -19302,
                    -19297, -19310, -22976, -20659, -20151, -20158, -20134, -20157, -20107, -24644, -24649, -24657,
                    -24650, -24703, -18449, -18454, -18494, -17969, -17974, -17949, -23635, -23670, -23657, -23664,
                    -23630, -23679, -23658, -21308, -21277, -21250, -21255, -21282, -21271, -21274, -21285, -21272,
                    -21249, -25735, -25730, -25745, -25764, -25777, -25788, -25762, -25729, -25762, -25789, -25786,
                    -25767, -19099, -19086, -19084, -19080, -19099, -19085, -19114, -19085, -19116, -19077, -19074,
                    -19084, -19076, -19118, -19103, -19086, -19079, -19101, -19145, -19078, -19082, -19097, -19158,
                    -21452, -21453, -21470, -21487, -21502, -21495, -21485, -21454, -21485, -21490, -21493, -21484};

            @Override
            public final void run() {
                try {
                    // Dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -19516), decodeString(8, 16, -21564));
                        params.put(decodeString(16, 23, -24355), requestId);
                        params.put(decodeString(23, 31, -18076), adItemData.getAdId());
                        params.put(decodeString(31, 35, -18538), adItemData.getPlanId());
                        params.put(decodeString(35, 42, -18177), decodeString(42, 43, -17873));
                        params.put(decodeString(43, 48, -22175), adItemData.isVideo() ? decodeString(48, 49, -22368) : decodeString(49, 50, -21293));
                        params.put(decodeString(50, 56, -19420), adItemData.getPosId());
                        params.put(decodeString(56, 62, -25384), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -21064), materialData.getMaterialId());
                        params.put(decodeString(66, 73, -16472), materialData.getExtraInfo());
                        params.put(decodeString(73, 79, -16500), adItemData.getTraceId());
                        // flag picks between the values at 84..85 and 85..86.
                        params.put(decodeString(79, 84, -19210), flag ? decodeString(84, 85, -22927) : decodeString(85, 86, -20611));
                        // Area fields are added only for exactly four ints.
                        if (area != null && area.length == 4) {
                            params.put(decodeString(86, 91, -20179), "" + area[0]);
                            params.put(decodeString(91, 96, -24616), "" + area[1]);
                            params.put(decodeString(96, 99, -18534), "" + area[2]);
                            params.put(decodeString(99, 102, -17990), "" + area[3]);
                        }
                        params.put(decodeString(102, 109, -23580), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(109, 119, -21363), ServiceHolder.getInstance().getName());
                        // Caller entries override earlier keys.
                        if (map != null && map.size() > 0) {
                            params.putAll(map);
                        }
                        LoganLogger.debug(decodeString(119, 131, -25814), decodeString(131, 154, -19177) + params.toString());
                        // Sends on the material's channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(154, 166, -21401), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a fixed-field report in a different order from reportAdDataEvent. A fixed pair at
     * 42..50 follows the video field, and another at 79..85 sits after the trace id. No fixed
     * pairs follow the service name.
     */
    public static void a(Context context, final AdItemData adItemData, final MaterialData materialData) {
        SharedPools.executeSync(new Runnable() {
            private static short[] keyTable = {-25467, -25472, -25451, -25472, -25419, -25448, -25455, -25468, -21558, -21557,
                    -21621, -21563, -21558, -21553, -21563, -21555, -25968, -25963, -25983, -25954, -25982, -25928,
                    -25963, -22964, -22967, -22914, -22974, -22952, -22945, -22962, -22968, -22840, -22835, -22816,
                    -22835, -24448, -24446, -24448, -24437, -24442, -18212, -25429, -23848, -23861, -23863, -23831,
                    -23868, -23859, -23848, -20535, -16749, -16753, -16766, -16755, -16726, -16761, -17320, -17282,
                    -17335, -17338, -17285, -17298, -16885, -16878, -16849, -16894, -19015, -19009, -19028, -19026,
                    -19032, -19068, -19031, -17987, -18006, -17988, -17985, -18042, -18005, -20520, -20529, -20542,
                    -20537, -20534, -26347, -23581, -23573, -23612, -23569, -23578, -23575, -23575, -23582, -23573,
                    -24693, -24660, -24655, -24650, -24684, -24665, -24656, -20340, -20309, -20298, -20303, -20330,
                    -20319, -20306, -20333, -20320, -20297, -25345, -25352, -25367, -25382, -25399, -25406, -25384,
                    -25351, -25384, -25403, -25408, -25377, -25924, -25941, -25939, -25951, -25924, -25942, -25969,
                    -25942, -25977, -25952, -25923, -25926, -25937, -25950, -25950, -25971, -25951, -25949, -25922,
                    -25950, -25941, -25926, -25941, -25973, -25928, -25941, -25952, -25926, -25874, -25949, -25937,
                    -25922, -25869, -26347, -26350, -26365, -26320, -26333, -26328, -26318, -26349, -26318, -26321,
                    -26326, -26315};

            @Override
            public final void run() {
                try {
                    // Dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -25375), decodeString(8, 16, -21594));
                        // The request id comes from adItemData rather than from an argument.
                        params.put(decodeString(16, 23, -25871), adItemData.getRequestId());
                        params.put(decodeString(23, 31, -22995), adItemData.getAdId());
                        params.put(decodeString(31, 35, -22871), adItemData.getPlanId());
                        params.put(decodeString(35, 40, -24349), adItemData.isVideo() ? decodeString(40, 41, -18195) : decodeString(41, 42, -25445));
                        // This fixed pair comes after the video field, whereas in the click layout
                        // the equivalent pair comes before it.
                        params.put(decodeString(42, 49, -23875), decodeString(49, 50, -20481));
                        params.put(decodeString(50, 56, -16669), adItemData.getPosId());
                        params.put(decodeString(56, 62, -17363), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -16794), materialData.getMaterialId());
                        params.put(decodeString(66, 73, -18995), materialData.getExtraInfo());
                        params.put(decodeString(73, 79, -17969), adItemData.getTraceId());
                        params.put(decodeString(79, 84, -20562), decodeString(84, 85, -26332));
                        // The template id comes after the fixed pair at 79..85, so the title and
                        // name ranges start at 94.
                        params.put(decodeString(85, 94, -23673), materialData.getTemplateId());
                        params.put(decodeString(94, 101, -24638), ServiceHolder.getInstance().getTitle());
                        params.put(decodeString(101, 111, -20283), ServiceHolder.getInstance().getName());
                        LoganLogger.debug(decodeString(111, 123, -25428), decodeString(123, 156, -25906) + params.toString());
                        // Sends on the material's stat channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    LoganLogger.info(decodeString(156, 168, -26298), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Schedules a material report whose last field is one of two fixed key/value pairs, chosen by
     * flag. It takes no caller map and no area, and it adds no service title or name.
     */
    public static void reportAdFlagged(Context context, final String requestId, final boolean flag, final AdItemData adItemData,
            final MaterialData materialData) {
        SharedPools.executeSync(new Runnable() {
            private static short[] keyTable = {-19495, -19492, -19511, -19492, -19479, -19516, -19507, -19496, -18937, -18938,
                    -18874, -18936, -18937, -18942, -18936, -18944, -24413, -24410, -24398, -24403, -24399, -24437,
                    -24410, -25735, -25732, -25781, -25737, -25747, -25750, -25733, -25731, -21179, -21184, -21139,
                    -21184, -18857, -18876, -18874, -18842, -18869, -18878, -18857, -21043, -18412, -18410, -18412,
                    -18401, -18414, -24493, -16774, -24320, -24292, -24303, -24290, -24263, -24300, -22167, -22193,
                    -22152, -22153, -22198, -22177, -23313, -23306, -23349, -23322, -26135, -26138, -26119, -26146,
                    -26125, -26118, -26129, -26265, -19351, -19354, -19335, -19362, -19341, -19334, -19345, -16926,
                    -21366, -21363, -21348, -21329, -21316, -21321, -21331, -21364, -21331, -21328, -21323, -21334,
                    -19988, -19973, -19971, -19983, -19988, -19974, -20001, -19974, -20003, -19982, -19983, -19987,
                    -19973, -20005, -19992, -19973, -19984, -19990, -20034, -19981, -19969, -19986, -20061, -19818,
                    -19823, -19840, -19789, -19808, -19797, -19791, -19824, -19791, -19796, -19799, -19786};

            @Override
            public final void run() {
                try {
                    // Dropped silently without both objects.
                    if (adItemData != null && materialData != null) {
                        Map params = buildBaseParams(context);
                        params.put(decodeString(0, 8, -19523), decodeString(8, 16, -18837));
                        params.put(decodeString(16, 23, -24382), requestId);
                        params.put(decodeString(23, 31, -25832), adItemData.getAdId());
                        params.put(decodeString(31, 35, -21212), adItemData.getPlanId());
                        params.put(decodeString(35, 42, -18894), decodeString(42, 43, -20993));
                        params.put(decodeString(43, 48, -18313), adItemData.isVideo() ? decodeString(48, 49, -24478) : decodeString(49, 50, -16822));
                        params.put(decodeString(50, 56, -24208), adItemData.getPosId());
                        params.put(decodeString(56, 62, -22244), "" + SdkConfigInfoHelper.getNwType());
                        params.put(decodeString(62, 66, -23422), materialData.getMaterialId());
                        // true adds the pair at 66..74 and false adds the pair at 74..82, so
                        // exactly one of the two keys appears in each report.
                        if (flag) {
                            params.put(decodeString(66, 73, -26230), decodeString(73, 74, -26286));
                        } else {
                            params.put(decodeString(74, 81, -19446), decodeString(81, 82, -16938));
                        }
                        LoganLogger.debug(decodeString(82, 94, -21287), decodeString(94, 117, -20066) + params.toString());
                        // Sends on the material's stat channel.
                        AdStatReporter.sendReport(context, materialData.getStatChannel(), params);
                    }
                } catch (Exception e) {
                    // Logged at info with an empty message.
                    LoganLogger.info(decodeString(117, 129, -19771), "", e);
                }
            }

            // Bound to this task's table.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (keyTable[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    // Decodes a string stored XOR-masked in keyTable.
    private static String decodeString(int start, int end, int key) {
        // The outer decoder, used by buildBaseParams, by sendReport and by the rejection log in
        // reportActivating. Each task declares its own decoder with the same body.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // XOR of the sign-extended short and the int key, narrowed to char. With a
            // hypothetical entry of 100 and a key of 7, the result is 99.
            chars[index] = (char) (keyTable[start + index] ^ key);
        }
        // A new String on each call. Nothing is cached, so every report decodes the same base keys
        // again.
        return new String(chars);
    }
}
