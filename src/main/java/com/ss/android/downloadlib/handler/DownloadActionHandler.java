/*
 * Decides what follows an ad download action: it tries a deep link, falls back to launching an
 * app, and reports the outcome through EventLogger according to the resulting LaunchResult type.
 * Each of the four public static entry points follows the same pattern. It calls
 * AppLauncher.openUrl (or openDeepLink), and on type 2 reports the failed link through
 * buildPayload and retries with AppLauncher.launchApp. It then switches on the final type. Event
 * names and setting keys come from decode, which reads slices of the shared encodedChars table.
 * The class holds no state beyond that table, so the entry points have no required call order.
 */
package com.ss.android.downloadlib.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.download.api.link.DeepLink;
import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.LaunchResult;
import com.ss.android.downloadlib.launch.AppLauncher;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理所有和下载状态相关的事件
 */
public final class DownloadActionHandler {

    /**
     * A null record is ignored. The deep link is tried only when a setting enables it; otherwise
     * openUrl receives null.
     */
    public static void handleClick(StatRecord statRecord) {
        if (statRecord == null) return;

        String deepLinkUrl = null;

        // Any value other than 1 leaves deepLinkUrl null, so only the app-launch fallback can
        // succeed.
        int linkMode = DownloadSettings.getInstance().getInt(decode(289, 301, 5424));
        if (linkMode == 1) {
            deepLinkUrl = statRecord.getDeepLink();
        }

        LaunchResult openUrlResult = AppLauncher.openUrl(deepLinkUrl);

        // Type 2 is the only result that triggers the fallback. The failure event is reported only
        // when a non-empty link was actually tried, and launchApp's result then replaces
        // openUrlResult, so the switch sees the fallback outcome.
        if (openUrlResult.getType() == 2) {
            if (!TextUtils.isEmpty(deepLinkUrl)) {
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(301, 323, 4019), buildPayload(deepLinkUrl), statRecord);
            }
            // 尝试应用商店
            openUrlResult = AppLauncher.launchApp(DownloadGlobals.getContext(), statRecord.getCategory());
        }

        // Types 1 and 3 share one success report. Type 4 logs its own event and then falls through
        // into default, so it also reports the stack, shows the toast and logs the default event;
        // a type-4 result therefore yields two reportEvent calls.
        switch (openUrlResult.getType()) {
            case 1:
            case 3:
                EventLogger.getInstance();
                EventLogger.reportEvent(decode(380, 402, 2160), statRecord);
                // 以下调用的返回值未被使用
                DownloadGlobals.getDefaultController();
                DownloadGlobals.getContext();
                statRecord.buildEvent();
                statRecord.buildRequest();
                statRecord.buildController();
                break;
            case 4:
                EventLogger.getInstance();
                EventLogger.reportEvent(decode(323, 345, 8312), statRecord);
                // 继续走默认处理
            default:
                AppUtils.reportCurrentStack();
                // The toast goes through the event helper with the record's built event, so the UI
                // factory decides how it is shown.
                DownloadGlobals.getEventHelper().showToast(4, DownloadGlobals.getContext(), statRecord.buildEvent(), decode(345, 359, 3225), null, 1);
                EventLogger.getInstance();
                EventLogger.reportEvent(decode(359, 380, 2927), statRecord);
                break;
        }
    }

    /**
     * 处理不同的下载状态
     */
    public static void handleDownloadStatus(@NonNull StatRecord record) {
        // Unlike handleClick, this overload always tries the record's deep link, with no setting
        // check and no null guard.
        String deepLink = record.getDeepLink();

        // 尝试deepLink
        LaunchResult openUrlResult = AppLauncher.openUrl(deepLink);
        if (openUrlResult.getType() == 2) {
            if (!TextUtils.isEmpty(deepLink)) {
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(8, 30, 115), buildPayload(deepLink), record);
            }
            // 尝试应用商店
            openUrlResult = AppLauncher.launchApp(DownloadGlobals.getContext(), record.getCategory());
        }
        // Types 1 and 3 each send a labelled log with their own event and label pair. Type 4 only
        // reports an event and does not fall through. Every other type, including a 2 still left
        // after the fallback, only reports the current stack.
        switch (openUrlResult.getType()) {
            case 1:
                EventLogger.getInstance();
                EventLogger.sendLogWithLabel(decode(90, 111, 6027), decode(111, 128, 9630), record);
                // 以下调用的返回值未被使用
                DownloadGlobals.getDefaultController();
                DownloadGlobals.getContext();
                record.buildEvent();
                record.buildRequest();
                record.buildController();
                break;
            case 3:
                EventLogger.getInstance();
                EventLogger.sendLogWithLabel(decode(52, 73, 4195), decode(73, 90, 1868), record);
                // 以下调用的返回值未被使用
                DownloadGlobals.getDefaultController();
                DownloadGlobals.getContext();
                record.buildEvent();
                record.buildRequest();
                record.buildController();
                break;
            case 4:
                EventLogger.getInstance();
                EventLogger.reportEvent(decode(30, 52, 8969), record);
                break;
            default:
                AppUtils.reportCurrentStack();
                break;
        }
    }

    /**
     * @return 当前事件是否处理完
     */
    public static boolean handleEvent(@NonNull AdInfoManager.ModelHolder info, int eventType) {
        // An initial event is reported before any launch attempt, and the app is then opened by
        // package name. Only type 5 returns true; type 6 and every other type return false.
        EventLogger.getInstance();
        EventLogger.reportWithExtra(decode(225, 242, 6022), info);
        LaunchResult openDeepLinkResult = AppLauncher.openDeepLink(DownloadGlobals.getContext(), info.model.getPackageName());
        switch (openDeepLinkResult.getType()) {
            case 6:
                JSONObject extra = new JSONObject();
                try {
                    // putOpt skips a null value, so a null extra leaves the object empty. The
                    // JSONException path covers values JSON cannot hold, such as NaN.
                    extra.putOpt(decode(242, 252, 6396), openDeepLinkResult.getExtra());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(252, 270, 7539), extra, info);
                break;
            case 5:
                EventLogger.getInstance();
                // Status 2 is reported for this id before the record is created and stored.
                EventLogger.reportStatus(info.id, 2);
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(270, 289, 1136), info);
                // 以下调用的返回值未被使用
                DownloadGlobals.getDefaultController();
                DownloadGlobals.getContext();
                // The new record is built from the holder's model, config and extra. It is then
                // advanced, stamped with the current wall-clock time and marked ended before being
                // registered with AdInfoManager. This is the only path in the class that stores a
                // record.
                StatRecord record = new StatRecord(info.model, info.config, info.extra);
                record.advance();
                record.setCreateTime(System.currentTimeMillis());
                record.markEnded();
                AdInfoManager.getInstance().putRecord(record);
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * 处理不同的下载状态
     *
     * @return 当前事件是否处理完
     */
    public static boolean handleDownloadStatus(@NonNull AdInfoManager.ModelHolder info) {
        // The link comes from the model's DeepLink and stays null when there is none. The fallback
        // launches by package name rather than by category.
        String deepLink = null;
        DeepLink generalExtra = info.model.getDeepLink();
        if (generalExtra != null) {
            deepLink = generalExtra.getOpenUrl();
        }

        LaunchResult openUrlResult = AppLauncher.openUrl(deepLink);
        if (openUrlResult.getType() == 2) {
            if (!TextUtils.isEmpty(deepLink)) {
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(128, 150, 4464), buildPayload(deepLink), info);
            }
            // 尝试应用商店
            openUrlResult = AppLauncher.launchApp(DownloadGlobals.getContext(), info.model.getPackageName());
        }

        // Status 0 is reported only when no record exists for this id and the setting, read with a
        // fallback of 1, equals 1. The check runs after the launch attempt and before the outcome
        // switch, whatever the result type.
        if (AdInfoManager.getInstance().getRecordById(info.id) == null
                && DownloadGlobals.getSettings().optInt(decode(150, 169, 4984), 1) == 1) {
            EventLogger.getInstance();
            EventLogger.reportStatus(info.id, 0);
        }

        // Only types 1 and 3 return true. Type 4 reports and returns false, and any other type
        // reports the stack and returns false.
        switch (openUrlResult.getType()) {
            case 1:
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(208, 225, 494), info);
                // 以下调用的返回值未被使用
                DownloadGlobals.getDefaultController();
                DownloadGlobals.getContext();
                return true;
            case 3:
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(191, 208, 7112), info);
                // 以下调用的返回值未被使用
                DownloadGlobals.getDefaultController();
                DownloadGlobals.getContext();
                return true;
            case 4:
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(169, 191, 7675), info);
                break;
            default:
                AppUtils.reportCurrentStack();
                break;
        }
        return false;
    }

    /**
     * Wraps a deep link in a one-field JSON object for the failure reports. A null link leaves the
     * object empty, and any exception is swallowed, so callers always get a non-null object.
     */
    private static JSONObject buildPayload(String deepLink) {
        JSONObject payload = new JSONObject();
        try {
            payload.putOpt(decode(0, 8, 8512), deepLink);
        } catch (Exception ignored) {
        }
        return payload;
    }

    /**
     * Read only by decode, which takes contiguous slices laid out back to back. Inserting or
     * removing an entry would misalign every later slice used by the callers above.
     */
    private static short[] encodedChars = {8495, 8496, 8485, 8494, 8479, 8501, 8498, 8492, 23, 22, 22, 3, 31, 26, 29, 24, 44, 6, 1,
            31, 44, 28, 3, 22, 29, 44, 21, 18, 26, 31, 9069, 9068, 9068, 9081, 9061, 9056, 9063, 9058, 9046, 9064, 9081,
            9081, 9046, 9062, 9081, 9068, 9063, 9046, 9071, 9064, 9056, 9061, 4103, 4108, 4116, 4109, 4111, 4108, 4098,
            4103, 4156, 4109, 4108, 4119, 4106, 4101, 4106, 4096, 4098, 4119, 4106, 4108, 4109, 1832, 1833, 1833, 1852,
            1824, 1829, 1826, 1831, 1811, 1837, 1852, 1852, 1811, 1827, 1852, 1833, 1826, 6127, 6116, 6140, 6117, 6119,
            6116, 6122, 6127, 6100, 6117, 6116, 6143, 6114, 6125, 6114, 6120, 6122, 6143, 6114, 6116, 6117, 9722, 9723,
            9723, 9710, 9714, 9719, 9712, 9717, 9665, 9707, 9708, 9714, 9665, 9713, 9710, 9723, 9712, 4372, 4373, 4373,
            4352, 4380, 4377, 4382, 4379, 4399, 4357, 4354, 4380, 4399, 4383, 4352, 4373, 4382, 4399, 4374, 4369, 4377,
            4380, 4884, 4881, 4886, 4883, 4903, 4889, 4892, 4903, 4891, 4884, 4881, 4891, 4883, 4903, 4893, 4878, 4893,
            4886, 4876, 7583, 7582, 7582, 7563, 7575, 7570, 7573, 7568, 7588, 7578, 7563, 7563, 7588, 7572, 7563, 7582,
            7573, 7588, 7581, 7578, 7570, 7575, 7084, 7085, 7085, 7096, 7076, 7073, 7078, 7075, 7063, 7081, 7096, 7096,
            7063, 7079, 7096, 7085, 7078, 394, 395, 395, 414, 386, 391, 384, 389, 433, 411, 412, 386, 433, 385, 414,
            395, 384, 6123, 6119, 6132, 6125, 6115, 6130, 6105, 6117, 6122, 6127, 6117, 6125, 6105, 6121, 6134, 6115,
            6120, 6297, 6286, 6286, 6291, 6286, 6307, 6303, 6291, 6296, 6297, 7454, 7442, 7425, 7448, 7446, 7431, 7468,
            7452, 7427, 7446, 7453, 7468, 7445, 7442, 7450, 7455, 7446, 7447, 1053, 1041, 1026, 1051, 1045, 1028, 1071,
            1055, 1024, 1045, 1054, 1071, 1027, 1029, 1043, 1043, 1045, 1027, 1027, 5457, 5440, 5440, 5487, 5468, 5465,
            5470, 5467, 5487, 5471, 5440, 5444, 4055, 4054, 4054, 4035, 4063, 4058, 4061, 4056, 4076, 4038, 4033, 4063,
            4076, 4060, 4035, 4054, 4061, 4076, 4053, 4050, 4058, 4063, 8220, 8221, 8221, 8200, 8212, 8209, 8214, 8211,
            8231, 8217, 8200, 8200, 8231, 8215, 8200, 8221, 8214, 8231, 8222, 8217, 8209, 8212, 21005, 31153, 28362,
            21401, 21928, -32324, -3179, -30866, 25689, 27516, 27318, 22719, 22288, -31652, 2818, 2830, 2845, 2820,
            2826, 2843, 2864, 2816, 2847, 2826, 2817, 2830, 2847, 2847, 2864, 2825, 2830, 2822, 2819, 2826, 2827, 2077,
            2065, 2050, 2075, 2069, 2052, 2095, 2079, 2048, 2069, 2078, 2065, 2048, 2048, 2095, 2051, 2053, 2067, 2067,
            2069, 2051, 2051};

    /**
     * byteOffset is the start index and byteCount the exclusive end, so the result has byteCount -
     * byteOffset characters. Each element is XORed with keyIndex, which acts as a key value rather
     * than an index, and narrowed to char; decode(0, 8, k) reads elements 0 through 7. A start
     * past the end throws NegativeArraySizeException, and an end past the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(int byteOffset, int byteCount, int keyIndex) {
        char[] path = new char[byteCount - byteOffset];
        for (int i = 0; i < byteCount - byteOffset; i++) {
            path[i] = (char) (encodedChars[byteOffset + i] ^ keyIndex);
        }
        return new String(path);
    }
}
