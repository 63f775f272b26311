/*
 * Builds one JSONObject of app and device attributes for crash reports. create() fills it in
 * separate try blocks (app label and OS, display, locale and time zone, ROM, network type,
 * telephony operator), so an exception skips only the rest of its own block. It then nests the
 * crash reporter's common params inside the object. mergeParams, putEvent and putSession later
 * write into the same object and return it. Every key, and several constant values, come from
 * decode, which XORs a slice of encodedTable with a seed.
 */
package com.bytedance.tea.crash.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.bytedance.tea.crash.CrashGlobals;
import com.bytedance.tea.crash.common.CrashReporter;
import com.bytedance.tea.crash.device2.DeviceRomUtil;
import com.bytedance.tea.crash.device2.Logger;
import com.bytedance.tea.crash.device2.NetworkUtils;
import com.bytedance.tea.crash.device2.RomUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoCollector {
    private Context context;

    /**
     * The one object that every public method writes into and returns. Callers get this same
     * instance each time, so changes they make to a returned object show up in later results.
     */
    private JSONObject deviceInfo;

    /**
     * The only way to get an instance. Sections run in a fixed order, and the custom params go in
     * last.
     */
    public static DeviceInfoCollector create(final Context context) {
        final DeviceInfoCollector collector = new DeviceInfoCollector(context);
        final JSONObject deviceInfo = collector.deviceInfo;

        try {
            final String packageName = collector.context.getPackageName();
            final PackageInfo packageInfo = collector.context.getPackageManager().getPackageInfo(packageName, 0);
            // The label is looked up only when the manifest gives a real label resource id;
            // otherwise its key is left out.
            if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.labelRes > 0) {
                final String app_name = collector.context.getString(packageInfo.applicationInfo.labelRes);
                deviceInfo.put(decode(55, 67, 3408), app_name);
            }
            deviceInfo.put(decode(67, 78, 2887), 22130);
            deviceInfo.put(decode(78, 94, 1102), decode(94, 108, 3351));
            deviceInfo.put(decode(108, 110, 4196), decode(110, 117, 6895));
            final String os_version = Build.VERSION.RELEASE;
            // The release string is kept as it is if it contains a decoded one-character marker;
            // otherwise a decoded two-character suffix is added.
            deviceInfo.put(decode(117, 127, 2611), os_version.contains(decode(127, 128, 1232))?os_version:(os_version + decode(128, 130, 4987)));
            deviceInfo.put(decode(130, 136, 7686), Build.VERSION.SDK_INT);
            deviceInfo.put(decode(136, 148, 4345), Build.MODEL);
            deviceInfo.put(decode(148, 160, 7547), Build.BRAND);
            deviceInfo.put(decode(160, 179, 7838), Build.MANUFACTURER);
            // getCpuAbi catches its own exceptions, so this call never ends the block early.
            deviceInfo.put(decode(179, 186, 535), getCpuAbi());
        } catch (Exception ignored) {}

        // 获取屏幕信息
        try {
            final DisplayMetrics dm = collector.context.getResources().getDisplayMetrics();
            final String dpiLevel;
            final int densityDpi = dm.densityDpi;
            // Only low, high and xhigh density get their own labels; every other density,
            // including medium and xxhigh, gets the default label.
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW
                        :
                    dpiLevel = decode(199, 203, 3448);
                    break;
                case DisplayMetrics.DENSITY_HIGH
                        :
                    dpiLevel = decode(195, 199, 445);
                    break;
                case DisplayMetrics.DENSITY_XHIGH
                        :
                    dpiLevel = decode(190, 195, 9308);
                    break;
                default:
                    dpiLevel = decode(186, 190, 7711);
                    break;
            }
            deviceInfo.put(decode(203, 214, 3927), densityDpi);
            deviceInfo.put(decode(214, 229, 3738), dpiLevel);
            // Written as height, then a decoded separator, then width, for example 1920,
            // separator, 1080.
            deviceInfo.put(decode(229, 239, 6098), dm.heightPixels + decode(239, 240, 9602) +dm.widthPixels);
        } catch (Exception ignored) {}

        // 获取语言、国家和时区信息
        try {
            final String lan = collector.context.getResources().getConfiguration().locale.getLanguage();
            if (!TextUtils.isEmpty(lan)) {
                deviceInfo.put(decode(240, 248, 1229), lan);
            }
            final String country = Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(country)) {
                deviceInfo.put(decode(248, 254, 1075), country);
            }
            // Integer division truncates toward zero, so a +5:30 offset (19800000 ms) gives 5 and
            // a -3:30 offset gives -3. The result is then clamped to the range -12 to 12, so +13
            // or +14 is stored as 12.
            int timeZone = TimeZone.getDefault().getRawOffset() / 3600000;
            if (timeZone < -12) {
                timeZone = -12;
            }
            if (timeZone > 12) {
                timeZone = 12;
            }
            deviceInfo.put(decode(254, 262, 9094), timeZone);
        } catch (Exception ignored) {}

        // ROM信息
        final StringBuilder romInfoStr = new StringBuilder();
        try {
            // The checks are tried in turn. The command runs only when neither the marker class
            // nor the build info matches. Its output, when not empty, is added with a trailing
            // separator whether or not it matched.
            if (DeviceRomUtil.isMarkerClassPresent()) {
                romInfoStr.append(decode(262, 267, 7072));
            } else {
                if (DeviceRomUtil.matchesBuildInfo()) {
                    romInfoStr.append(decode(267, 273, 5341));
                } else {
                    final String systemProperty = DeviceRomUtil.readCommandOutput();
                    if (DeviceRomUtil.isMatchingSystem(systemProperty)) {
                        romInfoStr.append(decode(273, 278, 7022));
                    }
                    if (!TextUtils.isEmpty(systemProperty)) {
                        romInfoStr.append(systemProperty).append(decode(278, 279, 4765));
                    }
                }
            }
            //加入build判断
            romInfoStr.append(Build.VERSION.INCREMENTAL);
            if (romInfoStr.length() > 0) {
                deviceInfo.put(decode(279, 282, 4402), String.valueOf(romInfoStr));
            }
            deviceInfo.put(decode(282, 293, 9325),
                      RomUtils.getRomVersion());
        } catch (Throwable ignored) {
        }

        // 获取网络状态
        try {
            // Only JSONException is caught, so a runtime exception from getNetworkTypeName leaves
            // create.
            deviceInfo.put(decode(293, 299, 7278), NetworkUtils.getNetworkTypeName(collector.context));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // 获取ISP信息
        try {
            // The service name comes from decode. The result is checked for null before use, so a
            // device without this service just skips both operator keys.
            final TelephonyManager telephonyManager = (TelephonyManager) collector.context.getSystemService(decode(299, 304, 1032));
            if (telephonyManager != null) {
                String operator = telephonyManager.getNetworkOperatorName();
                if (!TextUtils.isEmpty(operator)) {
                    deviceInfo.put(decode(304, 311, 1979), operator);
                }
                // getNetworkOperator returns the numeric MCC+MNC string, which is stored only when
                // it is not empty.
                String mnc = telephonyManager.getNetworkOperator();
                if (!TextUtils.isEmpty(mnc)) {
                    deviceInfo.put(decode(311, 318, 2106), mnc);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // crash的附加信息
        putCustomData(deviceInfo);
        return collector;
    }

    /**
     * Returns without writing anything when there is no reporter, no target object or no params
     * map. Empty keys and null values are skipped, so {"a":1, "":2, "b":null} becomes {"a":1}. The
     * nested object is added only after the loop, so an exception logs a warning and adds nothing.
     */
    private static void putCustomData(JSONObject unit) {
        final CrashReporter crashReporter = CrashGlobals.getCrashReporter();
        if (crashReporter == null || unit == null)
            return;

        final Map<String, Object> commonParams = crashReporter.getCommonParams();
        if (commonParams == null) {
            return;
        }
        try {
            final JSONObject customData = new JSONObject();
            for (String key : commonParams.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Object value = commonParams.get(key);
                if (value != null) {
                    customData.put(key, value);
                }
            }
            unit.put(decode(318, 324, 9028), customData);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    private static String getCpuAbi() {
        try {
            // 获取CPU指令集
            StringBuilder cpuAbi = new StringBuilder();
            // SUPPORTED_ABIS exists only from API 21. The ABIs are joined with a decoded separator
            // and no trailing separator, so three ABIs become a, sep, b, sep, c.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
                for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                    cpuAbi.append(Build.SUPPORTED_ABIS[i]);
                    if (i != Build.SUPPORTED_ABIS.length - 1) {
                        cpuAbi.append(decode(324, 326, 4456));
                    }
                }
            } else {
                // Older devices report one ABI through CPU_ABI.
                cpuAbi = new StringBuilder(Build.CPU_ABI);
            }
            // An empty result and an exception each return a different decoded fallback string.
            if (TextUtils.isEmpty(cpuAbi.toString())) {
                return decode(326, 333, 7367);
            } else {
                return cpuAbi.toString();
            }
        } catch (Exception e) {
            Logger.logWarning(e);
            return decode(333, 340, 3781);
        }
    }

    /**
     * Map entries are first added only where deviceInfo has no such key yet, so collected values
     * win. Any exception ends the merge early but still returns the partly merged object.
     */
    public final JSONObject mergeParams(@Nullable Map<String, Object> launchTimings) {
        try {
            if (launchTimings == null) {
                return deviceInfo;
            }
            for (Map.Entry<String, Object> entry : launchTimings.entrySet()) {
                if (!deviceInfo.has(entry.getKey())) {
                    deviceInfo.put(entry.getKey(), entry.getValue());
                }
            }

            // 这些键的值若为数字字符串则按整数写入
            for (String key : keys) {
                if (launchTimings.containsKey(key))
                try {
                    final int tmp = Integer.parseInt((String) launchTimings.get(key));
                    deviceInfo.put(key, tmp);
                } catch (Exception ignored) {
                    deviceInfo.put(key, launchTimings.get(key));
                }
            }

            // Runs when one decoded key is present and another is absent. The value under a
            // decoded key is parsed as an int from its string form. A parse failure is caught by
            // the outer Throwable handler, which skips the step below.
            if (launchTimings.containsKey(decode(349, 361, 5856)) && !launchTimings.containsKey(decode(361, 382, 118))) {
                final int parsedValue = Integer.parseInt(String.valueOf(launchTimings.get(decode(382, 394, 4818))));
                deviceInfo.put(decode(394, 415, 5836), parsedValue);
            }

            // When a decoded three-character key is in the map, its value is copied under a
            // decoded four-character key, and then a decoded three-character key is removed from
            // deviceInfo.
            if (launchTimings.containsKey(decode(415, 418, 4901))) {
                deviceInfo.put(decode(418, 422, 7047), launchTimings.get(decode(422, 425, 81)));
                deviceInfo.remove(decode(425, 428, 6876));
            }
        } catch (Throwable ignored) {
        }
        return deviceInfo;
    }

    /**
     * Each element of encodedTable from index from up to, but not including, to is XORed with seed
     * and cast to a char. This gives a string of to - from chars. Indexes outside the table throw.
     */
    private static String decode(int from, int to, int seed) {
    char[] res = new char[to - from];
        for (int i = 0; i < to - from; ++i)
    res[i] = (char) (encodedTable[from + i] ^ seed);
        return new String(res);
    }

    /**
     * Must stay above keys. Static initializers run in text order, so moving keys above this table
     * would make decode read a null table during class initialization.
     */
    private static short[] encodedTable =
            new short[]{2908, 2895, 2904, 2905, 2883, 2885, 2884, 2933, 2889, 2885, 2894, 2895, 12254, 12242,
            12253, 12250, 12245, 12246, 12224, 12231, 12268, 12229, 12246, 12225, 12224, 12250, 12252, 12253, 12268,
            12240, 12252, 12247, 12246, 2364, 2356, 2361, 6674, 6679, 6659, 6662, 6675, 6658, 6712, 6673, 6658, 6677,
            6676, 6670, 6664, 6665, 6712, 6660, 6664, 6659, 6658, 3380, 3385, 3363, 3360, 3388, 3377, 3369, 3343, 3390,
            3377, 3389, 3381, 2868, 2851, 2860, 2840, 2865, 2850, 2869, 2868, 2862, 2856, 2857, 1085, 1066, 1061, 1041,
            1080, 1067, 1084, 1085, 1063, 1057, 1056, 1041, 1056, 1071, 1059, 1067, 3365, 3385, 3365, 3385, 3366, 3386,
            3446, 3451, 3431, 3455, 3446, 3385, 3364, 3367, 4107, 4119, 6830, 6785, 6795, 6813, 6784, 6790, 6795, 2652,
            2624, 2668, 2629, 2646, 2625, 2624, 2650, 2652, 2653, 1278, 4949, 4939, 7785, 7797, 7769, 7783, 7798, 7791,
            4253, 4252, 4239, 4240, 4250, 4252, 4262, 4244, 4246, 4253, 4252, 4245, 7455, 7454, 7437, 7442, 7448, 7454,
            7460, 7449, 7433, 7450, 7445, 7455, 7930, 7931, 7912, 7927, 7933, 7931, 7873, 7923, 7935, 7920, 7915, 7928,
            7935, 7933, 7914, 7915, 7916, 7931, 7916, 628, 615, 610, 584, 630, 629, 638, 7794, 7803, 7791, 7798, 9252,
            9268, 9272, 9260, 9269, 469, 473, 461, 468, 3348, 3356, 3336, 3345, 3891, 3890, 3897, 3876, 3902, 3875,
            3886, 3848, 3891, 3879, 3902, 3838, 3827, 3817, 3818, 3830, 3835, 3811, 3781, 3838, 3839, 3828, 3817, 3827,
            3822, 3811, 6048, 6071, 6049, 6077, 6078, 6055, 6054, 6075, 6077, 6076, 9722, 1185, 1196, 1187, 1194, 1208,
            1196, 1194, 1192, 1089, 1110, 1108, 1114, 1116, 1117, 9202, 9199, 9195, 9187, 9212, 9193, 9192, 9187, 7149,
            7145, 7157, 7145, 7053, 5275, 5265, 5252, 5264, 5272, 5360, 6955, 6947, 6971, 6951, 6979, 4784, 4416, 4445,
            4447, 9247, 9218, 9216, 9266, 9243, 9224, 9247, 9246, 9220, 9218, 9219, 7183, 7181, 7181, 7179, 7197, 7197,
            1144, 1120, 1127, 1126, 1133, 2008, 2010, 1993, 1993, 2002, 2014, 1993, 2135, 2137, 2137, 2149, 2135, 2132,
            2137, 8999, 9009, 9015, 9008, 9003, 9001, 4420, 4424, 7346, 7337, 7340, 7337, 7336, 7344, 7337, 3760, 3755,
            3758, 3755, 3754, 3762, 3755, 9848, 9849, 9834, 9845, 9855, 9849, 9795, 9845, 9848, 5782, 5765, 5778, 5779,
            5769, 5775, 5774, 5823, 5763, 5775, 5764, 5765, 27, 23, 24, 31, 16, 19, 5, 2, 41, 0, 19, 4, 5, 31, 25, 24,
            41, 21, 25, 18, 19, 4772, 4791, 4768, 4769, 4795, 4797, 4796, 4749, 4785, 4797, 4790, 4791, 5793, 5805,
            5794, 5797, 5802, 5801, 5823, 5816, 5779, 5818, 5801, 5822, 5823, 5797, 5795, 5794, 5779, 5807, 5795, 5800,
            5801, 4940, 4940, 4929, 7154, 7139, 7150, 7139, 56, 56, 53, 6837, 6837, 6840, 9369, 9375, 9353, 9374, 9395,
            9349, 9352};

    /**
     * Private, so instances come only from create, which fills the object.
     */
    private DeviceInfoCollector(Context context) {
        this.context = context;
        this.deviceInfo = new JSONObject();
    }

    /**
     * The four decoded names that mergeParams tries to store as integers.
     */
    private final static String[] keys = new String[]{decode(0,12, 2858),decode(12,33,12211),decode(33,36,2397),decode(36,55,6759)};

    /**
     * With org.json, putting a null value removes the key, so a null event clears any earlier one.
     */
    public final JSONObject putEvent(String event) {
        try {
            deviceInfo.put(decode(340,349,9756), event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * A null or empty session is ignored, so an earlier session value stays in place.
     */
    public final JSONObject putSession(String session) {
        try {
            if (!TextUtils.isEmpty(session)) {
                deviceInfo.put(decode(428, 435, 9452), session);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    public final JSONObject getDeviceInfo() {
        return deviceInfo;
    }
}
