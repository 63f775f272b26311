/*
 * Builds ad analytics events and puts them on the SDK's shared event queue. Most public methods
 * copy a caller's map into an inner JSON object, store that object as a string on an outer event
 * object, and pass it to dispatchEvent. dispatchEvent adds the ad's app id, wraps the event in a
 * CacheItem with the tag, label and ad name, and enqueues it. sendSimpleEvent enqueues the same
 * kind of item with only the app id. Fixed keys, labels and log texts come from decode, which XORs
 * slices of a static table. Show and click reports also notify the URL tracker and record a
 * clamped elapsed-seconds value.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.AdConfig;
import com.bytedance.sdk.openadsdk.core.AdInfoParser;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.StatsTracker;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.ClickEventInfo;
import com.bytedance.sdk.openadsdk.dislike.DislikeManager;
import com.bytedance.sdk.openadsdk.utils.AdJsonUtils;
import com.bytedance.sdk.openadsdk.utils.AdTypeUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfoProvider;
import com.bytedance.sdk.openadsdk.utils.LocalStore;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so callers never create it; the nested ExtraEventLogger reuses the
 * private dispatchEvent.
 */
public class EventReporter {
    /**
     * Holds character codes for every fixed string in the class, packed end to end. Each call site
     * names a slice by start and end offsets plus its own XOR key. Inserting or removing values
     * shifts every later slice, so all offsets after the change would have to move with it.
     */
    private static short[] encodedStrings = {4050, 4045, 4056, 4051, 4066, 4060, 4045, 4045, 4063, 4060, 4062, 4054, 2772, 2775,
            2763, 2758, 2772, 2767, 2808, 2758, 2755, 9725, 9701, 9703, 9726, 9681, 9706, 9723, 9724, 9711, 9722, 9703,
            9697, 9696, 6104, 6109, 6118, 6108, 6081, 6093, 6091, 6104, 6118, 6109, 6104, 6093, 6104, 2622, 2598, 2596,
            2621, 5454, 5441, 5444, 5454, 5446, 5490, 5454, 5441, 5442, 5470, 5448, 681, 677, 678, 677, 696, 661, 698,
            687, 696, 681, 687, 676, 702, 777, 789, 792, 768, 792, 795, 789, 796, 806, 780, 779, 789, 3247, 3239, 3247,
            3245, 3248, 3259, 3229, 3254, 3245, 3254, 3235, 3246, 6582, 6590, 6582, 6580, 6569, 6562, 6532, 6574, 6568,
            6590, 904, 927, 907, 911, 927, 905, 910, 933, 915, 926, 6799, 6802, 6806, 6814, 6792, 6799, 6810, 6806,
            6795, 7372, 7360, 7363, 7360, 7389, 7408, 7391, 7370, 7389, 7372, 7370, 7361, 7387, 7408, 7387, 7382, 7391,
            7370, 6470, 6487, 6480, 6467, 6486, 6475, 6477, 6476, 4011, 4030, 4009, 4024, 4030, 4021, 4015, 1184, 1189,
            1182, 1188, 1209, 1205, 1203, 1184, 1182, 1189, 1184, 1205, 1184, 6056, 6073, 6078, 6061, 6072, 6053, 6051,
            6050, 9737, 9753, 9746, 9759, 9751, 9759, 5735, 5730, 5721, 5731, 5758, 5746, 5748, 5735, 5721, 5730, 5735,
            5746, 5735, 587, 590, 629, 591, 594, 606, 600, 587, 629, 590, 587, 606, 587, 762, 767, 708, 766, 739, 751,
            745, 762, 708, 767, 762, 751, 762, 2791, 2790, 2805, 2794, 2784, 2790, 594, 584, 612, 600, 602, 600, 595,
            606, 4577, 4580, 4575, 4581, 4600, 4596, 4594, 4577, 4575, 4580, 4577, 4596, 4577, 2159, 2156, 2148, 2140,
            2150, 2171, 2167, 2161, 2146, 3985, 3978, 3981, 3989, 4029, 3990, 3979, 3983, 3975, 2232, 2211, 2212, 2236,
            3535, 3562, 3531, 3576, 3563, 3552, 3578, 3164, 3149, 3138, 3147, 3139, 3136, 3141, 3138, 3084, 3149, 3144,
            3084, 3167, 3140, 3139, 3163, 3084, 5016, 5053, 5002, 5041, 5046, 5038, 3718, 3719, 3732, 3723, 3713, 3719,
            2255, 2261, 2297, 2256, 2247, 2250, 2255, 2242, 2947, 2950, 3005, 2951, 2970, 2966, 2960, 2947, 3005, 2950,
            2947, 2966, 2947, 994, 993, 1001, 977, 1003, 1014, 1018, 1020, 1007, 3705, 3682, 3685, 3709, 3669, 3710,
            3683, 3687, 3695, 1275, 1268, 1265, 1275, 1267, 8099, 8070, 8103, 8084, 8071, 8076, 8086, 3758, 5609, 5624,
            5630, 5628, 5574, 5623, 5624, 5620, 5628, 4602, 4607, 4548, 4606, 4579, 4591, 4585, 4602, 4548, 4607, 4602,
            4591, 4602, 975, 990, 984, 986, 992, 976, 977, 992, 988, 973, 986, 990, 971, 986, 3976, 3977, 3994, 3973,
            3983, 3977, 4657, 4666, 4642, 4667, 4665, 4666, 4660, 4657, 4618, 4662, 4647, 4656, 4660, 4641, 4668, 4643,
            4656, 4618, 4657, 4640, 4647, 4660, 4641, 4668, 4666, 4667, 766, 757, 749, 756, 758, 757, 763, 766, 709,
            761, 744, 767, 763, 750, 755, 748, 767, 709, 766, 751, 744, 763, 750, 755, 757, 756, 334, 333, 323, 326,
            381, 323, 326, 381, 326, 343, 336, 323, 342, 331, 333, 332, 818, 817, 831, 826, 769, 831, 826, 769, 826,
            811, 812, 831, 810, 823, 817, 816, 9108, 9105, 9130, 9104, 9101, 9089, 9095, 9108, 9130, 9105, 9108, 9089,
            9108, 2648, 2651, 2643, 2667, 2641, 2636, 2624, 2630, 2645, 168, 169, 186, 165, 175, 169, 2309, 2334, 2309,
            2320, 2333, 2350, 2309, 2328, 2332, 2324, 4715, 4730, 4733, 4718, 4731, 4710, 4704, 4705, 7306, 7323, 7324,
            7311, 7322, 7303, 7297, 7296, 410, 415, 420, 414, 387, 399, 393, 410, 420, 415, 410, 399, 410, 4316, 4319,
            4305, 4308, 4335, 4305, 4308, 4335, 4308, 4293, 4290, 4305, 4292, 4313, 4319, 4318, 1294, 1293, 1283, 1286,
            1341, 1283, 1286, 1341, 1286, 1303, 1296, 1283, 1302, 1291, 1293, 1292, 1305, 1340, 1309, 1326, 1341, 1334,
            1324, 1522, 1522, 1497, 1506, 1519, 1525, 1514, 1519, 1517, 1507, 1497, 1519, 1509, 1513, 1512, 1446, 3564,
            3561, 3538, 3560, 3573, 3577, 3583, 3564, 3538, 3561, 3564, 3577, 3564, 8068, 8069, 8086, 8073, 8067, 8069,
            4631, 4626, 4649, 4627, 4622, 4610, 4612, 4631, 4649, 4626, 4631, 4610, 4631, 1601, 1620, 1618, 694, 697,
            700, 694, 702, 3791, 3788, 3780, 3836, 3782, 3803, 3799, 3793, 3778, 2186, 2193, 2198, 2190, 2214, 2189,
            2192, 2196, 2204, 2088, 2061, 2092, 2079, 2060, 2055, 2077, 7725, 7739, 7728, 7738, 7700, 7725, 7711, 7738,
            7707, 7720, 7739, 7728, 7722, 6340, 6337, 6394, 6336, 6365, 6353, 6359, 6340, 6394, 6337, 6340, 6353, 6340,
            4365, 4360, 4403, 4361, 4372, 4376, 4382, 4365, 4403, 4360, 4365, 4376, 4365, 2905, 2906, 2898, 2922, 2896,
            2893, 2881, 2887, 2900, 4263, 4272, 4283, 4273, 4272, 4263, 4234, 4285, 4320, 4234, 4273, 4272, 4257, 4272,
            4278, 4257, 3392, 3395, 3403, 3443, 3401, 3412, 3416, 3422, 3405, 9198, 9163, 9194, 9177, 9162, 9153, 9179,
            5563, 5550, 5544, 5621, 5615, 6852, 6857, 6858, 6861, 6852, 6802, 6792, 8110, 1070, 1067, 1040, 1066, 1079,
            1083, 1085, 1070, 1040, 1067, 1070, 1083, 1070, 3646, 3643, 3584, 3642, 3623, 3627, 3629, 3646, 3584, 3643,
            3646, 3627, 3646, 1738, 1737, 1729, 1785, 1731, 1758, 1746, 1748, 1735, 3967, 3930, 3963, 3912, 3931, 3920,
            3914, 8804, 8817, 8823, 8746, 8752, 3871, 3858, 3857, 3862, 3871, 3913, 3923, 5833, 6769, 6772, 6735, 6773,
            6760, 6756, 6754, 6769, 6735, 6772, 6769, 6756, 6769, 3555, 3558, 3549, 3559, 3578, 3574, 3568, 3555, 3549,
            3558, 3555, 3574, 3555, 6968, 6973, 6918, 6972, 6945, 6957, 6955, 6968, 6918, 6973, 6968, 6957, 6968, 7092,
            7089, 7050, 7088, 7085, 7073, 7079, 7092, 7050, 7089, 7092, 7073, 7092, 8900, 8915, 8912, 8915, 8900, 9609,
            9612, 9655, 9613, 9616, 9628, 9626, 9609, 9655, 9612, 9609, 9628, 9609, 223, 208, 213, 223, 215, 227, 211,
            204, 217, 210, 8723, 8726, 8749, 8727, 8714, 8710, 8704, 8723, 8749, 8726, 8723, 8710, 8723};

    /**
     * Takes the non-empty-map path first and falls back to sendSimpleEvent with a fixed label when
     * the map is null or empty. The map-path event is always dispatched, even if building the JSON
     * failed partway and the event came out partial or empty.
     */
    public static void reportWithDuration(AdInfo adInfo, String tag, Map<String, Object> map) {
        Context context = AdSdkManager.getContext();
        JSONObject eventJson = new JSONObject();
        if (map != null && map.size() > 0) {
            try {
                JSONObject extraJson = new JSONObject();
                // Device info goes in before the map entries, so a map entry with the same key
                // replaces it, because JSONObject.put overwrites.
                extraJson.put(decode(512, 518, 204), DeviceInfoProvider.getDeviceInfo(context).toString());
                // This entry is taken out of the map and stored on the event itself
                Object removed = map.remove(decode(518, 528, 2417));
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
                // Only a boxed Long passes this check. An Integer 5, a String or a missing entry
                // all lead to the branch that writes 0 under a separately decoded key.
                if (removed instanceof Long) {
                    eventJson.put(decode(528, 536, 4623), removed);
                } else {
                    eventJson.put(decode(536, 544, 7406), 0);
                }
                // The extra object is stored as a JSON string, not as a nested object, so a
                // consumer has to parse it a second time.
                eventJson.put(decode(544, 557, 507), extraJson.toString());
            } catch (Exception e) {
            }
            dispatchEvent(context, adInfo, tag, decode(557, 573, 4272), eventJson);
            return;
        }
        // Reached only when the map is null or empty. sendSimpleEvent does not null-check adInfo,
        // so a null adInfo fails here instead of being dropped the way dispatchEvent drops it.
        sendSimpleEvent(context, adInfo, tag, decode(573, 589, 1378));
    }

    /**
     * A null map gives an empty extra object. Any Throwable while building is logged and the event
     * is still dispatched.
     */
    public static void reportExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject extraJson = new JSONObject();
        JSONObject eventJson = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(770, 783, 1103), extraJson.toString());
        } catch (Throwable e) {
            Logger.log(e.toString());
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * The map argument is never read. The event holds only the app id, goes straight to the queue
     * with a fixed label, and skips dispatchEvent's null check and debug log.
     */
    public static void sendFixedEvent(Context context, AdInfo adInfo, String tag, Map<String, Object> map) {
        if (context == null) {
            // Falls back to the SDK-wide context when the caller passes none. The same fallback
            // appears in reportClickEvent.
            context = AdSdkManager.getContext();
        }
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.putOpt(decode(716, 725, 2869), adInfo.getAppId());
        } catch (Exception e) {
        }
        CacheItem cacheItem = CacheItem.create(context, tag, decode(725, 741, 4309), adInfo.getName(), eventJson);
        AdSdkManager.getEventQueue().add(cacheItem);
    }

    /**
     * Uses eventContext for building and enqueuing the event but passes the original context
     * argument to AdConfig.getId on the last lines. Those two can differ when the caller passes
     * null.
     */
    public static void reportShowEvent(Context context, AdInfo adInfo, String tag, Map<String, Object> map) {
        Context eventContext = context;
        if (context == null) {
            eventContext = AdSdkManager.getContext();
        }
        JSONObject eventJson = new JSONObject();
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put(decode(227, 233, 2691), DeviceInfoProvider.getDeviceInfo(eventContext).toString());
            // Stores the muted state as the integer 1 or 0 rather than as a boolean.
            extraJson.put(decode(233, 241, 571), adInfo.isMuted() ? 1 : 0);
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            // Common fields are added after the map entries, so if the two share a key, the value
            // that wins depends on AdJsonUtils.
            AdJsonUtils.addCommonFields(extraJson);
            eventJson.put(decode(241, 254, 4480), extraJson.toString());
            eventJson.putOpt(decode(254, 263, 2051), adInfo.getAppId());
            // Computes whole seconds between now and the timestamp stored for this app id. Integer
            // division truncates the milliseconds first. For example, now = 1,700,000,100,999 ms
            // and a stored 1,700,000,000 s gives 1,700,000,100 − 1,700,000,000 = 100.0. Converting
            // to float keeps differences below 16,777,216 exact.
            float floatValue = Double.valueOf(System.currentTimeMillis() / 1000L - AdTypeUtils.getTimestampSeconds(adInfo.getAppId())).floatValue();
            // The negated comparison clamps zero and negative differences to 0.0. For example, a
            // stored timestamp 5 seconds in the future gives −5, which is recorded as 0.0.
            eventJson.putOpt(decode(263, 272, 4066), !(floatValue > 0.0f) ? 0.0f : floatValue);
        } catch (JSONException e) {
        }
        // Uses the fixed show label. The item is queued before any URL tracking, so the analytics
        // event is recorded even if tracking later fails.
        CacheItem cacheItem = CacheItem.create(eventContext, tag, decode(272, 276, 2251), adInfo.getName(), eventJson);
        AdSdkManager.getEventQueue().add(cacheItem);
        // The id is read with the SDK-wide context. Tracking only fires when that id is non-empty,
        // and it sends the ad's tag list.
        String id = AdConfig.getId(AdSdkManager.getContext());
        if (!TextUtils.isEmpty(id)) {
            List<String> tags = adInfo.getTags();
            AdSdkManager.getUrlTracker().send(id, tags, true);
        }
        // Logged through Logger.e on every call, not only in debug builds, unlike the
        // dispatchEvent log.
        Logger.e(decode(276, 283, 3470), new StringBuilder(decode(283, 300, 3116)).append(adInfo.getName()).toString());
        if (!TextUtils.isEmpty(AdConfig.getId(context))) {
            // Records a fixed counter name for the configured id. This runs only when the id read
            // with the caller's context is non-empty.
            StatsTracker.forId(AdConfig.getId(context)).track(decode(300, 306, 5081));
        }
    }

    /**
     * Follows the same pattern as reportExtra, but build failures are dropped silently instead of
     * logged.
     */
    public static void postExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject eventJson = new JSONObject();
        try {
            JSONObject extraJson = new JSONObject();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(864, 877, 7125), extraJson.toString());
        } catch (Exception e) {
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * Serves as the common sink for the map-based reporters and for ExtraEventLogger. A null
     * adInfo drops the event with no log. A null eventJson skips the app-id stamp but is still
     * handed to CacheItem.create.
     */
    private static void dispatchEvent(Context context, AdInfo adInfo, String tag, String label, JSONObject eventJson) {
        if (adInfo == null) {
            return;
        }
        if (eventJson != null) {
            try {
                // putOpt writes nothing when the app id is null, so no null-valued key appears. A
                // JSON object passed in by a caller is modified in place.
                eventJson.putOpt(decode(796, 805, 1702), adInfo.getAppId());
            } catch (JSONException e) {
            }
        }
        CacheItem cacheItem = CacheItem.create(context, tag, label, adInfo.getName(), eventJson);
        AdSdkManager.getEventQueue().add(cacheItem);
        // The log string is built only in debug mode, so release builds pay no cost for
        // concatenation.
        if (Logger.isDebug()) {
            String logTag = decode(805, 812, 3902);
            StringBuilder sb = new StringBuilder(decode(812, 817, 8720));
            sb.append(tag);
            sb.append(decode(817, 824, 3955));
            sb.append(label);
            sb.append(decode(824, 825, 5865));
            sb.append(adInfo.getName());
            Logger.debug(logTag, sb.toString());
        }
    }

    /**
     * Same map-to-string pattern as reportExtra. JSON errors are printed as stack traces, and the
     * event is dispatched either way.
     */
    public static void recordExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject eventJson = new JSONObject();
        JSONObject extraJson = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(838, 851, 3458), extraJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * Equivalent to reportExtra with a different decoded outer key. forwardExtra delegates here.
     */
    public static void logExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject extraJson = new JSONObject();
        JSONObject eventJson = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(825, 838, 6672), extraJson.toString());
        } catch (Throwable e) {
            Logger.log(e.toString());
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * The caller supplies a value, not a label; the label is fixed at the end. The value is put
     * first, so a map entry with the same key overrides it.
     */
    public static void reportLabeledExtra(Context context, AdInfo adInfo, String tag, String value, Map<String, Object> map) {
        JSONObject eventJson = new JSONObject();
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put(decode(877, 882, 8886), value);
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(882, 895, 9704), extraJson.toString());
        } catch (Throwable th) {
        }
        dispatchEvent(context, adInfo, tag, decode(895, 905, 188), eventJson);
    }

    /**
     * Same pattern as logExtra with its own outer key slice. Errors are logged, and dispatch still
     * happens.
     */
    public static void trackExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject extraJson = new JSONObject();
        JSONObject eventJson = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(783, 796, 3679), extraJson.toString());
        } catch (Throwable e) {
            Logger.log(e.toString());
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * adInfo must be non-null: getAppId runs inside the try, but a NullPointerException is not a
     * JSONException, so it escapes the method. When clickEventInfo is null, the event carries only
     * the app id and the elapsed-seconds value.
     */
    public static void reportClickEvent(Context context, String label, AdInfo adInfo, ClickEventInfo clickEventInfo,
            String tag, boolean flag, Map<String, Object> map) {
        if (context == null) {
            context = AdSdkManager.getContext();
        }
        JSONObject eventJson = new JSONObject();
        try {
            if (clickEventInfo != null) {
                // The click info's own JSON is the base. Device info, the flag and common fields
                // are layered on top, and map entries come last, so the map can override any of
                // them.
                JSONObject extraJson = clickEventInfo.toJson();
                extraJson.put(decode(306, 312, 3810), DeviceInfoProvider.getDeviceInfo(context).toString());
                extraJson.put(decode(312, 320, 2214), flag);
                AdJsonUtils.addCommonFields(extraJson);
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        extraJson.put(entry.getKey(), entry.getValue());
                    }
                }
                eventJson.put(decode(320, 333, 3042), extraJson.toString());
            }
            eventJson.putOpt(decode(333, 342, 910), adInfo.getAppId());
            float floatValue = Double.valueOf(System.currentTimeMillis() / 1000L - AdTypeUtils.getTimestampSeconds(adInfo.getAppId())).floatValue();
            // Applies the same clamping as the show event: a non-positive difference is stored as
            // 0.0.
            eventJson.putOpt(decode(342, 351, 3594), !(floatValue > 0.0f) ? 0.0f : floatValue);
        } catch (JSONException e) {
        }
        CacheItem cacheItem = CacheItem.create(context, tag, label, adInfo.getName(), eventJson);
        AdSdkManager.getEventQueue().add(cacheItem);
        String id = AdConfig.getId(AdSdkManager.getContext());
        // URL tracking runs only when the id is non-empty and the label equals one specific
        // decoded label. Any other label only enqueues the event.
        if (!TextUtils.isEmpty(id) && decode(351, 356, 1176).equals(label)) {
            // Sends the ad's URL list here, not the tag list that the show path sends.
            List<String> clickTags = adInfo.getUrls();
            AdSdkManager.getUrlTracker().send(id, clickTags, true);
        }
        if (Logger.isDebug()) {
            Logger.debug(decode(356, 363, 8162), label + decode(363, 364, 3726) + adInfo.getName());
        }
    }

    /**
     * Enriches a caller-built event in place, adding device info and the tag. It then queues the
     * event through createFromValues, which takes category, value and extValue instead of a
     * context and ad name.
     */
    public static void reportRawEvent(String category, String tag, String label, long value, long extValue, JSONObject eventJson) {
        if (eventJson != null) {
            JSONObject extraJson = new JSONObject();
            try {
                // optString with a null fallback returns null when the key is absent, so the fresh
                // empty object is kept. A malformed string throws JSONException, which skips the
                // remaining enrichment but still enqueues the event.
                String extraString = eventJson.optString(decode(612, 625, 3469), null);
                if (extraString != null) {
                    extraJson = new JSONObject(extraString);
                }
                extraJson.put(decode(625, 631, 8160), DeviceInfoProvider.getDeviceInfo(AdSdkManager.getContext()).toString());
                eventJson.put(decode(631, 644, 4726), extraJson.toString());
                eventJson.put(decode(644, 647, 1589), tag);
                // Only one decoded label adds the elapsed-seconds value. It uses the app id
                // already stored in the event, which resolves to an empty string when absent.
                if (decode(647, 652, 725).equals(label)) {
                    String appId = eventJson.optString(decode(652, 661, 3747));
                    float floatValue = Double.valueOf(System.currentTimeMillis() / 1000L - AdTypeUtils.getTimestampSeconds(appId)).floatValue();
                    eventJson.putOpt(decode(661, 670, 2297), !(floatValue > 0.0f) ? 0.0f : floatValue);
                }
            } catch (JSONException e) {
            }
        }
        // A null eventJson skips all enrichment and is passed through to CacheItem as is.
        CacheItem cacheItem = CacheItem.createFromValues(category, tag, label, value, extValue, eventJson);
        AdSdkManager.getEventQueue().add(cacheItem);
        if (Logger.isDebug()) {
            Logger.debug(decode(670, 677, 2153), decode(677, 690, 7774));
        }
    }

    /**
     * Hands the chosen filter words to DislikeManager. No event is enqueued here, and adInfo must
     * be non-null for the debug log's getName call.
     */
    public static void reportDislike(@NonNull AdInfo adInfo, List<FilterWord> filterWords) {
        DislikeManager.getInstance().report(adInfo, filterWords);
        if (Logger.isDebug()) {
            Logger.debug(decode(589, 596, 1368), new StringBuilder(decode(596, 612, 1414)).append(adInfo.getName()).toString());
        }
    }

    /**
     * Silently does nothing when adInfo or context is null. Otherwise it collects counters into a
     * HashMap, so their order in the resulting JSON is unspecified.
     */
    public static void reportWithCounts(Context context, AdInfo adInfo, String tag, String label, int first, int second) {
        if (adInfo != null && context != null) {
            Map<String, Object> params = new HashMap<>();
            params.put(decode(62, 75, 714), first);
            // This parameter is added only when the ad has extra info, so the key is absent rather
            // than null otherwise.
            if (adInfo.getExtraInfo() != null) {
                params.put(decode(75, 87, 889), adInfo.getExtraInfo().getValue());
            }
            params.put(decode(87, 99, 3266), AdTypeUtils.getRatio());
            // Records remaining capacity as total minus used. For example, 10 − 3 = 7; the value
            // goes negative if used ever exceeds total.
            int difference = AdTypeUtils.getTotalCount() - AdTypeUtils.getUsedCount();
            params.put(decode(99, 109, 6619), difference);
            String extraValue = AdTypeUtils.getExtraValue(adInfo.getAppId());
            params.put(decode(109, 119, 1018), extraValue);
            // Adds a wall-clock time in milliseconds, while the show and click paths compute
            // seconds.
            params.put(decode(119, 128, 6907), System.currentTimeMillis());
            params.put(decode(128, 146, 7343), second);
            sendExtra(context, adInfo, tag, label, params);
        }
    }

    /**
     * The same branching as reportIfExtra: a non-empty map goes through dispatchEvent, and null or
     * empty goes to sendSimpleEvent.
     */
    public static void sendIfExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            JSONObject eventJson = new JSONObject();
            try {
                JSONObject extraJson = new JSONObject();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
                eventJson.put(decode(690, 703, 6309), extraJson.toString());
            } catch (Exception e) {
            }
            dispatchEvent(context, adInfo, tag, label, eventJson);
            return;
        }
        sendSimpleEvent(context, adInfo, tag, label);
    }

    /**
     * Enqueues an event whose only field is the app id. adInfo must be non-null, since getName is
     * called outside any try.
     */
    private static void sendSimpleEvent(Context context, AdInfo adInfo, String tag, String label) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.putOpt(decode(741, 750, 3372), adInfo.getAppId());
        } catch (JSONException e) {
        }
        CacheItem cacheItem = CacheItem.create(context, tag, label, adInfo.getName(), eventJson);
        AdSdkManager.getEventQueue().add(cacheItem);
        if (Logger.isDebug()) {
            Logger.debug(decode(750, 757, 9135), new StringBuilder(decode(757, 762, 5583)).append(tag).append(decode(762, 769, 6824)).append(label).append(decode(769, 770, 8078)).append(adInfo.getName()).toString());
        }
    }

    /**
     * Serializes the whole JSON object as a string under one key. A null json falls back to a
     * plain event with no payload.
     */
    public static void reportJson(Context context, AdInfo adInfo, String tag, String label, JSONObject json) {
        if (json != null) {
            JSONObject eventJson = new JSONObject();
            try {
                eventJson.put(decode(214, 227, 667), json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent(context, adInfo, tag, label, eventJson);
            return;
        }
        sendSimpleEvent(context, adInfo, tag, label);
    }

    public static void submitExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject eventJson = new JSONObject();
        JSONObject extraJson = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(851, 864, 7001), extraJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * label must be non-null because equals is called on it. Only two decoded labels store the
     * value, each under its own key. Any other label sends just device info and the app id.
     */
    public static void reportLabelValue(AdInfo adInfo, String tag, String label, long value) {
        JSONObject eventJson = new JSONObject();
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put(decode(400, 406, 4076), DeviceInfoProvider.getDeviceInfo(AdSdkManager.getContext()).toString());
            String key;
            if (label.equals(decode(406, 432, 4693))) {
                key = decode(432, 458, 666);
                extraJson.put(key, value);
            } else if (label.equals(decode(458, 474, 290))) {
                key = decode(474, 490, 862);
                extraJson.put(key, value);
            }
            eventJson.put(decode(490, 503, 9205), extraJson.toString());
            eventJson.putOpt(decode(503, 512, 2612), adInfo.getAppId());
        } catch (JSONException e) {
        }
        // Always uses the SDK-wide context, since this method takes no context argument.
        CacheItem cacheItem = CacheItem.create(AdSdkManager.getContext(), tag, label, adInfo.getName(), eventJson);
        AdSdkManager.getEventQueue().add(cacheItem);
    }

    /**
     * Matches sendIfExtra except for the decoded outer key slice.
     */
    public static void reportIfExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject eventJson = new JSONObject();
        if (map != null && map.size() > 0) {
            try {
                JSONObject extraJson = new JSONObject();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
                eventJson.put(decode(201, 214, 554), extraJson.toString());
            } catch (Exception e) {
            }
            dispatchEvent(context, adInfo, tag, label, eventJson);
            return;
        }
        sendSimpleEvent(context, adInfo, tag, label);
    }

    /**
     * Thin alias for sendSimpleEvent.
     */
    public static void reportEvent(Context context, AdInfo adInfo, String tag, String label) {
        sendSimpleEvent(context, adInfo, tag, label);
    }

    /**
     * Unlike reportJson, a null json still goes through dispatchEvent, which drops the event when
     * adInfo is null instead of failing.
     */
    public static void reportJsonExtra(Context context, AdInfo adInfo, String tag, String label, JSONObject json) {
        JSONObject eventJson = new JSONObject();
        if (json != null) {
            try {
                eventJson.put(decode(703, 716, 4460), json.toString());
            } catch (Exception e) {
            }
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * Returns without reporting when either argument is null or no event tag exists for the ad.
     * Any Throwable during the report is swallowed.
     */
    public static void reportActivity(AdInfo adInfo, Activity activity) {
        if (adInfo != null && activity != null) {
            try {
                String tag = AdTypeUtils.getEventTag(adInfo);
                if (tag == null) {
                    return;
                }
                JSONObject activityJson = new JSONObject();
                // Records the runtime class name of the activity, not a title or instance detail.
                activityJson.put(decode(364, 373, 5529), activity.getClass().getName());
                AdJsonUtils.addCommonFields(activityJson);
                JSONObject eventJson = new JSONObject();
                // Nests the activity data as a JSON object, unlike most methods, which store their
                // inner object as a string.
                eventJson.put(decode(373, 386, 4507), activityJson);
                dispatchEvent(AdSdkManager.getContext(), adInfo, tag, decode(386, 400, 959), eventJson);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Parses the ad from its JSON text and returns before touching LocalStore if parsing fails or
     * yields null. The stored time and data are reset only after the report has been dispatched.
     */
    public static void reportFromJson(long value, String tag, String adJson) {
        AdInfo adInfo = null;
        try {
            adInfo = AdInfoParser.parse(new JSONObject(adJson));
        } catch (Throwable th) {
        }
        if (adInfo == null) {
            return;
        }
        reportWithLong(AdSdkManager.getContext(), adInfo, tag, decode(0, 12, 4029), Long.valueOf(value));
        LocalStore.setTime(0L);
        LocalStore.setData("");
    }

    /**
     * value and count are put directly on the outer event, next to the serialized map rather than
     * inside it.
     */
    public static void reportWithValues(Context context, AdInfo adInfo, String tag, String label, long value, int count, Map<String, Object> map) {
        JSONObject eventJson = new JSONObject();
        JSONObject extraJson = new JSONObject();
        try {
            eventJson.put(decode(146, 154, 6434), value);
            eventJson.put(decode(154, 161, 4059), count);
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(161, 174, 1217), extraJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * Every guard must pass, or nothing is reported. A null context, adInfo, or an empty tag,
     * label or value silently drops the event.
     */
    public static void reportWithValue(Context context, AdInfo adInfo, String tag, String label, String value) {
        if (context != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(value) && adInfo != null) {
            JSONObject eventJson = new JSONObject();
            try {
                JSONObject extraJson = new JSONObject();
                extraJson.put(decode(182, 188, 9850), value);
                eventJson.put(decode(188, 201, 5638), extraJson.toString());
            } catch (Exception e) {
            }
            dispatchEvent(context, adInfo, tag, label, eventJson);
        }
    }

    /**
     * Delegate for reportWithCounts; the same map-to-string pattern, with failures dropped
     * silently.
     */
    public static void sendExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        JSONObject eventJson = new JSONObject();
        try {
            JSONObject extraJson = new JSONObject();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
            }
            eventJson.put(decode(905, 918, 8818), extraJson.toString());
        } catch (Exception e) {
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    /**
     * Uses a fixed tag and label, so callers choose only the value. A null context or adInfo skips
     * the report.
     */
    public static void reportValueEvent(Context context, long value, AdInfo adInfo) {
        if (context != null && adInfo != null) {
            String tag = decode(12, 21, 2727);
            JSONObject eventJson = new JSONObject();
            try {
                JSONObject extraJson = new JSONObject();
                extraJson.put(decode(21, 34, 9614), value);
                eventJson.put(decode(34, 47, 6073), extraJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent(context, adInfo, tag, decode(47, 51, 2637), eventJson);
        }
    }

    /**
     * Sends a plain event with one fixed decoded label.
     */
    public static void reportFixedLabel(Context context, AdInfo adInfo, String tag) {
        sendSimpleEvent(context, adInfo, tag, decode(51, 62, 5421));
    }

    /**
     * Substitutes an empty object for null. A non-null json is passed on as is, so dispatchEvent
     * adds the app id to the caller's own object.
     */
    public static void dispatchJson(Context context, AdInfo adInfo, String tag, String label, JSONObject json) {
        dispatchEvent(context, adInfo, tag, label, json == null ? new JSONObject() : json);
    }

    public static void forwardExtra(Context context, AdInfo adInfo, String tag, String label, Map<String, Object> map) {
        logExtra(context, adInfo, tag, label, map);
    }

    public static void reportFrequency(Context context, String tag, long value) {
        // The fully qualified name is needed because the other class has the same simple name as
        // this one.
        com.bytedance.sdk.openadsdk.core.frequency.EventReporter.report(context, tag, value);
    }

    public static void noOp(AdInfo adInfo) {
    }

    /**
     * Another alias for sendSimpleEvent.
     */
    public static void sendEvent(Context context, AdInfo adInfo, String tag, String label) {
        sendSimpleEvent(context, adInfo, tag, label);
    }

    public static void reportWithLong(Context context, AdInfo adInfo, String tag, String label, Long value) {
        JSONObject eventJson = new JSONObject();
        try {
            // On Android's JSONObject, put with a null value removes the key, so a null Long
            // leaves the field absent instead of erroring.
            eventJson.put(decode(174, 182, 6092), value);
        } catch (Exception e) {
        }
        dispatchEvent(context, adInfo, tag, label, eventJson);
    }

    // XOR-decodes the slice [start, end) of encodedStrings with the given key
    private static String decode(int start, int end, int key) {
        // The output length is end − start, and each short is XORed with the key and cast to a
        // char. For example, a stored 100 with key 3 gives code 103. start must be at most end,
        // and both must lie inside the table.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Reports event-tag-based counters and data through the outer dispatchEvent, using its own
     * separately packed string table.
     */
    public static class ExtraEventLogger {
        /**
         * Works like the outer table: slices are addressed by offsets and keys, so any edit to the
         * values shifts later slices.
         */
        private static short[] encodedLoggerStrings = {5309, 5262, 5251, 5260, 5254, 5259, 5260, 5253, 5266, 5251, 5253, 5255, 8935, 8938,
                8938, 8921, 8946, 8943, 8939, 8931, 8949, 2506, 2507, 2518, 2557, 2518, 2507, 2511, 2503, 2513, 4153,
                4156, 4103, 4157, 4128, 4140, 4138, 4153, 4103, 4156, 4153, 4140, 4153, 1154, 1153, 1165, 1167, 1154,
                1201, 1180, 1163, 1181, 1201, 1158, 1159, 1178, 1201, 1180, 1167, 1178, 1163, 2404, 2369, 2400, 2387,
                2368, 2379, 2385, 9043, 9073, 9079, 9087, 9083, 9018, 9080, 9083, 9079, 9077, 9080, 9030, 9073, 9063,
                9052, 9085, 9056, 9030, 9077, 9056, 9073, 9012, 9073, 9062, 9062, 9083, 9062, 8397, 8446, 8435, 8444,
                8438, 8443, 8444, 8437, 8418, 8435, 8437, 8439, 4533, 4528, 4491, 4529, 4524, 4512, 4518, 4533, 4491,
                4528, 4533, 4512, 4533, 4344, 4317, 4348, 4303, 4316, 4311, 4301, 4900, 4870, 4864, 4872, 4876, 4941,
                4879, 4876, 4866, 4871, 4902, 4885, 4870, 4877, 4887, 4931, 4870, 4881, 4881, 4876, 4881};

        /**
         * The full tag is the ad's event tag plus a decoded suffix. A null tag skips the report.
         */
        public static void reportCounts(int first, int second, AdInfo adInfo) {
            try {
                String tag = AdTypeUtils.getEventTag(adInfo);
                if (tag == null) {
                    return;
                }
                String fullTag = tag + decodeLoggerString(0, 12, 5346);
                JSONObject countsJson = new JSONObject();
                // second is stored before first, each under its own key. Swapping the arguments at
                // a call site swaps the recorded values.
                countsJson.put(decodeLoggerString(12, 21, 8838), second);
                countsJson.put(decodeLoggerString(21, 30, 2466), first);
                JSONObject eventJson = new JSONObject();
                eventJson.put(decodeLoggerString(30, 43, 4184), countsJson.toString());
                EventReporter.dispatchEvent(AdSdkManager.getContext(), adInfo, fullTag, decodeLoggerString(43, 61, 1262), eventJson);
            } catch (Throwable th) {
                // Failures are logged at debug level with the Throwable attached and are not
                // rethrown.
                Log.d(decodeLoggerString(61, 68, 2341), decodeLoggerString(68, 95, 8980), th);
            }
        }

        /**
         * data must be non-null. Otherwise toString throws, the catch logs it, and nothing is
         * enqueued.
         */
        public static void reportData(String label, JSONObject data, AdInfo adInfo) {
            try {
                String tag = AdTypeUtils.getEventTag(adInfo);
                if (tag == null) {
                    return;
                }
                // Appends a suffix decoded from a different slice and key than the one in
                // reportCounts.
                String fullTag = tag + decodeLoggerString(95, 107, 8338);
                JSONObject eventJson = new JSONObject();
                eventJson.put(decodeLoggerString(107, 120, 4564), data.toString());
                EventReporter.dispatchEvent(AdSdkManager.getContext(), adInfo, fullTag, label, eventJson);
            } catch (Throwable th) {
                Log.d(decodeLoggerString(120, 127, 4281), decodeLoggerString(127, 148, 4963), th);
            }
        }

        // XOR-decodes the slice [start, end) of encodedLoggerStrings with the given key
        private static String decodeLoggerString(int start, int end, int key) {
            // Same algorithm as the outer decode, applied to this class's own table.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedLoggerStrings[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}
