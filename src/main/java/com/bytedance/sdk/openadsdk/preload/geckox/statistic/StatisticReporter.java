/*
 * Turns package-update records into per-package statistic entries and sends them to a monitor hook
 * and, when enabled, to a remote endpoint. reportEvent(UpdateStatistic) calls
 * buildStatisticsModel, which runs each PackageRecord through a patch stage and then through
 * addPackageStats for the full package. It appends cleaner entries, attaches shared Common data
 * and one log id. buildPackageJson flattens each entry for the monitor, while uploadReport
 * serializes and posts the whole model on the download executor, trying up to three times.
 * reportEvent(EventStatistic) maps a single event through buildEventJson, and every JSON key and
 * event name comes from decode over a static short table.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.json.LogFormatter;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.bytedance.sdk.openadsdk.preload.geckox.network.HttpResponse;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.EventStatistic;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageRecord;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.update.PackageCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class StatisticReporter {
    /**
     * Packed table read only through decode: each call takes one contiguous slice and one key, so
     * slices are addressed by start and end index and must stay in step with every decode call
     * below.
     */
    private static short[] encodedStrings = {3175, 3190, 3173, 3190, 3194, 3172, 3144, 3185, 3192, 3173, 3144, 3172, 3175, 3186,
            3188, 3198, 3190, 3195, 1167, 1165, 1163, 1155, 1159, 4460, 4475, 4473, 4471, 4465, 4464, 690, 677, 677,
            648, 692, 696, 691, 690, 6073, 6062, 6062, 6019, 6065, 6063, 6075, 6739, 6724, 6731, 6783, 6742, 6725, 6738,
            6739, 6729, 6735, 6734, 9460, 9462, 9462, 9456, 9446, 9446, 9418, 9470, 9456, 9452, 3569, 3574, 3555, 3574,
            3569, 3549, 3574, 3579, 3570, 3559, 1649, 1648, 1635, 1660, 1654, 1648, 1610, 1660, 1649, 1863, 1878, 1859,
            1876, 1887, 1896, 1886, 1875, 9051, 9038, 9043, 9033, 9036, 9059, 9042, 9053, 9041, 9049, 9723, 9703, 4117,
            4100, 4100, 4139, 4098, 4113, 4102, 4103, 4125, 4123, 4122, 395, 394, 409, 390, 396, 394, 432, 386, 384,
            395, 394, 387, 9870, 9861, 9868, 9859, 9859, 9864, 9857, 4788, 4793, 6293, 6295, 321, 330, 338, 331, 329,
            330, 324, 321, 378, 343, 320, 337, 343, 348, 378, 337, 332, 328, 320, 342, 6460, 6455, 6447, 6454, 6452,
            6455, 6457, 6460, 6407, 6445, 6442, 6452, 7362, 7369, 7377, 7368, 7370, 7369, 7367, 7362, 7417, 7362, 7379,
            7380, 7367, 7378, 7375, 7369, 7368, 1212, 1207, 1199, 1206, 1204, 1207, 1209, 1212, 1159, 1214, 1209, 1201,
            1204, 1159, 1194, 1213, 1211, 1207, 1194, 1212, 1195, 3520, 3523, 3531, 3571, 3525, 3528, 4994, 4992, 5015,
            5002, 5013, 4998, 5052, 4992, 5003, 4998, 4992, 5000, 5052, 4999, 5014, 5009, 4994, 5015, 5002, 5004, 5005,
            9387, 9402, 9402, 9382, 9395, 9365, 9390, 9407, 9400, 9387, 9406, 9379, 9381, 9380, 1409, 1411, 1413, 1421,
            1417, 1429, 1410, 1421, 1465, 1427, 1430, 1410, 1415, 1426, 1411, 1465, 1429, 1426, 1415, 1426, 1429, 5341,
            5343, 5337, 5329, 5333, 5271, 5342, 5343, 5336, 5327, 5341, 5271, 5326, 5339, 5341, 3876, 3841, 3869, 3870,
            3856, 3861, 3874, 3845, 3856, 3845, 3864, 3842, 3845, 3864, 3858, 3935, 3844, 3841, 3869, 3870, 3856, 3861,
            3915, 3169, 3171, 3173, 3181, 3177, 3189, 3170, 3181, 3161, 3191, 3187, 3171, 3188, 3199, 3161, 3190, 3181,
            3169, 3189, 5268, 5270, 5264, 5272, 5276, 5342, 5271, 5270, 5265, 5254, 5268, 5342, 5255, 5266, 5268, 845,
            872, 884, 887, 889, 892, 843, 876, 889, 876, 881, 875, 876, 881, 891, 822, 877, 872, 884, 887, 889, 892,
            802, 4987, 4967, 4967, 4963, 4960, 4905, 4924, 4924, 712, 640, 642, 644, 652, 648, 712, 660, 642, 661, 657,
            642, 661, 712, 663, 646, 644, 652, 646, 640, 642, 660, 712, 660, 659, 646, 659, 660, 5790, 5787, 5787, 278,
            277, 277, 7890, 7891, 7894, 1821, 1817, 1818, 2473, 2476, 2477, 1971, 1968, 1969, 5312, 5316, 5318, 963,
            978, 961, 978, 990, 960, 1004, 981, 988, 961, 1004, 960, 963, 982, 976, 986, 978, 991, 3173, 3175, 3169,
            3177, 3181, 2048, 2049, 2066, 2061, 2055, 2049, 2107, 2061, 2048, 6082, 6110, 8315, 8298, 8298, 8261, 8300,
            8319, 8296, 8297, 8307, 8309, 8308, 7593, 7608, 7585, 7575, 7614, 7597, 7610, 7611, 7585, 7591, 7590, 293,
            352, 3107, 3115, 3110, 4435, 4468, 4447, 4447, 4468, 4423, 4420, 4428, 4418, 4431, 3923, 3919, 3919, 3915,
            3940, 3912, 3919, 3930, 3919, 3918, 3912, 8168, 8191, 8191, 8146, 8160, 8190, 8170, 3406, 3407, 3418, 3398,
            3397, 3411, 3399, 3407, 3396, 3422, 3417, 3445, 3395, 3396, 3404, 3397, 6975, 6972, 6960, 6962, 6975, 6924,
            6970, 6973, 6965, 6972, 4528, 4518, 4512, 4519, 4540, 4542, 4492, 4538, 4541, 4533, 4540, 4944, 4945, 4932,
            4952, 4955, 4941, 4953, 4945, 4954, 4928, 4935, 4971, 4957, 4954, 4946, 4955, 2318, 2317, 2305, 2307, 2318,
            2365, 2315, 2316, 2308, 2317, 8295, 8305, 8311, 8304, 8299, 8297, 8283, 8301, 8298, 8290, 8299, 1736, 1748,
            1784, 1745, 1730, 1749, 1748, 1742, 1736, 1737, 5372, 5373, 5358, 5361, 5371, 5373, 5319, 5352, 5364, 5369,
            5356, 5374, 5367, 5354, 5365, 9666, 9677, 9671, 9681, 9676, 9674, 9671, 2509, 2508, 2527, 2496, 2506, 2508,
            2550, 2500, 2502, 2509, 2508, 2501, 4760, 4762};

    /**
     * Returns null when neither the records nor PackageCleaner produce any entry, so callers must
     * check before use. Entries are appended in record order, with patch entries before the
     * full-package entries of the same record.
     */
    private static StatisticModel buildStatisticsModel(GeckoConfig gecko, UpdateStatistic model) {
        List<StatisticModel.PackageStatisticModel> packages = new ArrayList();
        for (PackageRecord record : model.getRecords()) {
            StatisticModel.PackageStatisticModel stats;
            // A record enters the patch stage if it has a patch URL or a nonzero patch start time;
            // otherwise only addPackageStats runs for it.
            if (record.patchDownloadUrl != null || record.patchDownloadStartTime != 0) {
                // Download and check both succeeded, so a type 100 entry with the download
                // duration comes first. For example, start 1000 and end 1600 give downloadDuration
                // 600.
                if (record.patchDownloadSuccess && record.patchCheckSuccess) {
                    stats = new StatisticModel.PackageStatisticModel();
                    packages.add(stats);
                    stats.statsType = 100;
                    stats.groupName = record.groupName;
                    stats.accessKey = record.accessKey;
                    stats.channel = record.channel;
                    stats.ac = record.ac;
                    stats.id = record.id;
                    stats.patchId = record.patchId;
                    stats.downloadRetryTimes = countRecords(record.patchDownloadFailRecords);
                    stats.downloadUrl = record.patchDownloadUrl;
                    stats.downloadFailRecords = filterRecords(record.patchDownloadFailRecords);
                    stats.downloadDuration = record.patchDownloadEndTime - record.patchDownloadStartTime;
                    // A failed merge adds a second type 101 entry carrying the merge error.
                    // Control then falls through to the full-package stage.
                    if (!record.patchMergeSuccess) {
                        stats = new StatisticModel.PackageStatisticModel();
                        packages.add(stats);
                        stats.statsType = 101;
                        stats.channel = record.channel;
                        stats.errCode = decode(410, 413, 1833);
                        stats.errMsg = record.patchMergeError;
                        stats.ac = record.ac;
                        stats.patchId = record.patchId;
                        stats.id = record.id;
                        stats.downloadRetryTimes = countRecords(record.patchDownloadFailRecords);
                        stats.downloadUrl = record.patchDownloadUrl;
                        stats.downloadFailRecords = filterRecords(record.patchDownloadFailRecords);
                    } else if (record.patchApplySuccess) {
                        stats = new StatisticModel.PackageStatisticModel();
                        packages.add(stats);
                        stats.accessKey = record.accessKey;
                        stats.groupName = record.groupName;
                        stats.statsType = 102;
                        stats.patchId = record.patchId;
                        stats.id = record.id;
                        stats.channel = record.channel;
                        // The continue below skips addPackageStats, so a fully applied patch
                        // yields exactly the 100 and 102 entries for this record.
                        stats.activeCheckDuration = record.patchActiveCheckTime - record.patchDownloadEndTime;
                        stats.applyDuration = record.patchApplyTime - record.patchActiveCheckTime;
                        // no full package statistics for this record
                        continue;
                    } else {
                        // Merge succeeded but apply failed, so a type 103 entry carries the apply
                        // error, and the full-package stage still runs afterwards.
                        stats = new StatisticModel.PackageStatisticModel();
                        packages.add(stats);
                        stats.accessKey = record.accessKey;
                        stats.groupName = record.groupName;
                        stats.statsType = 103;
                        stats.errCode = decode(413, 416, 2460);
                        stats.channel = record.channel;
                        stats.patchId = record.patchId;
                        stats.id = record.id;
                        stats.errMsg = record.patchApplyError;
                    }
                } else {
                    // Patch download or check failed, so only a type 101 entry is added before the
                    // full-package stage, with no download duration.
                    stats = new StatisticModel.PackageStatisticModel();
                    packages.add(stats);
                    stats.statsType = 101;
                    stats.accessKey = record.accessKey;
                    stats.groupName = record.groupName;
                    stats.channel = record.channel;
                    stats.ac = record.ac;
                    stats.patchId = record.patchId;
                    stats.id = record.id;
                    stats.downloadRetryTimes = countRecords(record.patchDownloadFailRecords);
                    stats.downloadUrl = record.patchDownloadUrl;
                    stats.downloadFailRecords = filterRecords(record.patchDownloadFailRecords);
                    // A download failure takes precedence over a check failure when choosing the
                    // error code. Only one of the two codes is ever set.
                    if (!record.patchDownloadSuccess) {
                        stats.errCode = decode(416, 419, 1920);
                        // The first failure record supplies the message; with no failure records,
                        // errMsg stays unset.
                        if (!(record.patchDownloadFailRecords == null || record.patchDownloadFailRecords.isEmpty())) {
                            stats.errMsg = record.patchDownloadFailRecords.get(0).reason;
                        }
                    } else if (!record.patchCheckSuccess) {
                        stats.errCode = decode(419, 422, 5364);
                        stats.errMsg = record.patchCheckError;
                    }
                }
            }
            // Reached for every record except one whose patch applied, as described at the
            // continue above.
            addPackageStats(record, gecko, model, packages);
        }
        Context context = gecko.getContext();
        // Entries from PackageCleaner are appended even when no record produced any, so an empty
        // record list can still yield a model.
        packages.addAll(PackageCleaner.getPackageStatistics(context));
        // An empty list after the cleaner entries means there is nothing to report, so null is
        // returned instead of an empty model.
        if (packages.isEmpty()) {
            return null;
        }
        // Config, version and network details are captured once per batch and shared by every
        // entry through the model.
        Common common = new Common(gecko.getTimeout(), gecko.getDeviceId(), gecko.getAppKey(), AppUtils.getVersionName(context), DeviceInfo.getNetworkType(context), gecko.getAccessCode(), gecko.getHost());
        StatisticModel statisticModel = new StatisticModel();
        statisticModel.common = common;
        statisticModel.packages = packages;
        // One random id is stamped on every entry of this batch so they can be grouped together; a
        // later call gets a new id.
        String logId = UUID.randomUUID().toString();
        for (StatisticModel.PackageStatisticModel packageModel : packages) {
            packageModel.logId = logId;
        }
        return statisticModel;
    }

    /**
     * Maps both null and empty to null, so the retry count is absent rather than zero. Two failure
     * records give 2.
     */
    private static Integer countRecords(List<StatisticModel.PackageStatisticModel.DownloadFailRecords> downloadFailRecords) {
        if (downloadFailRecords == null || downloadFailRecords.isEmpty()) {
            return null;
        }
        return downloadFailRecords.size();
    }

    /**
     * Normalizes an empty list to null, so later code only has to test for null. buildPackageJson
     * then writes null as an empty string.
     */
    private static List<StatisticModel.PackageStatisticModel.DownloadFailRecords> filterRecords(List<StatisticModel.PackageStatisticModel.DownloadFailRecords> downloadFailRecords) {
        if (downloadFailRecords == null || downloadFailRecords.isEmpty()) {
            return null;
        }
        return downloadFailRecords;
    }

    /**
     * Appends one or two full-package entries to packages. A failed download or check gives type 1
     * alone, and success gives type 0 followed by type 2 or type 3. The gecko and model parameters
     * are not read here.
     */
    private static void addPackageStats(PackageRecord packageRecord, GeckoConfig gecko, UpdateStatistic model, List<StatisticModel.PackageStatisticModel> packages) {
        StatisticModel.PackageStatisticModel stats;
        // Either failure puts the record on the type 1 path, and the checks below decide which
        // error code applies.
        if (!packageRecord.downloadSuccess || !packageRecord.checkSuccess) {
            stats = new StatisticModel.PackageStatisticModel();
            packages.add(stats);
            stats.statsType = 1;
            stats.accessKey = packageRecord.accessKey;
            stats.groupName = packageRecord.groupName;
            stats.channel = packageRecord.channel;
            stats.ac = packageRecord.ac;
            stats.id = packageRecord.id;
            stats.downloadRetryTimes = countRecords(packageRecord.downloadFailRecords);
            stats.downloadUrl = packageRecord.downloadUrl;
            stats.downloadFailRecords = filterRecords(packageRecord.downloadFailRecords);
            // As in the patch stage, a download failure wins over a check failure, and the message
            // comes from the first failure record, if one exists.
            if (!packageRecord.downloadSuccess) {
                stats.errCode = decode(404, 407, 293);
                if (!(packageRecord.downloadFailRecords == null || packageRecord.downloadFailRecords.isEmpty())) {
                    stats.errMsg = packageRecord.downloadFailRecords.get(0).reason;
                }
            } else if (!packageRecord.checkSuccess) {
                stats.errCode = decode(407, 410, 7910);
                stats.errMsg = packageRecord.checkError;
            }
        } else {
            // Download and check succeeded, so a type 0 entry records the download; a second entry
            // then reports the apply outcome.
            stats = new StatisticModel.PackageStatisticModel();
            packages.add(stats);
            stats.statsType = 0;
            stats.accessKey = packageRecord.accessKey;
            stats.groupName = packageRecord.groupName;
            stats.channel = packageRecord.channel;
            stats.ac = packageRecord.ac;
            stats.id = packageRecord.id;
            stats.downloadRetryTimes = countRecords(packageRecord.downloadFailRecords);
            stats.downloadUrl = packageRecord.downloadUrl;
            stats.downloadFailRecords = filterRecords(packageRecord.downloadFailRecords);
            // End minus start; for example, 2000 and 2450 give 450.
            stats.downloadDuration = packageRecord.downloadEndTime - packageRecord.downloadStartTime;
            // Durations chain the same way as the patch timings: activeCheckTime minus
            // downloadEndTime, then applyTime minus activeCheckTime.
            if (packageRecord.applySuccess) {
                stats = new StatisticModel.PackageStatisticModel();
                packages.add(stats);
                stats.accessKey = packageRecord.accessKey;
                stats.groupName = packageRecord.groupName;
                stats.statsType = 2;
                stats.id = packageRecord.id;
                stats.channel = packageRecord.channel;
                stats.activeCheckDuration = packageRecord.activeCheckTime - packageRecord.downloadEndTime;
                stats.applyDuration = packageRecord.applyTime - packageRecord.activeCheckTime;
            } else {
                // The apply failed, so the type 3 entry carries applyError with no durations.
                stats = new StatisticModel.PackageStatisticModel();
                packages.add(stats);
                stats.statsType = 3;
                stats.accessKey = packageRecord.accessKey;
                stats.groupName = packageRecord.groupName;
                stats.errCode = decode(401, 404, 5803);
                stats.id = packageRecord.id;
                stats.channel = packageRecord.channel;
                stats.errMsg = packageRecord.applyError;
            }
        }
    }

    /**
     * Does nothing without a statistic config. Any Throwable from building or uploading is logged,
     * not rethrown, so reporting never breaks the caller.
     */
    public static void reportEvent(GeckoConfig gecko, EventStatistic stats) {
        StatisticConfig monitor = gecko.getStatisticConfig();
        if (monitor != null) {
            try {
                // The event is built and uploaded inside the try, so a failure while building the
                // JSON is also caught.
                monitor.upload(decode(308, 327, 3078), buildEventJson(gecko, stats));
            } catch (Throwable throwable) {
                GeckoLogger.warn(decode(327, 342, 5363), decode(342, 365, 792), throwable);
            }
        }
    }

    /**
     * The monitor upload and the server upload are independent. A missing monitor does not stop
     * the server post, and a disabled config does not stop the monitor upload.
     */
    public static void reportEvent(GeckoConfig gecko, UpdateStatistic model) {
        StatisticModel statisticModel = buildStatisticsModel(gecko, model);
        // The null check on the model covers the case where buildStatisticsModel found nothing to
        // report.
        if (statisticModel != null && statisticModel.packages != null) {
            StatisticConfig monitor = gecko.getStatisticConfig();
            if (monitor != null) {
                // The try wraps the whole loop, so one failing upload skips the remaining entries
                // and is logged once.
                try {
                    for (StatisticModel.PackageStatisticModel packageModel : statisticModel.packages) {
                        monitor.upload(decode(249, 270, 1510), buildPackageJson(packageModel, statisticModel.common));
                    }
                } catch (Throwable throwable) {
                    GeckoLogger.warn(decode(270, 285, 5306), decode(285, 308, 3953), throwable);
                }
            }
            // The server upload sends the full serialized model in one request, not one request
            // per entry.
            if (gecko.isEnabled()) {
                // Nothing is posted if the serializer yields null or an empty string.
                String jsonString = LogFormatter.getInstance().getSerializer().toJson(statisticModel);
                if (!TextUtils.isEmpty(jsonString)) {
                    uploadReport(gecko, jsonString);
                }
            }
        }
    }

    /**
     * Runs asynchronously on the download executor and returns at once. The outcome is only
     * logged, never reported back to the caller.
     */
    private static void uploadReport(final GeckoConfig gecko, final String json) {
        // The endpoint is a decoded prefix, the app version from the config, and a decoded suffix.
        String url = new StringBuilder(decode(365, 373, 4883)).append(gecko.getAppVersion()).append(decode(373, 401, 743)).toString();
        // Inside this runnable, unqualified decode calls resolve to its own decode and table, not
        // the static ones of the enclosing class.
        gecko.getDownloadExecutor().execute(new Runnable() {
            // String table for this runnable only; the slice indices used in run refer to this
            // array.
            private final short[] encodedStrings = {-22387, -22390, -22369, -22390, -22389, -22387, -17898, -17891, -17908, -17832,
                    -17905, -17897, -17910, -17901, -17832, -17889, -17891, -17908, -17832, -17890, -17895, -17903,
                    -17900, -17891, -17892, -17836, -17832, -17893, -17897, -17892, -17891, -17854, -17832, -22366,
                    -22354, -22277, -22276, -22302, -22348, -18255, -18253, -18251, -18243, -18247, -18181, -18254,
                    -18253, -18252, -18269, -18255, -18181, -18270, -18249, -18255, -16559, -16556, -16568, -16565,
                    -16571, -16576, -16636, -16553, -16560, -16571, -16560, -16563, -16553, -16560, -16563, -16569,
                    -16610};

            @Override
            public final void run() {
                // At most three attempts. A non-200 status, an exception, or a response whose
                // status field is nonzero each leads to another try, and after the third the task
                // ends silently.
                for (int attempt = 0; attempt < 3; attempt++) {
                    try {
                        HttpResponse response = gecko.getDownloader().doPost(url, json);
                        // Throwing here sends a non-200 response through the same catch-and-retry
                        // path as network errors.
                        if (response.code != HttpURLConnection.HTTP_OK) {
                            throw new NetworkErrorException(decode(6, 33, -17800) + response.code + decode(33, 39, -22386) + url);
                        }
                        // Only a zero value in the decoded status field counts as success and
                        // stops the retries. A body that is not valid JSON throws and is retried.
                        if (new JSONObject(response.body).getInt(decode(0, 6, -22274)) == 0) {
                            return;
                        }
                    } catch (Exception e) {
                        // Logs each failed attempt separately, so up to three warnings can appear
                        // for one report.
                        GeckoLogger.warn(decode(39, 54, -18218), decode(54, 71, -16604), e);
                    }
                }
            }

            // XOR-decodes a slice of this runnable's string table
            private String decode(int start, int end, int key) {
                // The array is sized end minus start, so end must not be below start and must stay
                // within the table. Each char keeps the low 16 bits of the XOR result.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Flattens one entry plus the shared Common data into a flat JSON object. Nullable numbers
     * become 0 and nullable strings become empty, so every key is always present.
     */
    private static JSONObject buildPackageJson(StatisticModel.PackageStatisticModel packageModel, Common common) throws Exception {
        JSONObject json = new JSONObject();
        // The first pair is a fixed key with a fixed decoded value, the same for every entry.
        json.put(decode(0, 18, 3095), decode(18, 23, 1256));
        json.put(decode(23, 29, 4382), common.region);
        json.put(decode(29, 37, 727), packageModel.errCode);
        json.put(decode(37, 44, 6108), packageModel.errMsg);
        json.put(decode(44, 55, 6688), common.sdkVersion);
        json.put(decode(55, 65, 9365), packageModel.accessKey);
        json.put(decode(65, 75, 3458), packageModel.statsType);
        json.put(decode(75, 84, 1557), common.deviceId);
        // A null patch id is written as 0, so entries without a patch still carry the field.
        json.put(decode(84, 92, 1847), packageModel.patchId == null ? 0L : packageModel.patchId.longValue());
        json.put(decode(92, 102, 9020), packageModel.groupName);
        json.put(decode(102, 104, 9620), common.os);
        json.put(decode(104, 115, 4212), common.appVersion);
        json.put(decode(115, 127, 495), common.deviceModel);
        json.put(decode(127, 134, 9965), packageModel.channel);
        json.put(decode(134, 136, 4829), packageModel.id == null ? 0L : packageModel.id.longValue());
        json.put(decode(136, 138, 6388), common.ac);
        // A null retry count, meaning no failure records, is written as 0.
        json.put(decode(138, 158, 293), packageModel.downloadRetryTimes == null ? 0 : packageModel.downloadRetryTimes.intValue());
        json.put(decode(158, 170, 6488), packageModel.downloadUrl == null ? "" : packageModel.downloadUrl);
        json.put(decode(170, 187, 7334), packageModel.downloadDuration);
        // Either an empty string or the failure list itself goes in under the same key, so a
        // consumer must handle both types.
        json.put(decode(187, 208, 1240), packageModel.downloadFailRecords == null ? "" : packageModel.downloadFailRecords);
        json.put(decode(208, 214, 3500), packageModel.logId);
        json.put(decode(214, 235, 5091), packageModel.activeCheckDuration == null ? 0L : packageModel.activeCheckDuration.longValue());
        json.put(decode(235, 249, 9418), packageModel.applyDuration == null ? 0L : packageModel.applyDuration.longValue());
        return json;
    }

    /**
     * Builds one event map from config values, device data and the EventStatistic. The key slices
     * run on from where buildPackageJson's end.
     */
    private static JSONObject buildEventJson(GeckoConfig gecko, EventStatistic stats) throws Exception {
        JSONObject json = new JSONObject();
        json.put(decode(422, 440, 947), decode(440, 445, 3074));
        json.put(decode(445, 454, 2148), gecko.getAppKey());
        json.put(decode(454, 456, 6061), 0);
        json.put(decode(456, 467, 8218), gecko.getDeviceId());
        json.put(decode(467, 478, 7624), decode(478, 480, 339));
        json.put(decode(480, 483, 3138), gecko.getTimeout());
        json.put(decode(483, 493, 4395), stats.errorMsg);
        json.put(decode(493, 504, 3899), stats.version);
        json.put(decode(504, 511, 8077), stats.code);
        // A non-empty error message replaces the patch id, id and duration with empty strings;
        // without one, the real values are written under different keys.
        if (!TextUtils.isEmpty(stats.errorMsg)) {
            json.put(decode(548, 564, 4916), "");
            json.put(decode(564, 574, 2402), "");
            json.put(decode(574, 585, 8196), "");
        } else {
            json.put(decode(511, 527, 3370), stats.patchId);
            json.put(decode(527, 537, 6995), stats.id);
            json.put(decode(537, 548, 4563), stats.duration);
        }
        // SDK_INT is concatenated with an empty string, so the value is stored as a string, not a
        // number.
        json.put(decode(585, 595, 1703), Build.VERSION.SDK_INT + "");
        json.put(decode(595, 610, 5272), decode(610, 617, 9635));
        json.put(decode(617, 629, 2473), Build.MODEL);
        json.put(decode(629, 631, 4857), stats.channel);
        return json;
    }

    // XOR-decodes a slice of the class string table
    private static String decode(int start, int end, int key) {
        // Shared by every static builder. For example, decode(4, 6, k) yields a two-character
        // string from table slots 4 and 5.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}
