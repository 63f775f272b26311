/*
 * Builds analytics events and passes them to the reporter from AdSdkManager.getReporter(), or, for
 * batches of ad records, to the payload sender. Most public methods first null-check a Report,
 * then set an event name produced by decodeString from the shared static short table, often stamp
 * the current time in whole seconds, and call send with or without a true flag. reportIfFirstTime
 * and reportIfNotSeen run later on TaskExecutor and go through checkAndMarkReported, which keeps
 * one state integer per ad id in PrefsProvider. The remaining methods build JSON payloads
 * (activity class, permission flags, key/value data, device brand and model) before sending, and
 * buildReportPayload encrypts its JSON with CryptoUtils before wrapping it.
 */
package com.bytedance.sdk.openadsdk.report;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.CryptoKey;
import com.bytedance.sdk.openadsdk.core.CryptoUtils;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.AdConfig;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.PrefsProvider;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.AdRecord;
import com.bytedance.sdk.openadsdk.report.event.Report;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.utils.AdTypeUtils;
import com.bytedance.sdk.openadsdk.utils.AdJsonUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.utils.DeviceInfoProvider;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; instances hold no fields, so all persistent state lives
 * in preferences and all constant text lives in the static table.
 */
public class AdEventReporter {

    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a non-null reference to an object that is not fully constructed.
     */
    private static volatile AdEventReporter instance;

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private AdEventReporter() {

    }

    /**
     * Any exception is swallowed, including a NullPointerException from a null activity, so a
     * caller never fails because of reporting.
     */
    public void reportActivityLaunch(Activity activity) {
        try {
            JSONObject data = new JSONObject();
            // The value is the fully qualified runtime class name, so a subclass of Activity is
            // reported under its own name.
            data.put(
                    com.bytedance.sdk.openadsdk.report.AdEventReporter.decodeString(161, 170, 3463),
                    activity.getClass().getName()
            );
            // Called before toString, so whatever it puts into data becomes part of eventData and
            // therefore of the log line and the payload.
            AdJsonUtils.addDeviceInfo(data);

            String eventData = data.toString();
            Report report = Report.builder()
                    .setEvent(com.bytedance.sdk.openadsdk.report.AdEventReporter.decodeString(170, 188, 7395))
                    .setPayload(eventData);

            Logger.debug(
                    com.bytedance.sdk.openadsdk.report.AdEventReporter.decodeString(188, 203, 2956),
                    com.bytedance.sdk.openadsdk.report.AdEventReporter.decodeString(203, 223, 2221) + eventData
            );

            // Sent with false as the second argument, unlike reportWithCache and its siblings,
            // which pass true; what the flag changes is decided inside the reporter.
            AdSdkManager.getReporter()
                    .send(report, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static AdEventReporter getInstance() {
        if (instance == null) {
            synchronized (AdEventReporter.class) {
                if (instance == null) {
                    instance = new AdEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Bit 0x2 marks a stored state, bit 0x1 holds the type last stored for the key.
     */
    private boolean checkAndMarkReported(
            String adId, int type) {
        // Worked example with the stored value: an absent key reads as 0, bit 0x2 is clear, so a
        // call with type 1 reports and stores 3. A second call with type 1 sees 3 & 0x2 set and 3
        // & 0x1 equal to 1, so it returns false. A call with type 0 then sees a low bit of 1, not
        // 0, so it reports and stores 2. The comparison only works for type 0 or 1; any other type
        // never equals the low bit and always reports.
        PrefsProvider prefs = PrefsProvider
                .get(AdSdkManager.getAppContext());
        String key = adId; // 使用 adId 作为键

        // The default of 0 means no state has been stored for this ad id yet.
        int 上报状态 = prefs.getInt(key, 0);
        boolean shouldReport = false;

        if ((上报状态 & 0x2) == 0 ||
                (上报状态 & 0x1) != type) {
            shouldReport = true;
        }

        if (shouldReport) {
            // Adding 0x2 to a type of 0 or 1 sets the stored flag and puts the type in the low
            // bit, giving 2 or 3.
            上报状态 = (type + 0x2);
            prefs.putInt(key, 上报状态);
        }
        return shouldReport;
    }

    /**
     * Uses type 1 for the state check, so it shares each ad id's preference entry with
     * reportIfNotSeen, which uses type 0. The work is submitted to TaskExecutor with the argument
     * 5 instead of running on the caller's thread.
     */
    public void reportIfFirstTime(@NonNull Report report) {
        if (isNullEvent(report)) {
            return;
        }

        TaskExecutor.getInstance().submit(new Runnable() {
            // The runnable's own table, read only by decodeEvent below with key -18679.
            private final short[] eventChars = {-18565, -18580, -18578, -18602, -18582, -18565, -18580, -18584,
                    -18563, -18592, -18561, -18580};

            @Override
            public void run() {
                if (isNullEvent(report)) {
                    return;
                }
                // The event name is set only when the state check passes, so a report that is
                // skipped is left unchanged.
                if (checkAndMarkReported(report.getAdId(), 1)) {
                    report.setEvent(decodeEvent(0, 12, -18679));
                    AdSdkManager.getReporter().send(report);
                }
            }

            // Each short in eventChars from start up to end, exclusive, is XORed with key and cast
            // to char, which keeps the low 16 bits; the range 0 to 12 used here covers all twelve
            // entries, and a wider range would throw ArrayIndexOutOfBoundsException.
            private String decodeEvent(int start, int end, int key) {
                char[] result = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    result[i] = (char) (eventChars[start + i] ^ key);
                }
                return new String(result);
            }
        }, 5);
    }

    /**
     * Same flow as reportIfFirstTime but with type 0 and its own 15-entry table decoded with key
     * -23292.
     */
    public void reportIfNotSeen(@NonNull Report report) {
        if (isNullEvent(report)) {
            return;
        }
        TaskExecutor.getInstance().submit(new Runnable() {
            private final short[] eventChars = {-23190, -23189, -23205, -23178, -23199, -23197, -23205, -23193,
                    -23178, -23199, -23195, -23184, -23187, -23182, -23199};

            @Override
            public void run() {
                if (isNullEvent(report)) {
                    return;
                }
                // Because both methods write the same key, they alternate: after reportIfFirstTime
                // stores 3, this check sees a low bit of 1, not 0, so it sends and stores 2, which
                // lets the next reportIfFirstTime send again.
                if (checkAndMarkReported(report.getAdId(), 0)) {
                    report.setEvent(decodeEvent(0, 15, -23292));
                    AdSdkManager.getReporter().send(report);
                }
            }

            private String decodeEvent(int start, int end, int key) {
                char[] result = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    result[i] = (char) (eventChars[start + i] ^ key);
                }
                return new String(result);
            }
        }, 5);
    }

    /**
     * Overwrites the caller's event name and time, then sends with the flag set to true.
     */
    public void reportWithCache(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(481, 496, 5749));
        // Integer division drops the milliseconds, for example 1700000000999 ms becomes 1700000000
        // s.
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report, true);
    }

    public void reportTimedCached(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(496, 513, 9173));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report, true);
    }

    /**
     * Sends the report exactly as given, keeping its event name and time, through the one-argument
     * send.
     */
    public void reportNow(@NonNull Report report) {
        if (isNullEvent(report)) {
            return;
        }
        AdSdkManager.getReporter().send(report);
    }

    /**
     * Same steps as reportWithCache, with a different table slice for the event name.
     */
    public void reportCachedEvent(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(435, 445, 39));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report, true);
    }

    /**
     * Same steps as reportWithCache, with its own event name slice.
     */
    public void reportSavedOnly(@NonNull Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(617, 638, 7309));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report, true);
    }

    /**
     * Sets only the event name and leaves the time as the caller set it, then uses the
     * one-argument send.
     */
    public void reportSimple(@NonNull Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(583, 598, 6464));
        AdSdkManager.getReporter().send(report);
    }

    /**
     * Stamps the time like reportWithCache, but sends through the one-argument send without the
     * true flag.
     */
    public void reportTimedSaved(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(513, 535, 2237));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report);
    }

    /**
     * Keeps the caller's event name and only refreshes the time before the one-argument send.
     */
    public void reportTimed(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report);
    }

    /**
     * Event name and time, then the one-argument send.
     */
    public void reportTimedDirect(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(598, 617, 9907));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report);
    }

    /**
     * Event name and time, then a send with the flag set to true.
     */
    public void reportTimedAndSave(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(535, 554, 5040));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report, true);
    }

    /**
     * Event name and time, then a send with the flag set to true.
     */
    public void reportTimedAt(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(554, 566, 6174));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report, true);
    }

    /**
     * Event name and time, then the one-argument send.
     */
    public void reportTimedPlain(Report report) {
        if (isNullEvent(report)) {
            return;
        }
        report.setEvent(decodeString(566, 583, 9085));
        report.setTime(System.currentTimeMillis() / 1000L);
        AdSdkManager.getReporter().send(report);
    }

    /**
     * The JSON is built inside try, so if a put throws, the report is still sent with the fields
     * added before it. With org.json, putting a null value removes the key, so a null event or
     * value leaves that field out.
     */
    public void reportKeyValueEvent(String event, int type, String value) {
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(259, 271, 3173), event);
            data.put(decodeString(271, 281, 5260), type);
            data.put(decodeString(281, 294, 5359), value);
        } catch (Throwable ignored) {
        }
        Report report = Report.builder()
                .setEvent(decodeString(294, 322, 5178)).
                setPayload(data.toString());
        AdSdkManager.getReporter().send(report, false);
    }

    /**
     * The flag becomes 1 or 0. Each non-empty item is followed by a one-character separator, so
     * {"a", "", "b"} gives a, separator, b, separator, with a trailing separator. The list field
     * is left out when items is null or empty, but an empty string is stored when every item is
     * empty.
     */
    public void reportPermissionStatus(boolean enabled, String[] items) {
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(322, 327, 5857), (enabled ? 1 : 0));
            StringBuilder sb = new StringBuilder();
            if (items != null && items.length > 0) {
                for (String s : items) {
                    if (!TextUtils.isEmpty(s)) {
                        sb.append(s).append(decodeString(327, 328, 6184));
                    }
                }
                data.put(decodeString(328, 338, 6494), sb.toString());
            }
        } catch (Throwable ignored) {
        }
        // Unlike the other builder-made reports here, this one carries a timestamp and uses the
        // one-argument send.
        Report report = Report.builder()
                .setEvent(decodeString(338, 357, 9763))
                .setTime(System.currentTimeMillis() / 1000L)
                .setPayload(data.toString());
        AdSdkManager.getReporter().send(report);
    }

    /**
     * One-field payload; a null name leaves the field out and the report is still sent.
     */
    public void reportNameEvent(String name) {
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(223, 235, 3377), name);
        } catch (Throwable ignored) {
        }
        Report report = Report.builder()
                .setEvent(decodeString(235, 259, 3280))
                .setPayload(data.toString());
        AdSdkManager.getReporter().send(report, false);
    }

    /**
     * Same shape as reportNameEvent, with its own field and event name slices.
     */
    public void reportTextEvent(String text) {
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(445, 457, 1224), text);
        } catch (Throwable ignored) {
        }

        Report report = Report.builder()
                .setEvent(decodeString(457, 481, 3887))
                .setPayload(data.toString());
        AdSdkManager.getReporter().send(report, false);
    }

    /**
     * 上报权限状态
     */
    public void reportPermissionsState() {
        // Each of the five ConfigManager permission flags is written as 1 or 0 under its own key.
        boolean alist = ConfigManager.getInstance().getPermissions().alist();
        boolean canUseLocation = ConfigManager.getInstance().getPermissions().isCanUseLocation();
        boolean canUseWriteExternal = ConfigManager.getInstance().getPermissions().isCanUseWriteExternal();
        boolean canUseWifiState = ConfigManager.getInstance().getPermissions().isCanUseWifiState();
        boolean canUsePhoneState = ConfigManager.getInstance().getPermissions().isCanUsePhoneState();
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(357, 377, 6307), (canUseLocation ? 1 : 0));
            data.put(decodeString(377, 384, 2317), (alist ? 1 : 0));
            data.put(decodeString(384, 400, 1752), (canUseWriteExternal ? 1 : 0));
            data.put(decodeString(400, 410, 7651), (canUseWifiState ? 1 : 0));
            data.put(decodeString(410, 421, 3387), (canUsePhoneState ? 1 : 0));
        } catch (Throwable ignored) {
        }
        Report report = Report.builder()
                .setEvent(decodeString(421, 435, 4954))
                .setPayload(data.toString());
        AdSdkManager.getReporter().send(report, false);
    }

    /**
     * Empty or null input returns before anything is queued. The check at the top of run happens
     * on the executor thread, so it uses the config at the moment the task runs, not when it was
     * submitted.
     */
    public void reportPayloadAsync(
            @NonNull List<AdRecord> records,
            @NonNull AdInfo adInfo,
            JSONObject extra) {
        if (records == null ||
                records.size() == 0 ||
                adInfo == null) {
            return;
        }
        TaskExecutor.getInstance().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        // When reporting is disabled, the batch is still sent only if NetworkUtils
                        // reports network type 4; for any other type the task ends.
                        if (AdSdkManager.getConfig().isReportDisabled() && NetworkUtils.getNetworkType(AdSdkManager.getAppContext()) != 4) {
                            return;
                        }
                        // The early return above already rules out the case where this returns
                        // null.
                        JSONObject rawData =
                                buildReportPayload(records, adInfo, extra);
                        AdSdkManager.getPayloadSender().send(
                                rawData, 1
                        );
                    }
                }, 5
        );
    }

    /**
     * Returns null only for null or empty input. Otherwise the result object holds at most one
     * entry, the encrypted string; if any step throws, the exception is swallowed and a result
     * without that entry is returned.
     */
    private JSONObject buildReportPayload(
            @NonNull List<AdRecord> records,
            @NonNull AdInfo adInfo,
            JSONObject extra) {

        if (records == null ||
                records.size() == 0 ||
                adInfo == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(0, 9, 6193), adInfo.getAppId());
            data.put(decodeString(9, 21, 442), NetworkUtils.getNetworkType(AdSdkManager.getAppContext()));
            // Seconds since the epoch, computed the same way as the report timestamps.
            data.put(decodeString(21, 30, 5114), System.currentTimeMillis() / 1000L);
            data.put(decodeString(30, 33, 1972), adInfo.getName());
            // Both the key and the stored value come from the table.
            data.put(decodeString(33, 41, 4242), decodeString(41, 48, 6290));
            data.put(decodeString(48, 51, 8199), ConfigManager.getInstance().getAppName());
            data.put(decodeString(51, 60, 2197), AdConfig.getConfigValue(AdSdkManager.getAppContext()));

            DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo(AdSdkManager.getAppContext());
            JSONObject deviceJson = new JSONObject();
            // The device object is always added; it stays empty when DeviceInfoProvider gives
            // null.
            if (deviceInfo != null) {
                deviceJson.put(decodeString(60, 69, 7168), deviceInfo.brand);
                deviceJson.put(decodeString(69, 77, 3357), deviceInfo.model);
            }
            data.put(decodeString(77, 85, 7867), deviceJson);
            JSONArray eventsArray = new JSONArray();
            // Null records are skipped, so the events array can be shorter than the list.
            for (AdRecord record : records) {
                if (record != null) {
                    eventsArray.put(record.toJson());
                }
            }
            data.put(decodeString(85, 90, 2653), eventsArray);
            if (extra != null) {
                data.put(decodeString(90, 100, 2476), extra);
                // Logged only when extra is present, after it has been put into data.
                Logger.debug(decodeString(100, 110, 2956), decodeString(110, 126, 6241) + extra.toString());
            }
            // The whole data object, extra included, is serialized and converted to bytes, then
            // encrypted with the key from CryptoKey; only the encrypted text leaves this method.
            String encrypted =
                    CryptoUtils.encrypt(
                            AdTypeUtils.toBytes(data.toString()),
                            CryptoKey.getEncryptionKey()
                    );
            result.put(
                    decodeString(126, 133, 9897),
                    encrypted
            );
            Logger.info(
                    decodeString(133, 148, 8964),
                    decodeString(148, 161, 7458) + encrypted
            );
        } catch (Exception ignored) {

        }

        return result;
    }

    /**
     * The single guard every report method uses before touching the report.
     */
    private boolean isNullEvent(Report report) {
        return report == null;
    }

    /**
     * Shared by all decodeString calls; each call reads its own contiguous slice [start, end) with
     * its own key, and the slices in use follow one another from 0 through 638.
     */
    private static short[] encryptedStrings = new short[]{6237, 6238, 6230, 6254, 6228, 6217, 6213, 6211, 6224, 468, 479, 462, 461, 469, 456, 465,
            485, 462, 451, 458, 479, 5006, 5011, 5015, 5023, 5001, 5006, 5019, 5015, 5002, 2007, 2013, 2000, 4322, 4350,
            4339, 4326, 4340, 4349, 4320, 4351, 6355, 6396, 6390, 6368, 6397, 6395, 6390, 8294, 8311, 8311, 2289, 2288,
            2275, 2300, 2294, 2288, 2250, 2300, 2289, 7276, 7279, 7278, 7271, 7273, 7284, 7285, 7268, 7269, 3441, 3452,
            3433, 3444, 3433, 3432, 3449, 3448, 7895, 7892, 7896, 7898, 7887, 7890, 7892, 7893, 2605, 2620, 2618, 2616,
            2606, 2505, 2516, 2520, 2526, 2509, 2547, 2501, 2498, 2506, 2499, 3049, 3060, 3064, 3070, 3053, 3027, 3045,
            3042, 3050, 3043, 6147, 6144, 6146, 6154, 6209, 6148, 6169, 6165, 6163, 6144, 6209, 6152, 6159, 6151, 6158,
            6235, 9930, 9926, 9927, 9949, 9932, 9927, 9949, 9047, 9072, 9061, 9072, 9079, 9032, 9067, 9059, 9033, 9061,
            9066, 9061, 9059, 9057, 9078, 7498, 7510, 7503, 7502, 7426, 7489, 7501, 7500, 7510, 7495, 7500, 7510, 7448,
            3575, 3558, 3552, 3554, 3544, 3561, 3558, 3562, 3554, 7303, 7302, 7311, 7302, 7300, 7298, 7319, 7302, 7356,
            7308, 7309, 7356, 7296, 7313, 7302, 7298, 7319, 7302, 3039, 3064, 3053, 3064, 3071, 3008, 3043, 3051, 3009,
            3053, 3042, 3053, 3051, 3049, 3070, 2249, 2248, 2241, 2248, 2250, 2252, 2265, 2248, 2290, 2242, 2243, 2290,
            2254, 2271, 2248, 2252, 2265, 2248, 2199, 2189, 3393, 3421, 3408, 3400, 3408, 3411, 3421, 3412, 3438, 3396,
            3395, 3421, 3251, 3260, 3257, 3251, 3259, 3215, 3232, 3260, 3249, 3241, 3249, 3250, 3260, 3253, 3215, 3236,
            3253, 3235, 3236, 3215, 3236, 3263, 3263, 3260, 3093, 3081, 3076, 3100, 3076, 3079, 3081, 3072, 3130, 3088,
            3095, 3081, 5353, 5374, 5374, 5347, 5374, 5331, 5359, 5347, 5352, 5353, 5258, 5277, 5277, 5248, 5277, 5296,
            5250, 5258, 5276, 5276, 5262, 5256, 5258, 5199, 5193, 5215, 5221, 5194, 5206, 5211, 5187, 5211, 5208, 5206,
            5215, 5221, 5198, 5215, 5193, 5198, 5221, 5198, 5205, 5205, 5206, 5221, 5215, 5192, 5192, 5205, 5192, 5768,
            5767, 5822, 5778, 5765, 6148, 6446, 6459, 6444, 6451, 6455, 6445, 6445, 6455, 6449, 6448, 9799, 9804, 9812,
            9805, 9807, 9804, 9794, 9799, 9852, 9811, 9798, 9809, 9806, 9802, 9808, 9808, 9802, 9804, 9805, 6338, 6336,
            6336, 6342, 6352, 6352, 6396, 6341, 6346, 6349, 6342, 6396, 6351, 6348, 6336, 6338, 6359, 6346, 6348, 6349,
            2412, 2429, 2429, 2401, 2404, 2430, 2425, 1725, 1696, 1708, 1725, 1706, 1718, 1721, 1716, 1671, 1707, 1708,
            1719, 1706, 1721, 1727, 1725, 7572, 7562, 7557, 7562, 7612, 7568, 7575, 7554, 7575, 7558, 3403, 3411, 3412,
            3413, 3422, 3428, 3400, 3407, 3418, 3407, 3422, 4905, 4926, 4913, 4869, 4906, 4927, 4904, 4919, 4915, 4905,
            4905, 4915, 4917, 4916, 72, 82, 83, 66, 85, 120, 68, 70, 75, 75, 1208, 1188, 1193, 1201, 1193, 1194, 1188,
            1197, 1175, 1213, 1210, 1188, 3916, 3907, 3904, 3932, 3914, 3952, 3935, 3907, 3918, 3926, 3918, 3917, 3907,
            3914, 3952, 3931, 3914, 3932, 3931, 3952, 3931, 3904, 3904, 3907, 5658, 5632, 5633, 5648, 5639, 5674, 5654,
            5652, 5657, 5657, 5674, 5638, 5648, 5659, 5649, 9146, 9120, 9121, 9136, 9127, 9098, 9142, 9140, 9145, 9145,
            9098, 9147, 9146, 9098, 9127, 9126, 9125, 2257, 2258, 2268, 2265, 2274, 2268, 2265, 2274, 2265, 2248, 2255,
            2268, 2249, 2260, 2258, 2259, 2274, 2259, 2258, 2274, 2268, 2265, 5084, 5087, 5073, 5076, 5103, 5075, 5058,
            5077, 5073, 5060, 5081, 5062, 5077, 5103, 5077, 5058, 5058, 5087, 5058, 6258, 6257, 6271, 6266, 6209, 6250,
            6263, 6259, 6267, 6257, 6251, 6250, 8984, 8965, 8973, 8975, 8984, 8974, 8974, 8994, 8988, 8985, 8994, 8975,
            8984, 8979, 8985, 8984, 8975, 6444, 6447, 6433, 6436, 6431, 6441, 6435, 6447, 6446, 6431, 6437, 6450, 6450,
            6447, 6450, 9920, 9947, 9948, 9924, 9964, 9937, 9938, 9936, 9944, 9926, 9923, 9964, 9942, 9949, 9943, 9936,
            9938, 9921, 9943, 7422, 7421, 7393, 7404, 7422, 7397, 7378, 7406, 7423, 7400, 7404, 7417, 7396, 7419, 7400,
            7378, 7406, 7397, 7400, 7406, 7398};

    /**
     * For each index i, the entry at start + i is XORed with key and the low 16 bits become a
     * char, so the string's length is end minus start, for example 9 for start 0 and end 9. The
     * bounds are not checked, so a slice past the table end throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encryptedStrings[start + i] ^ key);
        }
        return new String(result);
    }
}
