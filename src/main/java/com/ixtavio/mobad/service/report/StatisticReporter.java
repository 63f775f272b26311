/*
 * Builds JSON statistic records from device and app fields and hands them to a StatisticProvider
 * for upload through SharedPools.executeSync. Callers use the process-wide instance from
 * getInstance and must call init first, because init creates both providers and stores the
 * context, app id and scene that buildBaseJson and the report methods read. Most report methods
 * start from buildBaseJson, add their own keys and pass the object to sendReport. reportDailyIfDue
 * instead limits itself to one upload per 24 hours, using a last-report time kept by
 * RecordProvider. Every JSON key is produced at runtime by decodeString, and failures are logged
 * rather than thrown.
 */
package com.ixtavio.mobad.service.report;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.config.AppConfig;
import com.ixtavio.cmn.device.SystemPropertyReader;
import com.ixtavio.cmn.stats.StHelper;
import com.ixtavio.mobad.provider.record.RecordProvider;
import com.ixtavio.mobad.provider.statistic.StatisticModelIdentify;
import com.ixtavio.mobad.provider.statistic.StatisticProvider;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装统计事件并交给统计服务上报
 */
public class StatisticReporter {

    /**
     * The only source for decodeString: each key or constant is a start/end slice of this table
     * XORed with a per-call key. Call sites address slices by absolute position, so inserting or
     * removing a value shifts every later slice.
     */
    private static final short[] encodedChars = {54, 55, 37, 78, 91, 427, 430, 443, 430, 411, 438, 447, 426, 3143, 3142, 3078, 3160, 3139, 3140, 3164, 3687, 3682, 3702, 3689, 3701, 3663, 3682, 1528, 1534, 6616, 6621, 6634, 6614, 6604, 6603, 6618, 6620, 9856, 9894, 9873, 9886, 9891, 9910, 3283, 3268, 3275, 3314, 3269, 3281, 3305, 3268, 576, 599, 582, 4502, 9790, 9791, 9743, 9763, 9768, 9769, 6694, 6692, 6713, 6709, 6707, 6693, 6693, 4672, 4711, 4722, 4711, 4730, 4704, 4711, 4730, 4720, 4702, 4722, 4733, 4722, 4724, 4726, 4705, 262, 273, 273, 268, 273, 345, 4034, 4051, 4051, 4074, 4039, 2841, 2817, 2859, 2843, 2824, 2823, 2829, 8456, 8464, 8501, 8473, 8467, 8477, 8458, 8937, 8929, 8940, 6432, 6452, 3168, 3197, 3185, 3148, 3179, 3171, 3178, 5421, 5416, 5437, 5416, 5405, 5424, 5433, 5420, 9313, 9312, 9248, 9326, 9313, 9316, 9326, 9318, 8307, 8310, 8290, 8317, 8289, 8283, 8310, 2576, 2581, 2594, 2590, 2564, 2563, 2578, 2580, 3377, 3362, 3360, 3328, 3373, 3364, 3377, 2403, 6186, 6156, 6203, 6196, 6153, 6172, 2966, 2993, 2980, 2993, 2988, 2998, 2993, 2988, 2982, 2952, 2980, 2987, 2980, 2978, 2976, 2999, 7085, 7098, 7098, 7079, 7098, 7154, 4855, 4850, 4839, 4850, 4807, 4842, 4835, 4854, 8171, 8170, 8106, 8180, 8175, 8168, 8176, 7386, 7391, 7371, 7380, 7368, 7410, 7391, 8924, 8922, 5301, 5296, 5255, 5307, 5281, 5286, 5303, 5297, 5673, 5694, 5681, 5637, 5694, 5673, 5674, 4173, 4172, 4177, 4214, 4170, 4176, 4183, 4166, 4160, 8299, 8269, 8314, 8309, 8264, 8285, 2505, 2507, 2518, 2522, 2524, 2506, 2506, 9799, 9808, 9823, 9830, 9809, 9797, 9853, 9808, 6159, 6168, 6153, 6775, 7963, 7996, 7977, 7996, 7969, 7995, 7996, 7969, 7979, 7941, 7977, 7974, 7977, 7983, 7981, 7994, 7279, 7288, 7288, 7269, 7288, 7216, 3352, 3357, 3336, 3357, 3368, 3333, 3340, 3353, 1579, 1578, 1642, 1588, 1583, 1576, 1584, 1617, 1620, 1600, 1631, 1603, 1657, 1620, 3259, 3261, 254, 251, 204, 240, 234, 237, 252, 250, 2705, 2743, 2688, 2703, 2738, 2727, 3731, 3716, 3723, 3762, 3717, 3729, 3753, 3716, 9873, 9862, 9879, 4709, 5610, 5611, 5595, 5623, 5628, 5629, 7356, 7323, 7310, 7323, 7302, 7324, 7323, 7302, 7308, 7330, 7310, 7297, 7310, 7304, 7306, 7325, 6143, 6120, 6120, 6133, 6120, 6048, 6827, 6830, 6843, 6830, 6811, 6838, 6847, 6826, 8470, 8471, 8535, 8457, 8466, 8469, 8461, 9584, 9589, 9569, 9598, 9570, 9560, 9589, 4899, 4901, 6358, 6355, 6372, 6360, 6338, 6341, 6356, 6354, 7363, 7397, 7378, 7389, 7392, 7413, 9381, 9394, 9405, 9348, 9395, 9383, 9375, 9394, 497, 486, 503, 1039, 1330, 1301, 1280, 1301, 1288, 1298, 1301, 1288, 1282, 1324, 1280, 1295, 1280, 1286, 1284, 1299, 810, 829, 829, 800, 829, 885, 7692, 7689, 7708, 7689, 7740, 7697, 7704, 7693, 3333, 3332, 3396, 3338, 3333, 3328, 3338, 3330, 5129, 5132, 5144, 5127, 5147, 5153, 5132, 2761, 2764, 2811, 2759, 2781, 2778, 2763, 2765, 7034, 7017, 7019, 6987, 7014, 7023, 7034, 1059, 1057, 1078, 1067, 1069, 1068, 1046, 1083, 1074, 1063, 5868, 5834, 5885, 5874, 5839, 5850, 4259, 4228, 4249, 4254, 4284, 4239, 4248, 2929, 2902, 2891, 2892, 2923, 2908, 2899, 2926, 2909, 2890, 910, 921, 916, 913, 924, 3682, 1045, 969, 1006, 1019, 1006, 1011, 1001, 1006, 1011, 1017, 983, 1019, 1012, 1019, 1021, 1023, 1000, 3093, 3074, 3074, 3103, 3074, 3146, 2344, 2349, 2360, 2349, 2328, 2357, 2364, 2345, 5818, 5819, 5883, 5811, 5806, 5798, 5817, 5797, 5811, 8736, 8741, 8753, 8750, 8754, 8712, 8741, 4022, 4019, 3972, 4024, 4002, 4005, 4020, 4018, 7707, 7741, 7690, 7685, 7736, 7725, 7247, 7272, 7285, 7282, 7248, 7267, 7284, 7129, 7166, 7139, 7140, 7107, 7156, 7163, 7110, 7157, 7138, 9477, 9490, 9503, 9498, 9495, 9895, 1674, 9549, 9578, 9599, 9578, 9591, 9581, 9578, 9591, 9597, 9555, 9599, 9584, 9599, 9593, 9595, 9580, 9588, 9571, 9571, 9598, 9571, 9515, 5309, 5304, 5293, 5304, 5261, 5280, 5289, 5308, 1032, 1033, 1097, 1031, 1097, 1044, 1047, 1863, 1888, 1909, 1888, 1917, 1895, 1888, 1917, 1911, 1881, 1909, 1914, 1909, 1907, 1905, 1894, 8815, 8824, 8824, 8805, 8824, 8752, 3128, 3119, 3104, 3092, 3119, 3128, 3131, 9955, 9958, 9971, 9958, 9939, 9982, 9975, 9954, 1210, 1211, 1275, 1189, 1214, 1209, 1185, 3463, 3458, 3478, 3465, 3477, 3503, 3458, 6329, 6335, 2070, 2067, 2084, 2072, 2050, 2053, 2068, 2066, 5605, 5618, 5629, 5577, 5605, 5619, 5604, 5631, 5623, 5626, 8463, 8489, 8478, 8465, 8492, 8505, 2457, 2456, 2437, 2466, 2462, 2436, 2435, 2450, 2452, 6588, 6590, 6563, 6575, 6569, 6591, 6591, 1650, 1637, 1642, 1619, 1636, 1648, 1608, 1637, 8999, 9008, 8993, 7155, 3159, 3184, 3173, 3184, 3181, 3191, 3184, 3181, 3175, 3145, 3173, 3178, 3173, 3171, 3169, 3190, 2130, 2117, 2117, 2136, 2117, 2061, 1905, 1894, 1897, 1885, 1905, 1895, 1904, 1899, 1891, 1902};

    /**
     * Set by init and passed to BrandStore, StHelper and RecordProvider; it stays null until init
     * runs.
     */
    private Context context;
    private String appId;
    /**
     * Written into records as a string by concatenation, so a scene of 3 is stored as "3".
     */
    private int scene;
    /**
     * Read by buildBaseJson, which writes an empty string when it is null or empty; it is a
     * different value from the extraInfo parameter of reportEvent.
     */
    private String extraInfo;
    /**
     * Null until init; the Runnables in sendReport and reportDailyIfDue check it when they run and
     * log instead of reporting.
     */
    private StatisticProvider statisticProvider;
    private RecordProvider recordProvider;
    /**
     * Epoch milliseconds of the last daily upload. 0 means not yet known, so the first outer check
     * in reportDailyIfDue passes and its Runnable loads the stored value from recordProvider.
     */
    private long lastReportTime = 0;

    private static StatisticReporter instance = null;

    private StatisticReporter() {
    }

    /**
     * Returns the lazily created singleton. The first null check avoids the lock once an instance
     * exists, and the check repeated inside the class lock makes concurrent first callers share
     * one object.
     */
    public static StatisticReporter getInstance() {
        if (null != instance) {
            return instance;
        } else {
            synchronized (StatisticReporter.class) {
                if (null == instance) {
                    instance = new StatisticReporter();
                }
                return instance;
            }
        }
    }

    /**
     * 初始化
     */
    public final void init(Context context, String appId, int scene) {
        // Must run before any report; calling it again replaces both providers and the stored
        // context, app id and scene.
        this.context = context;
        this.appId = appId;
        this.scene = scene;
        // The provider is built with a StatisticModelIdentify over AppConfig.get(), so
        // configuration is read once at init.
        statisticProvider = new StatisticProvider(this.context, new StatisticModelIdentify(AppConfig.get()));
        recordProvider = new RecordProvider(context);
    }

    /**
     * Common fields for every record: app id, brand, manufacturer, a device id from StHelper, a
     * system property and extraInfo. A JSONException propagates, and each caller's catch logs it.
     */
    private JSONObject buildBaseJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(decodeString(90, 95, 4003), appId);
        json.put(decodeString(95, 102, 2921), BrandStore.loadBrand(context));
        json.put(decodeString(102, 109, 8568), BuildInfo.getManufacturer());
        json.put(decodeString(109, 112, 8840), StHelper.getAnId2(context));
        json.put(decodeString(112, 114, 6485), SystemPropertyReader.readSystemProperty());
        json.put(decodeString(114, 121, 3077), !TextUtils.isEmpty(extraInfo) ? extraInfo : "");
        return json;
    }

    /**
     * 上报事件
     */
    public final void reportEvent(String event, String ruleId, String extraInfo, int subVersion, long value) {
        try {
            JSONObject json = buildBaseJson();
            // Each report method first writes a constant, decoded from its own slice, under a
            // leading key, followed by its parameters.
            json.put(decodeString(283, 291, 3452), decodeString(291, 298, 1607));
            json.put(decodeString(298, 305, 1584), event);
            // value goes in as a JSON number, while scene on the next line goes in as a string.
            json.put(decodeString(305, 307, 3273), value);
            json.put(decodeString(307, 315, 159), ruleId);
            json.put(decodeString(315, 321, 2788), scene + "");
            // Uses the parameter, not the field of the same name; null becomes an empty string,
            // whereas event and ruleId are put as given.
            json.put(decodeString(321, 329, 3808), extraInfo == null ? "" : extraInfo);
            json.put(decodeString(329, 332, 9955), decodeString(332, 333, 4695));
            // subVersion is stored as a string here, while reportLog and reportExtended store it
            // as a number.
            json.put(decodeString(333, 339, 5528), String.valueOf(subVersion));

            sendReport(json);
        } catch (Exception e) {
            // Any failure, including a decoding or JSON error, is logged with its exception and
            // not rethrown to the caller.
            LoganLogger.warn(decodeString(339, 355, 7407), decodeString(355, 361, 6042), e);
        }
    }

    /**
     * Status record that also carries the title and name from ServiceHolder alongside the caller's
     * name, behaviour, type and status strings.
     */
    public final void reportStatus(String pName, String pPehavior, String pType, String PStatus, boolean pIsEntrance) {
        try {
            JSONObject json = buildBaseJson();
            json.put(decodeString(433, 441, 7784), decodeString(441, 449, 3433));
            json.put(decodeString(449, 456, 5224), pName);
            json.put(decodeString(456, 464, 2728), pPehavior);
            json.put(decodeString(464, 471, 6943), pType);
            json.put(decodeString(471, 481, 1090), PStatus);
            json.put(decodeString(481, 487, 5785), scene + "");
            json.put(decodeString(487, 494, 4330), ServiceHolder.getInstance().getTitle());
            json.put(decodeString(494, 504, 2872), ServiceHolder.getInstance().getName());
            // The boolean is written as one of two single-character decoded constants, taken from
            // slice 509 or slice 510.
            json.put(decodeString(504, 509, 1016), pIsEntrance ? decodeString(509, 510, 3667) : decodeString(510, 511, 1061));
            sendReport(json);
        } catch (Exception e) {
            LoganLogger.warn(decodeString(511, 527, 922), decodeString(527, 533, 3184), e);
        }
    }

    /**
     * Flag record with the same ServiceHolder fields and entrance marker as reportStatus but fewer
     * caller values.
     */
    public final void reportFlag(String pFlag, String pName, boolean pIsEntrance) {
        try {
            JSONObject json = buildBaseJson();
            json.put(decodeString(533, 541, 2380), decodeString(541, 550, 5846));
            json.put(decodeString(550, 557, 8769), pFlag);
            json.put(decodeString(557, 565, 4055), pName);
            json.put(decodeString(565, 571, 7790), scene + "");
            json.put(decodeString(571, 578, 7174), ServiceHolder.getInstance().getTitle());
            json.put(decodeString(578, 588, 7056), ServiceHolder.getInstance().getName());
            json.put(decodeString(588, 593, 9587), pIsEntrance ? decodeString(593, 594, 9878) : decodeString(594, 595, 1722));
            sendReport(json);
        } catch (Exception e) {
            LoganLogger.warn(decodeString(595, 611, 9502), decodeString(611, 617, 9489), e);
        }

    }

    /**
     * 距上次上报不足一天时不再上报
     */
    public final void reportDailyIfDue() {
        // 86400000 ms is 24 hours. If the last report was at 1,000,000, calls return here until
        // the clock reaches 87,400,000. This cheap check skips building JSON; the Runnable checks
        // again after loading the stored time.
        if (lastReportTime + 86400000 > System.currentTimeMillis()) {
            return;
        }
        try {
            final JSONObject json = buildBaseJson();
            json.put(decodeString(617, 625, 5337), decodeString(625, 632, 1124));
            // The record is built before the Runnable is created, so the Runnable only reads the
            // final json reference.
            SharedPools.executeSync(new Runnable() {
                // Separate table used only by the Runnable's own decodeString, with negative keys,
                // for its log messages.
                private static final short[] encodedChars = {-21670, -21635, -21656, -21635, -21664, -21638, -21635, -21664, -21654,
                        -21692, -21656, -21657, -21656, -21650, -21652, -21637, -19719, -19726, -19779, -19713, -19736,
                        -19735, -19779, -19714, -19727, -19724, -19720, -19725, -19735, -19779, -19725, -19736, -19727,
                        -19727, -22674, -22711, -22692, -22711, -22700, -22706, -22711, -22700, -22690, -22672, -22692,
                        -22701, -22692, -22694, -22696, -22705, -26356, -26361, -26296, -26358, -26339, -26340, -26296,
                        -26357, -26364, -26367, -26355, -26362, -26340, -26296, -26362, -26339, -26364, -26364, -20027,
                        -19998, -19977, -19998, -19969, -19995, -19998, -19969, -19979, -20005, -19977, -19976, -19977,
                        -19983, -19981, -19996, -25571, -25578, -25511, -25569, -25576, -25584, -25579};

                @Override
                public final void run() {
                    // Without recordProvider, which means init has not run, nothing is reported
                    // and a warning is logged.
                    if (null != recordProvider) {
                        try {
                            // The stored time is loaded only while the in-memory value is not
                            // positive, so after the first load later calls rely on the field.
                            if (lastReportTime <= 0) {
                                lastReportTime = recordProvider.getLastReportTime();
                            }
                            // Repeated with the loaded time: after a restart, the field starts at
                            // 0 and passes the outer check, but a stored time one hour old stops
                            // the report here.
                            if (lastReportTime + 86400000 > System.currentTimeMillis()) {
                                return;
                            }
                            if (null == statisticProvider) {
                                LoganLogger.warn(decodeString(34, 50, -22723), decodeString(50, 68, -26264));
                                return;
                            }
                            // Uses the one-argument report, unlike sendReport, which passes an
                            // empty first argument.
                            statisticProvider.report(json.toString());
                            // Updated only after report returns; if report throws, the catch
                            // leaves the old time so the next call tries again.
                            lastReportTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            // Logged without the exception object, unlike the outer catch.
                            LoganLogger.warn(decodeString(68, 84, -20074), decodeString(84, 91, -25479));
                        }
                    } else {
                        LoganLogger.warn(decodeString(0, 16, -21751), decodeString(16, 34, -19811));
                    }
                }

                // Same XOR scheme as the outer decodeString, but over this Runnable's table:
                // decodeString(0, 16, -21751) builds 16 chars, each encodedChars[i] ^ -21751
                // narrowed to its low 16 bits.
                private static String decodeString(int start, int end, int key) {
                    final char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        short value = encodedChars[start + index];
                        chars[index] = (char) (value ^ key);
                    }
                    return new String(chars);
                }
            });
        } catch (Exception e) {
            // Reached only if building the base JSON or adding the first field fails; errors
            // inside the Runnable are logged there.
            LoganLogger.warn(decodeString(632, 648, 1812), decodeString(648, 654, 8714), e);
        }
    }

    /**
     * 上报指定事件
     */
    public final void reportEventAlt(String event, String query, int subVersion, long value, String ruleId) {
        // Delegates with reordered arguments: a decoded constant fills reportEventFull's query
        // slot, this method's query becomes the category, and ruleId is URL-encoded there.
        reportEventFull(event, decodeString(654, 661, 3147), query, subVersion, value, ruleId);
    }

    /**
     * 上报指定事件日志
     */
    public final void reportLog(String event, String category, int subVersion, long value, String ruleId) {
        // Log record in which ruleId is URL-encoded and category is stored raw; both become empty
        // strings when null.
        try {
            JSONObject json = buildBaseJson();
            json.put(decodeString(188, 196, 4755), decodeString(196, 203, 8071));
            json.put(decodeString(203, 210, 7355), event);
            json.put(decodeString(210, 212, 8878), value);
            // Fixed decoded value rather than a parameter.
            json.put(decodeString(212, 220, 5332), decodeString(220, 227, 5722));
            // subVersion is put as an int, so the record holds a JSON number here.
            json.put(decodeString(227, 236, 4133), subVersion);
            json.put(decodeString(236, 242, 8222), scene + "");
            json.put(decodeString(242, 249, 2489), encodeUrl(ruleId == null ? "" : ruleId));
            json.put(decodeString(249, 257, 9780), category == null ? "" : category);
            json.put(decodeString(257, 260, 6269), decodeString(260, 261, 6726));
            sendReport(json);
        } catch (Exception e) {
            LoganLogger.warn(decodeString(261, 277, 8008), decodeString(277, 283, 7178), e);
        }
    }

    /**
     * 上报指定事件
     */
    public final void reportDuration(String ruleId, String action, String category, long value) {
        // Duration record: value is a number, and action and ruleId are stored without URL
        // encoding; there is no subVersion field.
        try {
            JSONObject json = buildBaseJson();
            json.put(decodeString(361, 369, 6863), decodeString(369, 376, 8570));
            json.put(decodeString(376, 383, 9489), ruleId);
            json.put(decodeString(383, 385, 4945), value);
            json.put(decodeString(385, 393, 6327), action);
            json.put(decodeString(393, 399, 7350), scene + "");
            json.put(decodeString(399, 407, 9430), category == null ? "" : category);
            json.put(decodeString(407, 410, 387), decodeString(410, 411, 1086));
            sendReport(json);
        } catch (Exception e) {
            LoganLogger.warn(decodeString(411, 427, 1377), decodeString(427, 433, 847), e);
        }
    }

    /**
     * Delegates to reportEventFull with ruleId in the event slot, a decoded constant as the query,
     * action as the category and category in the ruleId slot, which is the one that gets
     * URL-encoded.
     */
    public final void reportWithScene(String ruleId, String action, int subVersion, long value, String category) {
        reportEventFull(ruleId, decodeString(759, 769, 1794), action, subVersion, value, category);
    }

    /**
     * Like reportLog, but the second key-value pair is a fixed constant, category is URL-encoded
     * and action is stored raw.
     */
    public final void reportExtended(String ruleId, String action, int subVersion, long value, String category) {
        try {
            JSONObject json = buildBaseJson();
            json.put(decodeString(661, 669, 9863), decodeString(669, 676, 1238));
            json.put(decodeString(676, 683, 3558), ruleId);
            json.put(decodeString(683, 685, 6347), value);
            json.put(decodeString(685, 693, 2167), decodeString(693, 703, 5526));
            json.put(decodeString(703, 709, 8570), scene + "");
            json.put(decodeString(709, 718, 2545), subVersion);
            json.put(decodeString(718, 725, 6604), encodeUrl(category == null ? "" : category));
            json.put(decodeString(725, 733, 1537), action == null ? "" : action);
            json.put(decodeString(733, 736, 9045), decodeString(736, 737, 7106));
            sendReport(json);
        } catch (Exception e) {
            LoganLogger.warn(decodeString(737, 753, 3076), decodeString(753, 759, 2103), e);
        }
    }

    /**
     * URL-encodes with a charset name decoded from slice 0–5. A null or empty input is returned
     * unchanged, and an encoding failure yields an empty string, so callers never get an exception
     * from here.
     */
    private static String encodeUrl(String category) {
        if (TextUtils.isEmpty(category)) {
            return category;
        }
        try {
            return URLEncoder.encode(category, decodeString(0, 5, 99));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Key/value record that adds a fixed constant and the scene; pKey and pValue are put without
     * null substitution.
     */
    public final void reportPair(String pKey, String pValue) {
        try {
            JSONObject json = buildBaseJson();
            json.put(decodeString(121, 129, 5449), decodeString(129, 137, 9229));
            json.put(decodeString(137, 144, 8210), pKey);
            json.put(decodeString(144, 152, 2673), pValue);
            json.put(decodeString(152, 159, 3412), decodeString(159, 160, 2385));
            json.put(decodeString(160, 166, 6239), scene + "");
            sendReport(json);
        } catch (Exception e) {
            LoganLogger.warn(decodeString(166, 182, 3013), decodeString(182, 188, 7112), e);
        }
    }

    /**
     * Every report except reportDailyIfDue goes through here. statisticProvider is read when the
     * Runnable runs, not when it is created, so it reflects the state of init at that moment.
     */
    final void sendReport(final JSONObject json) {
        SharedPools.executeSync(new Runnable() {
            private static final short[] encodedChars = {-18043, -18014, -17993, -18014, -17985, -18011, -18014, -17985, -17995, -18021,
                    -17993, -17992, -17993, -17999, -17997, -18012, -22224, -22213, -22156, -22218, -22239, -22240,
                    -22156, -22217, -22216, -22211, -22223, -22214, -22240, -22156, -22214, -22239, -22216, -22216,
                    -18407, -18370, -18389, -18370, -18397, -18375, -18370, -18397, -18391, -18425, -18389, -18396,
                    -18389, -18387, -18385, -18376, -23086, -23079, -23146, -23088, -23081, -23073, -23078};

            @Override
            public final void run() {
                if (null != statisticProvider) {
                    try {
                        // The two-argument report is called with an empty first argument and the
                        // serialized record.
                        statisticProvider.report("", json.toString());
                    } catch (Exception e) {
                        // Report failures are logged without the exception; there is no retry.
                        LoganLogger.warn(decodeString(34, 50, -18358), decodeString(50, 57, -23114));
                    }
                } else {
                    LoganLogger.warn(decodeString(0, 16, -17962), decodeString(16, 34, -22188));
                }
            }

            // Same XOR decoding as the other decodeString methods, limited to this Runnable's
            // table of log strings.
            private static String decodeString(int start, int end, int key) {
                final char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    short value = encodedChars[start + index];
                    chars[index] = (char) (value ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Copies encodedChars[start] up to, but not including, encodedChars[end] and XORs each value
     * with key: decodeString(90, 95, 4003) yields a 5-char string. If end is below start, the
     * array allocation throws; if end is past the table, indexing throws.
     */
    private static String decodeString(int start, int end, int key) {
        final char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            short value = encodedChars[start + index];
            chars[index] = (char) (value ^ key);
        }
        return new String(chars);
    }

    /**
     * Returns a Reporter built on the base fields only. If buildBaseJson throws, the exception is
     * swallowed and the Reporter is constructed with null.
     */
    public final StatReport.Reporter buildPayload() {
        JSONObject json = null;
        try {
            json = buildBaseJson();
        } catch (JSONException e) {
        }
        return new StatReport.Reporter(json);
    }

    /**
     * Shared body of reportEventAlt and reportWithScene: subVersion is stored as a string,
     * category becomes empty when null, and ruleId is URL-encoded.
     */
    private void reportEventFull(String event, String query, String category, int subVersion, long value, String ruleId) {
        try {
            JSONObject json = buildBaseJson();
            json.put(decodeString(5, 13, 463), decodeString(13, 20, 3115));
            json.put(decodeString(20, 27, 3590), event);
            json.put(decodeString(27, 29, 1418), value);
            json.put(decodeString(29, 37, 6585), query);
            json.put(decodeString(37, 43, 9973), scene + "");
            json.put(decodeString(43, 51, 3232), category == null ? "" : category);
            json.put(decodeString(51, 54, 562), decodeString(54, 55, 4516));
            json.put(decodeString(55, 61, 9804), String.valueOf(subVersion));
            json.put(decodeString(61, 68, 6742), encodeUrl(ruleId == null ? "" : ruleId));
            sendReport(json);
        } catch (Exception e) {
            // As in the other report methods, errors are logged with the exception and the caller
            // continues.
            LoganLogger.warn(decodeString(68, 84, 4627), decodeString(84, 90, 355), e);
        }
    }

}
