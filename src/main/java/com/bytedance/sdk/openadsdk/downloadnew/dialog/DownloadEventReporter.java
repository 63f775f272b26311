/*
 * Receives download events from the download library, hands each one to the configured download
 * event logger and, for immediate events, reports them on a background thread. onEventDeferred
 * only calls sendEvent, while onEvent calls sendEvent and then dispatchTask, which queues a
 * ReportTask on TaskExecutor. ReportTask parses request info from the event's extension JSON in
 * its constructor, so parsing runs on the caller's thread and reporting runs on the executor. It
 * first offers the event to DownloadStatsReporter and only falls through to EventReporter when
 * that call returns false and the event id is allow-listed. Keys, tags and log text are rebuilt
 * from short arrays by decode.
 */
package com.bytedance.sdk.openadsdk.downloadnew.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadStatsReporter;
import com.bytedance.sdk.openadsdk.downloadnew.model.DownloadRequestInfo;
import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.ss.android.download.api.event.DownloadEvent;
import com.ss.android.download.client.config.AdEventHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载事件上报适配器
 */
public class DownloadEventReporter implements AdEventHandler {
    /**
     * Character codes for this class's strings; decode takes the slice from start up to end and
     * XORs each entry with the given key. The slices used here are 0-13, 13-39, 39-53, 53-64,
     * 64-78 and 78-87, each with its own key.
     */
    private static short[] encoded = {6629, 6624, 6619, 6625, 6652, 6640, 6646, 6629, 6619, 6624, 6629, 6640, 6629, 4727,
            4712, 4733, 4726, 4679, 4729, 4732, 4679, 4715, 4732, 4723, 4679, 4732, 4727, 4719, 4726, 4724, 4727, 4729,
            4732, 4679, 4733, 4704, 4716, 4714, 4729, 8860, 8889, 8882, 8853, 8870, 8885, 8894, 8868, 8860, 8895, 8887,
            8887, 8885, 8866, 1531, 1530, 1474, 1447, 1489, 1506, 1521, 1530, 1504, 1454, 1460, 6470, 6499, 6504, 6479,
            6524, 6511, 6500, 6526, 6470, 6501, 6509, 6509, 6511, 6520, 8453, 8452, 8495, 8476, 8463, 8452, 8478, 8528,
            8522};

    /**
     * Held weakly so this reporter does not keep the context from being collected.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Matches by text: true only when the event's toString output contains the string decoded from
     * slice 13-39. A null event or empty text gives false.
     */
    private boolean isOpenSdkLog(DownloadEvent event) {
        if (event == null) {
            return false;
        }
        String eventStr = event.toString();
        if (!TextUtils.isEmpty(eventStr)) {
            return eventStr.contains(decode(13, 39, 4632));
        }
        return false;
    }

    /**
     * Does nothing when no logger is configured or the event is null. When the logger asks for
     * filtering and isOpenSdkLog matches, the event is dropped before either logger callback runs.
     */
    private void sendEvent(DownloadEvent event, boolean v3) {
        TTDownloadEventLogger logger = ConfigManager.getInstance().getDownloadEventLogger();

        if (logger != null && event != null) {
            if (logger.shouldFilterOpenSdkLog() && isOpenSdkLog(event)) {
                return;
            }

            // onEventDeferred passes true and onEvent passes false, so each entry point reaches a different logger
            // callback.
            if (v3) {
                logger.onV3Event(event);
            } else {
                logger.onEvent(event);
            }
        }
    }

    public DownloadEventReporter(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /*
     * 处理额外事件数据
     */
    private static JSONObject parseExtraJson(DownloadEvent event) {
        // Reads the string stored under the key decoded from slice 0-13 and parses it as a nested
        // JSON object. Returns null when the event, its extension JSON or that string is missing
        // or empty, or when parsing throws; the exception is only printed.
        if (event != null) {
            JSONObject jsonObject = event.getExtJson();
            if (jsonObject != null) {
                String eventExtraJson = jsonObject.optString(decode(0, 13, 6532));
                if (!TextUtils.isEmpty(eventExtraJson)) {
                    try {
                        return new JSONObject(eventExtraJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return null;
    }

    private void dispatchTask(DownloadEvent event) {
        // A null event is dropped before any task is built. The ReportTask constructor, and so its
        // JSON parsing, runs on this thread before the task is queued; the priority argument 5 is
        // passed to TaskExecutor as given.
        if (event == null) {
            return;
        }
        TaskExecutor.getInstance().execute(ReportTask.create(event), 5);
    }

    @Override
    public void onEventDeferred(@NonNull DownloadEvent event) {
        // Tag and message prefix are decoded on each call; the event's toString text is appended
        // to the message.
        Logger.debug(decode(39, 53, 8912), decode(53, 64, 1428) + event);
        sendEvent(event, true);
    }

    @Override
    public void onEvent(@NonNull DownloadEvent event) {
        Logger.debug(decode(64, 78, 6410), decode(78, 87, 8554) + event);
        // The logger is always notified first. Only onEvent also schedules the report task.
        sendEvent(event, false);
        dispatchTask(event);
    }

    // 按位异或还原字符串
    private static String decode(int start, int end, int key) {
        // The result has end - start chars; decode(0, 13, k) gives 13 chars from entries 0 to 12.
        // The cast to char keeps the low 16 bits of each XOR. An end below start or past the
        // array's length throws.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * One event plus the request info parsed from it. run executes on the executor thread and
     * catches every Throwable, so no failure escapes to the executor.
     */
    private static class ReportTask implements Runnable {
        /**
         * A separate table from the outer class, read only by the nested decode. Slices 0-39 are
         * read by the constructor, 39-428 by isAllowedAction, 428-466 and 471-507 by the log
         * calls, and 466-471 by the label check.
         */
        private static short[] encoded = {8726, 8723, 8744, 8722, 8719, 8707, 8709, 8726, 8744, 8723, 8726, 8707, 8726, 506,
                485, 496, 507, 458, 500, 497, 458, 486, 497, 510, 458, 497, 506, 482, 507, 505, 506, 500, 497, 458, 496,
                493, 481, 487, 500, 4819, 4827, 4820, 4819, 4818, 4819, 4818, 4841, 4823, 4818, 9938, 9924, 9943, 9921,
                9961, 9943, 9938, 7668, 7650, 7665, 7655, 7631, 7665, 7668, 7631, 7676, 7665, 7678, 7668, 7673, 7678,
                7671, 7648, 7665, 7671, 7669, 349, 350, 337, 337, 346, 333, 352, 350, 347, 2220, 2223, 2208, 2208, 2219,
                2236, 2193, 2221, 2223, 2210, 2210, 3219, 3216, 3231, 3231, 3220, 3203, 3246, 3216, 3221, 3246, 3229,
                3216, 3231, 3221, 3224, 3231, 3222, 3201, 3216, 3222, 3220, 1266, 1265, 1265, 1264, 1227, 1271, 1269,
                1272, 1272, 2723, 2731, 2724, 2723, 2722, 2723, 2722, 2713, 2727, 2722, 2713, 2730, 2727, 2728, 2722,
                2735, 2728, 2721, 2742, 2727, 2721, 2723, 6578, 6581, 6575, 6590, 6569, 6586, 6584, 6575, 6578, 6580,
                6581, 3682, 3685, 3711, 3694, 3705, 3690, 3688, 3711, 3682, 3684, 3685, 3668, 3688, 3690, 3687, 3687,
                5833, 5838, 5844, 5829, 5842, 5825, 5827, 5844, 5833, 5839, 5838, 5887, 5836, 5825, 5838, 5828, 5833,
                5838, 5831, 5840, 5825, 5831, 5829, 8010, 8021, 8016, 8029, 8028, 8038, 8027, 8024, 8023, 8023, 8028,
                8011, 8038, 8024, 8029, 1642, 1641, 1653, 1656, 1642, 1649, 1606, 1656, 1661, 2062, 2077, 2052, 2052,
                2075, 2059, 2074, 2061, 2061, 2054, 2103, 2049, 2054, 2076, 2061, 2074, 2075, 2076, 2049, 2076, 2049,
                2057, 2052, 2103, 2057, 2060, 5864, 5867, 5879, 5882, 5864, 5875, 5828, 5882, 5887, 5828, 5879, 5882,
                5877, 5887, 5874, 5877, 5884, 5867, 5882, 5884, 5886, 1289, 1310, 1292, 1306, 1289, 1311, 1310, 1311,
                1316, 1293, 1298, 1311, 1310, 1300, 9714, 9701, 9719, 9697, 9714, 9700, 9701, 9700, 9695, 9718, 9705,
                9700, 9701, 9711, 9695, 9708, 9697, 9710, 9700, 9705, 9710, 9703, 9712, 9697, 9703, 9701, 6018, 6045,
                6024, 6019, 6028, 6025, 6066, 6046, 6025, 6022, 6066, 6025, 6018, 6042, 6019, 6017, 6018, 6028, 6025,
                6066, 6030, 6018, 6016, 6045, 6017, 6024, 6041, 6024, 6066, 6041, 6028, 6026, 6735, 6724, 6748, 6725,
                6727, 6724, 6730, 6735, 6772, 6725, 6724, 6751, 6722, 6733, 6722, 6728, 6730, 6751, 6722, 6724, 6725,
                2337, 2348, 2339, 2345, 2340, 2339, 2346, 2322, 2341, 2424, 2322, 2345, 2338, 2362, 2339, 2337, 2338,
                2348, 2345, 2322, 2348, 2345, 2322, 2351, 2360, 2361, 2361, 2338, 2339, 6716, 6703, 6710, 6710, 6697,
                6713, 6696, 6719, 6719, 6708, 6661, 6707, 6708, 6702, 6719, 6696, 6697, 6702, 6707, 6702, 6707, 6715,
                6710, 6661, 6715, 6718, 6661, 6710, 6715, 6708, 6718, 6707, 6708, 6717, 6698, 6715, 6717, 6719, -21907,
                -21944, -21949, -21916, -21929, -21948, -21937, -21931, -21907, -21938, -21946, -21946, -21948, -21933,
                -22778, -22765, -22763, -22702, -26584, -26611, -26618, -26591, -26606, -26623, -26614, -26608, -26584,
                -26613, -26621, -26621, -26623, -26602, -20191, -20180, -20177, -20184, -20191, -20115, -20940, -20933,
                -20930, -20940, -20932, -23250, -23285, -23296, -23257, -23276, -23289, -23284, -23274, -23250, -23283,
                -23291, -23291, -23289, -23280, -23675, -23680, -23652, -23649, -23663, -23660, -23600, -23659, -23674,
                -23659, -23650, -23676, -23600, -23652, -23649, -23657, -23600, -23659, -23678, -23678, -23649, -23678};

        private final DownloadEvent event;

        /**
         * Stays null when the extension JSON is missing or parsing fails.
         */
        private DownloadRequestInfo config;

        /**
         * Taken from config.adModel; run sends nothing through EventReporter while it is null.
         */
        private AdInfo adConfig;

        /**
         * Reads a JSON string from the extension JSON under the key from slice 0-13, parses it,
         * and builds DownloadRequestInfo from the nested object under the key from slice 13-39,
         * then copies the event's label onto it. Any exception here is caught and ignored, so the
         * fields keep whatever had been set before it.
         */
        private ReportTask(DownloadEvent event) {
            this.event = event;
            if (event != null && event.getExtJson() != null) {
                String _config = event.getExtJson().optString(decode(0, 13, 8823));
                if (!TextUtils.isEmpty(_config)) {
                    try {
                        this.config = DownloadRequestInfo.fromJson(new JSONObject(_config).optJSONObject(decode(13, 39, 405)));
                        config.setLabel(event.getLabel());
                        if (config != null) {
                            adConfig = config.adModel;
                        }
                    } catch (Exception e) {
                        // 数据解析失败时不上报
                    }
                }
            }
        }

        public static ReportTask create(DownloadEvent event) {
            return new ReportTask(event);
        }

        /**
         * Uses the SDK-wide context from AdSdkManager rather than the context given to the outer
         * class.
         */
        private Context getContext() {
            return AdSdkManager.getContext();
        }

        @Override
        public void run() {
            try {
                // A null event ends the task after nothing has been logged or reported.
                if (event == null) {
                    return;
                }
                String action = event.getEventId();
                Logger.info(decode(428, 442, -21983), decode(442, 446, -22670) + action);
                Logger.info(decode(446, 460, -26524), decode(460, 466, -20147) + event.getLabel());
                // The tag is config.tag when config exists and its tag is non-empty, otherwise the
                // event id. With no config and an event id of X, the tag is X.
                String tag = this.config != null && !TextUtils.isEmpty(config.tag) ? config.tag : action;
                HashMap<String, Object> params = new HashMap<>();
                // When DownloadStatsReporter handles the tag and label it returns true and the
                // task stops here. The params map is created fresh for that call and is not read
                // afterwards.
                if (DownloadStatsReporter.handleEvent(tag, event.getLabel(), adConfig, params)) {
                    return;
                }

                // The EventReporter path needs parsed config, its ad model, a non-empty event id
                // and a non-empty label.
                if (this.config != null && adConfig != null && !TextUtils.isEmpty(event.getEventId()) && !TextUtils.isEmpty(event.getLabel())) {

                    JSONObject extraJson = parseExtraJson(event);

                    // This uses config.tag directly, not the fallback tag above, so it is not
                    // replaced by the event id when empty.
                    String tag2 = config.tag;
                    if (isAllowedAction(event.getEventId())) {

                        String label = event.getLabel();

                        // A label equal to the string decoded from slice 466-471 is not reported.
                        if (decode(466, 471, -20905).equals(label)) {
                            return;
                        }

                        EventReporter.reportJson(getContext(), adConfig, tag2, event.getLabel(), extraJson);
                    }
                }
            } catch (Throwable throwable) {
                // Logged rather than rethrown, so a bad event only ends this one task.
                Logger.error(decode(471, 485, -23198), decode(485, 507, -23568), throwable);
            }
        }

        /**
         * The argument is only tested for emptiness; the comparisons read this.event.getEventId() directly.
         * Every name is decoded again on each call.
         */
        private boolean isAllowedAction(String action) {
            // True only when the event id equals one of 21 decoded names, whose slices run back to
            // back from 39 to 428. The || chain stops at the first match.
            return !TextUtils.isEmpty(action)
                    && (decode(39, 49, 4790).equals(this.event.getEventId())
                    || decode(49, 56, 9910).equals(this.event.getEventId())
                    || decode(56, 75, 7568).equals(this.event.getEventId())
                    || decode(75, 84, 319).equals(this.event.getEventId())
                    || decode(84, 95, 2254).equals(this.event.getEventId())
                    || decode(95, 116, 3313).equals(this.event.getEventId())
                    || decode(116, 125, 1172).equals(this.event.getEventId())
                    || decode(125, 147, 2758).equals(this.event.getEventId())
                    || decode(147, 158, 6619).equals(this.event.getEventId())
                    || decode(158, 174, 3595).equals(this.event.getEventId())
                    || decode(174, 197, 5792).equals(this.event.getEventId())
                    || decode(197, 212, 7993).equals(this.event.getEventId())
                    || decode(212, 221, 1561).equals(this.event.getEventId())
                    || decode(221, 247, 2152).equals(this.event.getEventId())
                    || decode(247, 268, 5787).equals(this.event.getEventId())
                    || decode(268, 282, 1403).equals(this.event.getEventId())
                    || decode(282, 308, 9600).equals(this.event.getEventId())
                    || decode(308, 340, 6125).equals(this.event.getEventId())
                    || decode(340, 361, 6699).equals(this.event.getEventId())
                    || decode(361, 390, 2381).equals(this.event.getEventId())
                    || decode(390, 428, 6746).equals(this.event.getEventId()));
        }

        // 按位异或还原字符串
        private static String decode(int start, int end, int key) {
            // Same scheme as the outer decode, but this one reads ReportTask's own table.
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(chars);
        }
    }
}
