/*
 * Decides when a pending download may start, checking free external storage first and trying to
 * free space when it is short. scheduleDownload looks up or creates the StatRecord for the model's
 * URL. It then either checks a known size at once, fetches the size from response headers, or
 * skips the check. A delayed Runnable races that work through the shared dispatched flag, so
 * onReady runs at most once per call. handleDownloadSize compares required against available
 * space, runs the cleaners when short, and lets a landing listener hold back onReady.
 */
package com.ss.android.downloadlib.core;

import android.os.Environment;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.helper.DownloadCleaner;
import com.ss.android.downloadlib.core.helper.DownloadEventHelper;
import com.ss.android.downloadlib.core.helper.DownloadListener;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.AdInfoStore;
import com.ss.android.downloadlib.launch.DownloadUtils;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.download.client.config.DialogListener;
import com.ss.android.socialbase.downloader.network.HeaderCallback;
import com.ss.android.socialbase.downloader.network.connection.HeaderFetcher;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadStarter {
    /**
     * Shared table read by the outer decode helper; each call passes a start and end offset into
     * it plus its own key.
     */
    private static short[] encoded = {2696, 2713, 2690, 2742, 2714, 2688, 2707, 2700 ,   8599, 4298, 4302, 4306, 4303, 4318, 4324, 4312, 4311, 4318, 4314, 4309, 4324, 4296, 4306, 4289, 4318 ,   2591, 2576, 2585, 2589, 2578, 2575, 2572, 2589, 2591, 2585, 2595, 2584, 2579, 2571, 2578, 2576, 2579, 2589, 2584, 2595, 2589, 2586, 2568, 2585, 2574, 2595, 2573, 2569, 2581, 2568, 2585, 2595, 2591, 2576, 2585, 2589, 2578 ,   3510, 3506, 3502, 3507, 3490, 3480, 3492, 3499, 3490, 3494, 3497, 3480, 3508, 3502, 3517, 3490 ,   6030, 6017, 6024, 6028, 6019, 6066, 6044, 6040, 6020, 6041, 6024, 6066, 6027, 6020, 6019, 6020, 6046, 6021 ,   7923, 7908, 7923, 7931, 7934, 7923, 7920, 7934, 7927, 7885, 7905, 7906, 7923, 7921, 7927 ,   7373, 7388, 7367, 7411, 7368, 7363, 7387, 7362, 7360, 7363, 7373, 7368, 7411, 7362, 7369, 7369, 7368, 7411, 7391, 7365, 7382, 7369 ,   2696, 2695, 2702, 2698, 2693, 2740, 2712, 2715, 2698, 2696, 2702, 2740, 2693, 2692, 2740, 2702, 2693, 2692, 2718, 2700, 2691, 2740, 2701, 2692, 2713, 2740, 2703, 2692, 2716, 2693, 2695, 2692, 2698, 2703 ,   2272, 2287, 2278, 2274, 2285, 2268, 2288, 2291, 2274, 2272, 2278, 2268, 2288, 2292, 2282, 2295, 2272, 2283, 2268, 2272, 2287, 2284, 2288, 2278, 2279 ,   8128, 8143, 8134, 8130, 8141, 8144, 8147, 8130, 8128, 8134, 8188, 8144, 8148, 8138, 8151, 8128, 8139, 8188, 8140, 8147, 8134, 8141 ,   3320, 3300, 3325, 3311, 3297, 3302, 3287, 3323, 3324, 3305, 3324, 3325, 3323 ,   2813, 2802, 2811, 2815, 2800, 2753, 2815, 2810, 2753, 2798, 2802, 2795, 2809, 2807, 2800, 2753, 2797, 2794, 2815, 2794, 2795, 2797 ,   1264, 1259, 1260, 1268, 1244, 1255, 1258, 1250, 1263, 1260, 1252, 1244, 1265, 1254, 1264, 1270, 1263, 1271 ,   336, 351, 342, 338, 349, 320, 323, 338, 336, 342, 364, 324, 346, 349, 343, 348, 324, 364, 320, 347, 348, 324 ,   5667, 5676, 5669, 5665, 5678, 5663, 5670, 5669, 5684, 5667, 5672, 5663, 5665, 5680, 5675, 5663, 5672, 5669, 5665, 5668, 5663, 5684, 5673, 5677, 5669, 5663, 5679, 5685, 5684 ,   1704, 1703, 1710, 1706, 1701, 1684, 1709, 1710, 1727, 1704, 1699, 1684, 1706, 1723, 1696, 1684, 1720, 1724, 1698, 1727, 1704, 1699 ,   202, 197, 204, 200, 199, 246, 199, 198, 246, 199, 204, 204, 205, 246, 207, 204, 221, 202, 193, 246, 200, 217, 194, 246, 218, 192, 211, 204 ,   1157, 1162, 1155, 1159, 1160, 1209, 1152, 1155, 1170, 1157, 1166, 1209, 1159, 1174, 1165, 1209, 1166, 1155, 1159, 1154, 1209, 1173, 1169, 1167, 1170, 1157, 1166, 1209, 1161, 1174, 1155, 1160 ,   5080, 5079, 5086, 5082, 5077, 5092, 5085, 5086, 5071, 5080, 5075, 5092, 5082, 5067, 5072, 5092, 5075, 5086, 5082, 5087, 5092, 5064, 5068, 5074, 5071, 5080, 5075, 5092, 5080, 5079, 5076, 5064, 5086};
    /**
     * Measures free space before and after cleaning and reports the difference. For example, 50 MB
     * free before and 80 MB after reports 30 MB. Cache and temp files are always cleaned; finished
     * downloads only when enabled for the record's index.
     */
    private static void reportClearCacheTime(StatRecord statRecord) {
        long spaceBefore = getAvailableSpace();
        DownloadCleaner.cleanCache();
        DownloadCleaner.cleanTempFiles();
        if (DownloadUtils.isCleanEnabled(statRecord.getIndex())) {
            DownloadCleaner.cleanDownloads(DownloadGlobals.getContext());
        }
        long spaceAfter = getAvailableSpace();
        JSONObject json = new JSONObject();
        try {
            json.putOpt(decode(62, 78, 3527), Long.valueOf(spaceAfter - spaceBefore));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.getInstance();
        EventLogger.reportWithExtra(decode(78, 96, 6125), json, statRecord);
    }

    /**
     * Runs only when space is still short after cleaning, and its result becomes
     * handleDownloadSize's handled flag. It returns true only when a landing listener exists and
     * its onSpaceInsufficient returns true, which stops onReady from being posted. Every other
     * path reports events and returns false.
     */
    private static boolean checkInstalledState(int downloadId, @NonNull StatRecord statRecord) {
        if (!DownloadUtils.isLowSpaceHandlingEnabled(downloadId)) {
            EventLogger.getInstance();
            EventLogger.reportEvent(decode(167, 192, 2179), statRecord);
            return false;
        }
        EventLogger.getInstance();
        EventLogger.reportEvent(decode(192, 214, 8099), statRecord);
        // A landing listener takes over the whole decision, so the dialog and result reports below
        // are skipped.
        if (DownloadGlobals.getLandingListener() != null) {
            return DownloadGlobals.getLandingListener().onSpaceInsufficient();
        }
        DialogListener dialogListener = DownloadGlobals.getDialogListener();
        if (dialogListener != null) {
            int result = dialogListener.getResult();
            JSONObject json = new JSONObject();
            try {
                json.putOpt(decode(214, 227, 3208), Integer.valueOf(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventLogger.getInstance();
            EventLogger.reportWithExtra(decode(227, 249, 2718), json, statRecord);
        }
        JSONObject resultJson = new JSONObject();
        try {
            // The constant 3 is written as-is into the final report for the path without a landing
            // listener.
            resultJson.putOpt(decode(249, 267, 1155), 3);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        EventLogger.getInstance();
        EventLogger.reportWithExtra(decode(267, 289, 307), resultJson, statRecord);
        return false;
    }

    /**
     * Shared by the header callback, the delayed Runnable and handleDownloadSize. Whichever sets
     * it first through compareAndSet or set(true) wins, and the others skip their onReady step.
     */
    AtomicBoolean dispatched = new AtomicBoolean(false);
    /**
     * Used both for the fallback timer and for posting onReady, so these callbacks run on this
     * handler's thread.
     */
    private Handler handler;
    /**
     * Must be set through setModel before scheduleDownload, because that method reads its download
     * URL at once.
     */
    private AdInfoManager.ModelHolder model;

    /**
     * Cleared at the start of each scheduleDownload and set by cancel; in the code shown it is
     * read only through isCancelled.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Both flags are reset first so a new call is not blocked by an earlier run. The delay
     * setting, 800 ms by default, caps how long the header fetch may take before onReady fires
     * anyway.
     */
    final void scheduleDownload(final int downloadId, final long downloadedBytes, final long downloadSize,
                                final DownloadController.VoidCallback voidCallback) {
        this.cancelled.set(false);
        long delayMillis = DownloadSettings.of(downloadId).getLong(decode(289, 318, 5696), 800L);
        this.dispatched.set(false);
        final String url = this.model.model.getDownloadUrl();
        // Records are keyed by download URL; a missing one is built from the model, config and
        // extra with index 0 and stored, so later calls reuse it.
        StatRecord foundRecord = AdInfoManager.getInstance().getRecord(url);
        if (foundRecord == null) {
            foundRecord = new StatRecord(this.model.model, this.model.config, this.model.extra, 0);
            AdInfoManager.getInstance().putRecord(foundRecord);
        }
        final StatRecord record = foundRecord;
        record.setUploaded(false);
        DownloadEventHelper eventHelper = DownloadEventHelper.getInstance();
        // Removes any listener left under this channel by an earlier low-space pass before a new
        // check may register one again.
        eventHelper.unregister(record.getChannel());
        long fetchSizeSetting = DownloadSettings.of(downloadId).getLong(decode(318, 340, 1739), 0L);
        // Header fetching needs the setting to be exactly 1 and the space check enabled for this
        // download.
        final boolean shouldFetchSize = fetchSizeSetting == 1 && DownloadUtils.isSpaceCheckEnabled(downloadId);
        // With a known positive size, the check runs synchronously. handleDownloadSize sets
        // dispatched, so the delayed Runnable posted below finds it true and does nothing.
        if (downloadSize > 0 && DownloadUtils.isSpaceCheckEnabled(downloadId)) {
            EventLogger.getInstance();
            EventLogger.reportEvent(decode(340, 368, 169), record);
            handleDownloadSize(downloadId, downloadSize, record, downloadedBytes, voidCallback);
        } else if (shouldFetchSize) {
            EventLogger.getInstance();
            EventLogger.reportEvent(decode(368, 400, 1254), record);
            final DownloadController.LongCallback longCallback = new DownloadController.LongCallback() {
                @Override
                public final void onDownloadId(long size) {
                    DownloadStarter.this.handleDownloadSize(downloadId, size, record, downloadedBytes, voidCallback);
                }
            };
            // The fetch races the delayed Runnable. If the timer fires first, the header result is
            // dropped and the download starts without a space check.
            HeaderFetcher.fetch(url, new HeaderCallback() {
                // Same XOR routine as the outer helper, but it reads this callback's own table, so
                // its offsets refer to that table.
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (key ^ encoded[start + index]);
                    }
                    return new String(chars);
                }

                private static short[] encoded = {6616, 6615, 6622, 6618, 6613, 6628, 6621, 6622, 6607, 6616, 6611, 6628, 6618, 6603, 6608, 6628, 6611, 6622, 6618, 6623, 6628, 6600, 6606, 6616, 6616, 6622, 6600, 6600 ,   4509, 4529, 4528, 4522, 4539, 4528, 4522, 4595, 4498, 4539, 4528, 4537, 4522, 4534 ,   1618, 1629, 1620, 1616, 1631, 1646, 1623, 1620, 1605, 1618, 1625, 1646, 1616, 1601, 1626, 1646, 1625, 1620, 1616, 1621, 1646, 1623, 1616, 1624, 1629, 1620, 1621 ,   7952, 7937, 7962, 7982, 7938, 7960, 7947, 7956 ,   4014, 4025, 4014, 4006, 4003, 4014, 4013, 4003, 4010, 3984, 4028, 4031, 4014, 4012, 4010 ,   3102, 3089, 3096, 3100, 3091, 3106, 3099, 3096, 3081, 3102, 3093, 3106, 3100, 3085, 3094, 3106, 3086, 3092, 3079, 3096, 3106, 3086, 3080, 3102, 3102, 3096, 3086, 3086};

                @Override
                public final void onHeaders(Map<String, String> map) {
                    if (DownloadStarter.this.dispatched.compareAndSet(false, true)) {
                        JSONObject json;
                        long size;
                        try {
                            // A null map, or a missing or non-numeric length header that makes
                            // parseLong throw, both end with size 0. handleDownloadSize then skips
                            // the space check and only posts onReady.
                            if (map != null) {
                                EventLogger.getInstance();
                                EventLogger.reportEvent(decode(0,28,6587), record);
                                size = Long.parseLong(map.get(decode(28,42,4574)));
                            } else {
                                EventLogger.getInstance();
                                EventLogger.reportEvent(decode(42,69,1585), record);
                                size = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            size = 0;
                        }
                        if (size > 0) {
                            JSONObject sizeJson = new JSONObject();
                            try {
                                sizeJson.putOpt(decode(69,77,8049), Long.valueOf(size));
                                sizeJson.putOpt(decode(77,92,4047), Long.valueOf(DownloadStarter.getAvailableSpace()));
                                json = sizeJson;
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                json = sizeJson;
                            }
                            EventLogger.getInstance();
                            EventLogger.reportWithExtra(decode(92,120,3197), json, record);
                        }
                        // Hands the parsed size, even 0, to handleDownloadSize through the
                        // LongCallback wrapper.
                        longCallback.onDownloadId(size);
                    }
                }
            });
        } else {
            EventLogger.getInstance();
            EventLogger.reportEvent(decode(400, 433, 5051), record);
            // Without any size check, a zero delay makes the Runnable below start the download on
            // the handler's next turn.
            delayMillis = 0;
        }
        // Fallback path: it calls onReady directly only if no size check has claimed dispatched
        // first.
        this.handler.postDelayed(new Runnable() {
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (key ^ encoded[start + index]);
                }
                return new String(chars);
            }

            private static short[] encoded = {-16434, -16447, -16440, -16436, -16445, -16398, -16437, -16440, -16423, -16434, -16443, -16398, -16436, -16419, -16442, -16398, -16443, -16440, -16436, -16439, -16398, -16437, -16436, -16444, -16447, -16440, -16439};

            @Override
            public final void run() {
                if (DownloadStarter.this.dispatched.compareAndSet(false, true)) {
                    EventLogger.getInstance();
                    EventLogger.reportEvent(decode(0,27,-16467), record);
                    voidCallback.onReady();
                }
            }
        }, delayMillis);
    }

    /**
     * Marks dispatched at once so the pending timer cannot also start the download. A non-positive
     * totalBytes skips every check and goes straight to posting onReady. Otherwise required space
     * is compared with free space; when it is short, the cleaners run and space is measured again.
     * onReady is posted unless checkInstalledState reports the shortage was handled.
     */
    private void handleDownloadSize(final int downloadId, long totalBytes, final StatRecord record, final long downloadedBytes, final DownloadController.VoidCallback voidCallback) {
        JSONObject json;
        long spaceAfter;
        this.dispatched.set(true);
        boolean handled = false;
        if (totalBytes > 0) {
            JSONObject sizeJson = new JSONObject();
            try {
                sizeJson.putOpt(decode(0,8,2793), Long.valueOf(totalBytes));
                json = sizeJson;
            } catch (JSONException e) {
                e.printStackTrace();
                json = sizeJson;
            }
            // Space the download needs, scaled and padded by the per-download settings.
            long requiredSpace = Double.valueOf(((double) totalBytes) * (((double) DownloadUtils.getSpaceFactor(downloadId)) + 1.0d)).longValue() + DownloadUtils.getExtraSpace(downloadId) - downloadedBytes;
            record.setUploaded(true);
            long spaceBefore = getAvailableSpace();
            // Example: totalBytes 100 MB, factor 0.5, extra 10 MB, 20 MB already downloaded gives
            // 150 + 10 - 20 = 140 MB required, so 120 MB free takes this branch.
            if (spaceBefore < requiredSpace) {
                try {
                    json.putOpt(decode(96, 111, 7826), Long.valueOf(spaceBefore));
                    json.putOpt(decode(111, 133, 7340), Long.valueOf(requiredSpace));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decode(133, 167, 2795), json, record);
                reportClearCacheTime(record);
                spaceAfter = getAvailableSpace();
                // Still short after cleaning: the record is enabled and an empty listener is
                // registered under its channel, which the next scheduleDownload removes.
                if (spaceAfter < requiredSpace) {
                    record.setEnabled(true);
                    final String channel = record.getChannel();
                    DownloadEventHelper.getInstance().register(channel, new DownloadListener() {
                    });
                    handled = checkInstalledState(downloadId, record);
                } else {
                    // Cleaning freed enough, so the record gets a marker value and is saved
                    // through AdInfoStore before the freed amount is reported.
                    record.setExtra(decode(8,9,8614));
                    AdInfoStore.getInstance().save(record);
                    try {
                        json.putOpt(decode(9,25,4283), Long.valueOf(spaceAfter - spaceBefore));
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                    EventLogger.getInstance();
                    EventLogger.reportWithExtra(decode(25,62,2684), json, record);
                }
            }
        }
        // onReady is posted instead of called directly, so it runs on the handler's thread even
        // when this method ran on the header callback's thread.
        if (!handled) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    voidCallback.onReady();
                }
            });
        }
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final void cancel() {
        this.cancelled.set(true);
    }

    public final void setModel(AdInfoManager.ModelHolder downloadInfo) {
        this.model = downloadInfo;
    }

    /**
     * Reads free space on external storage. Any exception is swallowed and returns 0, which makes
     * any positive requirement look unmet.
     */
    static long getAvailableSpace() {
        long space = 0;
        try {
            space = com.ss.android.socialbase.downloader.netutil.DownloadUtils.getAvailableSpace(Environment.getExternalStorageDirectory().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return space;
    }

    DownloadStarter(Handler handler) {
        this.handler = handler;
    }

    // Decodes an XOR-masked string from the encoded table.
    private static String decode(int start, int end, int key) {
        // The end offset is exclusive. Each output char is the table entry at start + index XORed
        // with key, and end below start throws NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
