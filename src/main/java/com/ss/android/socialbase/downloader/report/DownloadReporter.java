/*
 * Builds telemetry JSON objects about a download and hands them to a listener or callback.
 * reportRequest is gated by a per-download integer setting. It derives a status code from the
 * response, the network state or the exception, splits the URL into host, directory path and last
 * segment, and may pass the object to the event listener. reportInfo gets an event name from its
 * callback, builds a larger snapshot of host identifiers and DownloadInfo flags through
 * buildDownloadInfo, and returns it to that callback. Every JSON key and settings key is built at
 * run time by decode from the shared encodedData table, so each (from, to, key) triple must fit
 * that table.
 */
package com.ss.android.socialbase.downloader.report;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.aidl.JsonCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.network.HttpHeaderSource;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; the only shared data is the static encodedData table read by decode.
 */
public final class DownloadReporter {

    /**
     * Adds elapsedTime, extra and type to the JSON unchanged. downloadResult may be null. Returns
     * without reporting when downloadInfo is null, the type setting is zero or less, or url is
     * empty, in that order.
     */
    public static void reportRequest(@Nullable HttpHeaderSource downloadResult, String url, long elapsedTime, String extra, int type, IOException exception, DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        // Settings are looked up by download id, so two downloads can be reported in different
        // ways.
        DownloadSettings settings = DownloadSettings.obtain(downloadInfo.getId());
        // Type 1 or 3 reads the session info, and type 2 or 3 passes the JSON to the monitor. Any other
        // positive value builds the JSON but sends it nowhere.
        int reportType = settings.getInt(decode(542, 566, 1708));
        // The setting is read before the url check, so reporting is switched off even for a valid
        // url when it is zero or negative.
        if (reportType <= 0) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // -1 means no response code was read. It stays -1 when downloadResult is null or getStatusCode()
            // throws, and since it is below 200 it takes the fallback branch.
            int statusCode = -1;
            String errorMessage = null;
            if (downloadResult != null) {
                try {
                    statusCode = downloadResult.getStatusCode();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Without a successful response code, fall back to the network state or the error carried by the exception
            if (statusCode < 200 || statusCode >= 400) {
                // When the recorded time is non-zero, the report is dropped unless the real status is in
                // 200..399.
                if (downloadInfo.getRecordedTime() != 0) {
                    int av = downloadInfo.getRealStatus();
                    if (av < 200 || av >= 400) {
                        return;
                    }
                }
                // When no exception is given, the code from the response stays, so a 404 is
                // reported as 404.
                if (exception != null) {
                    // Without a network, the fixed code 1049 is used and
                    // the exception is not inspected.
                    if (!DownloadUtils.isNetworkConnected(DownloadCenter.getAppContext())) {
                        statusCode = 1049;
                    } else {
                        try {
                            // Only a DownloadException thrown from this call fills statusCode and
                            // errorMessage. If it returns normally, statusCode keeps its old
                            // value. Any other Throwable reaches the outer catch and the whole
                            // report is abandoned.
                            DownloadUtils.handleDownloadException(exception, "");
                        } catch (DownloadException downloadException) {
                            statusCode = downloadException.getErrorCode();
                            errorMessage = downloadException.getErrorMessage();
                        }
                    }
                }
            }
            // Uri.parse does not validate, so host, path or segment may be null, and org.json's
            // put with a null value leaves that key out.
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();
            String lastPathSegment = uri.getLastPathSegment();
            // Strip the file name from the path
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(lastPathSegment)) {
                try {
                    // For example, path "/a/b/file.apk" with last segment "file.apk" becomes
                    // "/a/b/", and the file name goes in its own key.
                    path = path.substring(0, path.length() - lastPathSegment.length());
                } catch (Throwable ignored) {
                }
            }
            JSONObject json = new JSONObject();
            try {
                // The first key holds a long setting for this download, which defaults to 0 when
                // unset.
                json.put(decode(566, 577, 3883), settings.getLong(decode(577, 588, 6469), 0L));
                json.put(decode(588, 596, 5943), host);
                json.put(decode(596, 604, 2031), path);
                json.put(decode(604, 612, 5757), lastPathSegment);
                json.put(decode(612, 619, 6816), type);
                json.put(decode(619, 631, 6115), extra);
                // The value here is the response code, -1, 1049, or the code taken from a
                // DownloadException.
                json.put(decode(631, 642, 2630), statusCode);
                if (errorMessage != null) {
                    // The message is truncated to a setting value that defaults
                    // to 500.
                    json.put(decode(662, 669, 6440), DownloadUtils.truncateString(errorMessage, settings.getInt(decode(642, 662, 4434), 500)));
                }
                // elapsedTime comes from the caller, while the download time and byte count are
                // read from downloadInfo at the moment of reporting.
                json.put(decode(669, 681, 3625), elapsedTime);
                json.put(decode(681, 689, 6288), downloadInfo.getDownloadTime());
                json.put(decode(689, 693, 3089), downloadInfo.getCurBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (reportType == 1 || reportType == 3) {
                // Nothing from json is passed here, and the session info is not used.
                DownloadCenter.getSessionInfo();
            }
            if (reportType == 2 || reportType == 3) {
                // With no listener registered, types 2 and 3 send nothing, and no error is raised.
                EventListener monitor = DownloadCenter.getEventListener();
                if (monitor != null) {
                    // The listener receives the DownloadInfo itself as well as the JSON, under an
                    // event name built by decode.
                    monitor.onDownloadEvent(downloadInfo, decode(693, 709, 1943), json);
                }
            }
        } catch (Throwable t) {
            // Any runtime failure after the early checks, such as from Uri parsing or the
            // listener, is printed and not rethrown.
            t.printStackTrace();
        }
    }

    // Decodes the XOR-obfuscated characters encodedData[from, to) with the given key
    private static String decode(int from, int to, int key) {
        // XORs each table element with key and narrows it to a char, so the string has to - from
        // characters. Equal bounds give an empty string. A range outside the table throws
        // ArrayIndexOutOfBoundsException, and to below from throws NegativeArraySizeException. For
        // example, decode(82, 86, 711) gives a 4-character string.
        char[] result = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            result[i] = (char) (encodedData[from + i] ^ key);
        }
        return new String(result);
    }


    /**
     * Does nothing for a null callback. The event name comes from callback.getJson(), and any failure
     * while building or delivering is swallowed silently.
     */
    public static void reportInfo(JsonCallback callback, DownloadInfo downloadInfo, DownloadException baseException, int code) {
        if (callback == null) {
            return;
        }
        try {
            // The value of callback.getJson() becomes the event name stored in the first key.
            JSONObject json = buildDownloadInfo(callback.getJson(), downloadInfo, baseException, code);
            if (json == null) {
                json = new JSONObject();
            }
            // onJson is called once per report, even when fields are missing because their source
            // was null.
            callback.onJson(json);
        } catch (Throwable ignored) {
        }
    }

    /**
     * With no host info set, appId, deviceId and the bucket are "" and versionCode is 0. Fields
     * from a null downloadInfo or baseException are left out entirely.
     */
    private static JSONObject buildDownloadInfo(String eventName, DownloadInfo downloadInfo, DownloadException baseException, int code) {
        JSONObject json = null;
        try {
            // The object is created before any put, so a later JSONException still returns the
            // fields added so far.
            json = new JSONObject();
            DownloadCenter.HostInfo depend = DownloadCenter.getHostInfo();
            String deviceIdBucket = "";
            // The chained assignment makes all three strings start as "", which is what they keep
            // when no host info is set.
            String deviceId = deviceIdBucket;
            String appId = deviceId;
            int versionCode = 0;
            if (depend != null) {
                deviceId = depend.getDeviceId();
                try {
                    // The bucket is the device id modulo 100, so "123456789" gives "89".
                    // isDigitsOnly("") is true, and Long.valueOf then throws; a digit string
                    // longer than a long also throws. Both are caught here, so the bucket stays ""
                    // and appId and versionCode are still read.
                    if (TextUtils.isDigitsOnly(deviceId)) {
                        deviceIdBucket = String.valueOf(Long.valueOf(deviceId).longValue() % 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Values from host info are put as returned, so a null appId drops its key.
                appId = depend.getAppId();
                versionCode = depend.getVersionCode();
            }
            json.put(decode(0, 10, 6517), eventName);
            json.put(decode(10, 16, 1121), appId);
            json.put(decode(16, 25, 6093), deviceId);
            json.put(decode(25, 42, 3743), deviceIdBucket);
            json.put(decode(42, 56, 1132), versionCode);
            // code is stored as the caller passed it and is separate from the exception's error
            // code added at the end.
            json.put(decode(56, 71, 9845), code);
            if (downloadInfo != null) {
                json.put(decode(71, 82, 4269), downloadInfo.getId());
                json.put(decode(82, 86, 711), downloadInfo.getName());
                json.put(decode(86, 89, 8698), downloadInfo.getUrl());
                json.put(decode(89, 102, 5377), downloadInfo.getTotalBytes());
                json.put(decode(102, 111, 5112), downloadInfo.getCurBytes());
                json.put(decode(111, 122, 2393), downloadInfo.getRealDownloadTimeMillis());
                json.put(decode(122, 137, 5568), downloadInfo.getThrottleSpeed());
                // Booleans are written as 1 or 0 rather than as JSON true or false.
                json.put(decode(137, 146, 5154), downloadInfo.isOnlyWifi() ? 1 : 0);
                json.put(decode(146, 164, 2941), downloadInfo.isNeedRetryDelay() ? 1 : 0);
                json.put(decode(164, 188, 7585), downloadInfo.isNeedReuseFirstConnection() ? 1 : 0);
                json.put(decode(188, 191, 1936), downloadInfo.getMimeType());
                json.put(decode(191, 202, 7911), downloadInfo.getSavedTotal());
                json.put(decode(202, 210, 5264), downloadInfo.isBackUpUrlUsed() ? 1 : 0);
                json.put(decode(210, 221, 6210), downloadInfo.getRetryCount());
                json.put(decode(221, 235, 8077), downloadInfo.getRecordedTime());
                json.put(decode(235, 251, 8954), downloadInfo.isNeedHttpsToHttpRetry() ? 1 : 0);
                json.put(decode(251, 278, 6229), downloadInfo.isHttpsToHttpRetryUsed() ? 1 : 0);
                json.put(decode(278, 305, 1280), downloadInfo.isNeedIndependentProcess() ? 1 : 0);
                // Chunk mode and, below, async status are stored one lower than the values
                // DownloadInfo returns.
                json.put(decode(305, 323, 4240), downloadInfo.getChunkMode() - 1);
                json.put(decode(323, 338, 4784), downloadInfo.isNeedDefaultHttpServiceBackUp() ? 1 : 0);
                // If getDiskPolicy() returned null, the NullPointerException would escape this
                // method's JSONException catch, and reportInfo would then drop the report without
                // calling onJson.
                json.put(decode(338, 370, 7923), downloadInfo.getDiskPolicy().ordinal());
                json.put(decode(370, 394, 9973), downloadInfo.getAsyncStatus() - 1);
                json.put(decode(394, 418, 7438), downloadInfo.isChunkDowngradeRetry() ? 1 : 0);
                // A null effective URL or ETag is written as "", so these two keys are present
                // whenever downloadInfo is given.
                json.put(decode(418, 443, 66), downloadInfo.getEffectiveUrl() != null ? downloadInfo.getEffectiveUrl() : "");
                json.put(decode(443, 448, 9436), downloadInfo.getETag() != null ? downloadInfo.getETag() : "");
                json.put(decode(448, 473, 9719), downloadInfo.isForce() ? 1 : 0);
                // The backup URL count and the current index are added together, and only when the
                // list exists.
                if (downloadInfo.getBackupUrls() != null) {
                    json.put(decode(473, 489, 9819), downloadInfo.getBackupUrls().size());
                    json.put(decode(489, 509, 2807), downloadInfo.getCurBackUpUrlIndex());
                }
                if (downloadInfo.getFailedException() != null) {
                    // The exception recorded on the download is stored as its toString text, not
                    // split into code and message.
                    json.put(decode(509, 523, 3911), downloadInfo.getFailedException().toString());
                }
            }
            if (baseException != null) {
                // These come from the exception passed by the caller, which may differ from the
                // one recorded on the download.
                json.put(decode(523, 533, 6035), baseException.getErrorCode());
                json.put(decode(533, 542, 1904), baseException.getErrorMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Flat table read by every decode call. The ranges used in this class run back to back from 0
     * to 709, each with its own key, so adding a key means using a range of the table, not
     * changing the code.
     */
    private static short[] encodedData = {6416, 6403, 6416, 6427, 6401, 6442, 6405, 6420, 6418, 6416, 1024, 1041, 1041, 1086,
            1032, 1029, 6057, 6056, 6075, 6052, 6062, 6056, 6034, 6052, 6057, 3835, 3834, 3817, 3830, 3836, 3834, 3776,
            3830, 3835, 3776, 3823, 3824, 3820, 3819, 3833, 3830, 3815, 1049, 1052, 1032, 1037, 1048, 1033, 1075, 1050,
            1033, 1054, 1055, 1029, 1027, 1026, 9745, 9754, 9730, 9755, 9753, 9754, 9748, 9745, 9770, 9734, 9729, 9748,
            9729, 9728, 9734, 4297, 4290, 4314, 4291, 4289, 4290, 4300, 4297, 4338, 4292, 4297, 681, 678, 682, 674,
            8591, 8584, 8598, 5477, 5486, 5494, 5487, 5485, 5486, 5472, 5477, 5470, 5493, 5480, 5484, 5476, 5019, 5005,
            5002, 5031, 5018, 4993, 5004, 5021, 5003, 2349, 2358, 2349, 2360, 2357, 2310, 2363, 2336, 2349, 2364, 2346,
            5550, 5541, 5556, 5559, 5551, 5554, 5547, 5535, 5553, 5557, 5537, 5548, 5545, 5556, 5561, 5197, 5196, 5198,
            5211, 5245, 5205, 5195, 5188, 5195, 2835, 2840, 2840, 2841, 2850, 2837, 2825, 2825, 2829, 2830, 2850, 2841,
            2840, 2842, 2831, 2844, 2841, 2840, 7625, 7637, 7637, 7633, 7634, 7678, 7621, 7620, 7622, 7635, 7616, 7621,
            7620, 7678, 7635, 7620, 7637, 7635, 7640, 7678, 7636, 7634, 7620, 7621, 2045, 2036, 1957, 7812, 7823, 7826,
            7817, 7820, 7864, 7812, 7816, 7826, 7817, 7827, 5369, 5347, 5327, 5366, 5375, 5346, 5363, 5365, 6192, 6183,
            6198, 6192, 6203, 6173, 6177, 6189, 6199, 6188, 6198, 8174, 8184, 8191, 8146, 8191, 8168, 8185, 8191, 8180,
            8146, 8185, 8164, 8160, 8168, 8852, 8863, 8863, 8862, 8869, 8840, 8863, 8846, 8840, 8835, 8869, 8862, 8863,
            8854, 8859, 8835, 6203, 6192, 6192, 6193, 6154, 6183, 6192, 6176, 6182, 6192, 6154, 6195, 6204, 6183, 6182,
            6177, 6154, 6198, 6202, 6203, 6203, 6192, 6198, 6177, 6204, 6202, 6203, 1380, 1381, 1382, 1377, 1397, 1388,
            1396, 1375, 1384, 1396, 1396, 1392, 1375, 1395, 1381, 1394, 1398, 1385, 1379, 1381, 1375, 1378, 1377, 1379,
            1387, 1397, 1392, 4322, 4341, 4324, 4322, 4329, 4303, 4340, 4341, 4348, 4337, 4329, 4303, 4323, 4324, 4337,
            4324, 4325, 4323, 4818, 4817, 4819, 4827, 4805, 4800, 4847, 4805, 4802, 4828, 4847, 4805, 4803, 4821, 4820,
            7831, 7836, 7812, 7837, 7839, 7836, 7826, 7831, 7852, 7825, 7818, 7815, 7830, 7852, 7830, 7809, 7809, 7836,
            7809, 7852, 7809, 7830, 7815, 7809, 7818, 7852, 7808, 7815, 7826, 7815, 7814, 7808, 9875, 9882, 9863, 9879,
            9884, 9873, 9873, 9872, 9883, 9898, 9885, 9876, 9883, 9873, 9881, 9872, 9863, 9898, 9862, 9857, 9876, 9857,
            9856, 9862, 7520, 7531, 7531, 7530, 7505, 7527, 7520, 7530, 7531, 7550, 7531, 7520, 7530, 7531, 7520, 7546,
            7505, 7550, 7548, 7521, 7533, 7531, 7549, 7549, 42, 39, 35, 38, 29, 33, 45, 44, 44, 39, 33, 54, 43, 45, 44,
            29, 39, 48, 48, 45, 48, 29, 47, 49, 37, 9401, 9380, 9384, 9390, 9405, 9622, 9619, 9619, 9640, 9627, 9630,
            9604, 9603, 9618, 9625, 9618, 9605, 9640, 9603, 9624, 9640, 9604, 9622, 9626, 9618, 9640, 9603, 9622, 9604,
            9628, 9785, 9786, 9784, 9776, 9774, 9771, 9732, 9774, 9769, 9783, 9732, 9784, 9780, 9774, 9781, 9775, 2708,
            2690, 2693, 2728, 2709, 2710, 2708, 2716, 2690, 2695, 2728, 2690, 2693, 2715, 2728, 2718, 2713, 2707, 2706,
            2703, 3873, 3880, 3893, 3877, 3886, 3875, 3875, 3874, 3881, 3864, 3890, 3893, 3883, 3892, 6134, 6113, 6113,
            6140, 6113, 6092, 6128, 6140, 6135, 6134, 1813, 1794, 1794, 1823, 1794, 1839, 1821, 1795, 1815, 1729, 1731,
            1730, 1733, 1752, 1731, 1758, 1779, 1736, 1731, 1755, 1730, 1728, 1731, 1741, 1736, 1779, 1743, 1731, 1730,
            1730, 1737, 1743, 1752, 3928, 3918, 3935, 3935, 3906, 3909, 3916, 3956, 3935, 3914, 3916, 6454, 6432, 6449,
            6449, 6444, 6443, 6434, 6426, 6449, 6436, 6434, 5954, 5957, 5979, 5992, 5983, 5976, 5956, 5955, 1946, 1949,
            1923, 1968, 1951, 1934, 1947, 1927, 5640, 5647, 5649, 5666, 5659, 5652, 5649, 5656, 6862, 6853, 6868, 6911,
            6860, 6857, 6850, 6016, 6028, 6029, 6029, 6022, 6016, 6039, 6076, 6039, 6042, 6035, 6022, 2613, 2610, 2599,
            2610, 2611, 2613, 2585, 2597, 2601, 2594, 2595, 4407, 4394, 4401, 4407, 4386, 4390, 4411, 4413, 4412, 4365,
            4415, 4385, 4405, 4365, 4414, 4407, 4412, 4405, 4390, 4410, 6477, 6490, 6490, 6519, 6469, 6491, 6479, 3658,
            3654, 3655, 3655, 3660, 3658, 3677, 3702, 3677, 3648, 3652, 3660, 6368, 6395, 6391, 6351, 6398, 6385, 6397,
            6389, 3199, 3184, 3196, 3188, 2035, 2040, 2016, 2041, 2043, 2040, 2038, 2035, 1992, 2036, 2040, 2041, 2041,
            2034, 2036, 2019};
}
