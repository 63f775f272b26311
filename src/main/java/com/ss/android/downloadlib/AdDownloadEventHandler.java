/*
 * Turns ad-download lifecycle events into stored stat records and logged events, and watches for
 * the downloaded app being installed. handleDownloadFinished binds the final package name to the
 * record and saves it. For one MIME type it also starts an InstallPoller, which calls
 * onPackageAdded once the app shows up. startInstallCheck schedules a CheckTask; when that task
 * reports, it schedules an InstallRecheckTask, which ends in handleAppInstalled. The singleton's
 * shared state is pendingCleanTask, which cancelPendingTask stamps and clears, and
 * lastTriggerTime, which throttles the CacheCleaner runs started from onBackground and onStop.
 * Every event name, JSON key and setting name is built at run time by decodeString from slices of
 * encodedChars.
 */
package com.ss.android.downloadlib;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ss.android.ad.download.AdDownloadListener;
import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.DownloadController;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.apk.ApkFileManager;
import com.ss.android.downloadlib.core.click.AdClickManager;
import com.ss.android.downloadlib.core.finish.DownloadFinishHandler;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.AdInfoStore;
import com.ss.android.downloadlib.core.storage.InstallPathHelper;
import com.ss.android.downloadlib.core.storage.InstallPathHelper.InstallPathInfo;
import com.ss.android.downloadlib.guide.install.InstallGuideManager;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.downloadlib.launch.AppLauncher;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.launch.CacheFileUtils;
import com.ss.android.downloadlib.launch.ExtraInfoHelper;
import com.ss.android.verify.FileVerifier;
import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.appdownloader.AppDownloadInfo;
import com.ss.android.socialbase.appdownloader.UnknownSourceInstaller;
import com.ss.android.socialbase.appdownloader.helper.ActivityWatcher;
import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadEventHandler implements AdDownloadListener, UnknownSourceInstaller.ResultListener,
        ForegroundMonitor.ForegroundListener {
    private static String TAG = "b";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile AdDownloadEventHandler instance;

    // Static initializer
    static {
        // Shared table for decodeString: each string used in this class is a start/end slice of
        // this array plus an XOR key passed at the call site, so changing any entry changes every
        // string whose slice covers it.
        encodedChars = new short[]{4821, 4830, 4806, 4831, 4829, 4830, 4816, 4821, 4846, 4823, 4816, 4824, 4829, 4820,
                4821, 4846, 4823, 4824, 4831, 4816, 4829, 4829, 4808, 4846, 4825, 4830, 4804, 4803, 4802, 8462, 8453, 8477,
                8452, 8454, 8453, 8459, 8462, 8501, 8473, 8478, 8459, 8478, 8479, 8473, 1238, 1233, 1241, 1244, 1263, 1219,
                1220, 1233, 1220, 1221, 1219, 5212, 5211, 5203, 5206, 5221, 5207, 5193, 5213, 9320, 9315, 9339, 9314, 9312,
                9315, 9325, 9320, 9299, 9322, 9325, 9317, 9312, 9321, 9320, 9299, 9336, 9317, 9313, 9321, 9343, 8759, 8764,
                8740, 8765, 8767, 8764, 8754, 8759, 8716, 8739, 8758, 8737, 8752, 8758, 8765, 8743, 9465, 9443, 9423, 9445,
                9440, 9460, 9457, 9444, 9461, 9423, 9460, 9471, 9447, 9470, 9468, 9471, 9457, 9460, 6237, 6230, 6222, 6231,
                6229, 6230, 6232, 6237, 6246, 6239, 6232, 6224, 6229, 6236, 6237, 6246, 6239, 6224, 6231, 6232, 6229, 6229,
                6208, 8528, 8535, 8522, 8525, 8536, 8533, 8533, 8550, 8543, 8528, 8535, 8528, 8522, 8529, 8550, 8538, 8529,
                8540, 8538, 8530, 8550, 8525, 8525, 8532, 8541, 8460, 8916, 8919, 8952, 8915, 8915, 8899, 8904, 8912, 8905,
                8907, 8904, 8902, 8899, 8898, 8917, 8952, 8906, 8899, 8850, 1558, 1558, 1551, 1542, 1623, 1597, 1553, 1558,
                1539, 1558, 1559, 1553, 7087, 7103, 7097, 7090, 7097, 7119, 7125, 7161, 7123, 7126, 7106, 7111, 7122, 7107,
                7161, 7106, 7113, 7121, 7112, 7114, 7113, 7111, 7106, 997, 1022, 1017, 1022, 995, 996, 1009, 1020, 1020,
                975, 994, 1013, 995, 997, 1021, 1013, 975, 1011, 1023, 997, 1022, 996, 8616, 8623, 8626, 8629, 8608, 8621,
                8621, 8606, 8629, 8616, 8620, 8612, 354, 365, 375, 362, 348, 363, 362, 361, 354, 352, 360, 348, 354, 375,
                375, 358, 366, 371, 375, 8702, 8697, 8689, 8692, 8647, 8683, 8684, 8697, 8684, 8685, 8683, 2623, 2622, 2621,
                2614, 2612, 2620, 1776, 1777, 1778, 1785, 1787, 1779, 9400, 9401, 9402, 9393, 9395, 9403, 7642, 7633, 7625,
                7632, 7634, 7633, 7647, 7642, 7649, 7643, 7624, 7643, 7632, 7626, 7649, 7633, 7630, 7626, 2280, 2275, 2299,
                2274, 2272, 2275, 2285, 2280, 2259, 2277, 2280, 4125, 4114, 4126, 4118, 7241, 7246, 7248, 5604, 5618, 5621,
                5592, 5605, 5630, 5619, 5602, 5620, 3542, 3533, 3542, 3523, 3534, 3581, 3520, 3547, 3542, 3527, 3537, 7880,
                7875, 7890, 7889, 7881, 7892, 7885, 7929, 7895, 7891, 7879, 7882, 7887, 7890, 7903, 5686, 5664, 5671, 5671,
                5680, 5691, 5665, 5642, 5691, 5680, 5665, 5666, 5690, 5671, 5694, 5642, 5668, 5664, 5684, 5689, 5692, 5665,
                5676, 5420, 5421, 5423, 5434, 5404, 5428, 5418, 5413, 5418, 2982, 2989, 2989, 2988, 2967, 2976, 3004, 3004,
                3000, 3003, 2967, 2988, 2989, 2991, 3002, 2985, 2988, 2989, 8567, 8555, 8555, 8559, 8556, 8512, 8571, 8570,
                8568, 8557, 8574, 8571, 8570, 8512, 8557, 8570, 8555, 8557, 8550, 8512, 8554, 8556, 8570, 8571, 1078, 1085,
                1056, 1083, 1086, 1034, 1078, 1082, 1056, 1083, 1057, 1407, 1384, 1401, 1407, 1396, 1362, 1390, 1378, 1400,
                1379, 1401, 3411, 3397, 3394, 3439, 3394, 3413, 3396, 3394, 3401, 3439, 3396, 3417, 3421, 3413, 2761, 2754,
                2754, 2755, 2808, 2773, 2754, 2771, 2773, 2782, 2808, 2755, 2754, 2763, 2758, 2782, 6848, 6851, 6849, 6857,
                6871, 6866, 6909, 6871, 6864, 6862, 6909, 6871, 6865, 6855, 6854, 297, 292, 288, 293, 286, 290, 302, 303,
                303, 292, 290, 309, 296, 302, 303, 286, 292, 307, 307, 302, 307, 286, 300, 306, 294, 7275, 7264, 7264, 7265,
                7258, 7276, 7275, 7265, 7264, 7285, 7264, 7275, 7265, 7264, 7275, 7281, 7258, 7285, 7287, 7274, 7270, 7264,
                7286, 7286, 8386, 8409, 8386, 8407, 8410, 8425, 8388, 8403, 8386, 8388, 8399, 8425, 8405, 8409, 8387, 8408,
                8386, 2547, 2533, 2530, 2511, 2530, 2549, 2532, 2530, 2537, 2511, 2532, 2553, 2557, 2549, 2511, 2553, 2558,
                2511, 2532, 2559, 2532, 2545, 2556, 7931, 7916, 7912, 7909, 7894, 7917, 7910, 7934, 7911, 7909, 7910, 7912,
                7917, 7894, 7933, 7904, 7908, 7916, 3069, 3058, 3049, 3048, 3055, 3012, 3048, 3051, 3070, 3070, 3071, 3012,
                3055, 3058, 3062, 3070, 5350, 5355, 5355, 5336, 5348, 5352, 5353, 5353, 5346, 5348, 5363, 5336, 5363, 5358,
                5354, 5346, 9126, 9133, 9141, 9132, 9134, 9133, 9123, 9126, 9117, 9138, 9136, 9127, 9138, 9123, 9136, 9127,
                9117, 9142, 9131, 9135, 9127, 4989, 4982, 4974, 4983, 4981, 4982, 4984, 4989, 4934, 4973, 4976, 4980, 4988,
                3111, 3116, 3121, 3114, 3119, 3099, 3104, 3115, 3123, 3114, 3107, 3126, 3109, 3104, 3105, 3099, 3126, 3105,
                3120, 3126, 3133, 3099, 3121, 3127, 3105, 3104, 3011, 3016, 3016, 3017, 3058, 3022, 3013, 3032, 3011, 3014,
                3058, 3017, 3010, 3034, 3011, 3018, 3039, 3020, 3017, 3016, 3058, 3039, 3016, 3033, 3039, 3028, 2270, 2265,
                2257, 2260, 2269, 2268, 2279, 2250, 2269, 2251, 2253, 2261, 2269, 2279, 2267, 2263, 2253, 2262, 2252, 6121,
                6123, 6140, 6138, 6134, 6135, 6135, 6140, 6138, 6125, 6086, 6133, 6140, 6127, 6140, 6133, 8161, 8168, 8121,
                5039, 5042, 5050, 5039, 5033, 5054, 5013, 5036, 5027, 5030, 5039, 5013, 5030, 5039, 5028, 5037, 5054, 5026,
                2015, 1992, 2009, 2015, 2004, 2034, 2014, 1998, 1989, 1992, 1993, 2008, 1985, 1992, 2034, 1998, 1986, 2008,
                1987, 2009, 2646, 2643, 2683, 2631, 2635, 2634, 2631, 2641, 2646, 2646, 2625, 2634, 2640, 1320, 1315, 1339,
                1314, 1312, 1315, 1325, 1320, 1299, 1343, 1340, 1321, 1321, 1320, 406, 413, 389, 412, 414, 413, 403, 406,
                466, 385, 386, 407, 407, 406, 466, 456, 466, 8583, 8584, 8677, 8633, 2101, 2095, 2051, 2104, 2099, 2091,
                2098, 2096, 2099, 2109, 2104, 2051, 2095, 2105, 2094, 2090, 2101, 2111, 2105, 2051, 2106, 2099, 2094, 2105,
                2107, 2094, 2099, 2089, 2098, 2104, 7906, 7905, 7907, 7915, 7925, 7920, 7903, 7925, 7922, 7916, 7903, 7907,
                7919, 7925, 7918, 7924, 8612, 8626, 8629, 8600, 8613, 8614, 8612, 8620, 8626, 8631, 8600, 8626, 8629, 8619,
                8600, 8622, 8617, 8611, 8610, 8639, 6159, 6144, 6153, 6157, 6174, 6195, 6175, 6172, 6157, 6159, 6153, 6195,
                6174, 6153, 6175, 6168, 6157, 6174, 6168, 6195, 6168, 6149, 6145, 6153, 6175, 9063, 9059, 9063, 9071, 9045,
                9086, 9075, 9082, 9071, 765, 758, 743, 740, 764, 737, 760, 716, 754, 741, 754, 762, 767, 754, 753, 767, 758,
                5244, 5243, 5230, 5243, 5242, 5244, 5200, 5228, 5216, 5227, 5226, 2764, 2763, 2774, 2769, 2756, 2761, 2761,
                2752, 2753, 2810, 2756, 2773, 2773, 2810, 2763, 2756, 2760, 2752, 4442, 4445, 4416, 4423, 4434, 4447, 4447,
                4438, 4439, 4460, 4419, 4440, 4436, 4460, 4445, 4434, 4446, 4438, 5536, 5559, 5559, 5546, 5559, 5530, 5542,
                5546, 5537, 5536, 7014, 7009, 7036, 7035, 7022, 7011, 7011, 6992, 7017, 7014, 7009, 7014, 7036, 7015, 6992,
                7015, 7014, 7013, 7022, 7020, 7012, 2616, 2623, 2594, 2597, 2608, 2621, 2621, 2574, 2615, 2616, 2623, 2616,
                2594, 2617, 2574, 2620, 2608, 2600, 2574, 2617, 2616, 2619, 2608, 2610, 2618, 5362, 5361, 5344, 5346, 5348,
                5342, 5347, 5348, 5351, 5358, 5363, 5348, 8366, 8365, 8380, 8382, 8376, 8322, 8382, 8369, 8376, 8380, 8371,
                8376, 8377, 8323, 8332, 8325, 8321, 8334, 8383, 8341, 8336, 8383, 8340, 8329, 8333, 8325, 8383, 8323, 8335,
                8339, 8340, 8296, 8306, 8286, 8293, 8302, 8310, 8303, 8301, 8302, 8288, 8293, 8286, 8307, 8292, 8306, 8309,
                8288, 8307, 8309, 8292, 8293, 8369, 8362, 8359, 8374, 8332, 8353, 8374, 8354, 8358, 8378, 8353, 8374, 8375,
                3548, 3539, 3546, 3550, 3533, 3552, 3532, 3539, 3546, 3546, 3535, 3552, 3531, 3542, 3538, 3546, 9515, 9507,
                9516, 9515, 9514, 9515, 9514, 9489, 9519, 9514, 6328, 6327, 6334, 6330, 6325, 6318, 6315, 3868, 3859, 3860,
                3859, 3849, 3858, 3877, 3848, 3871, 3867, 3849, 3861, 3860, 6396, 6387, 6388, 6387, 6377, 6386, 6341, 6396,
                6376, 6389, 6391, 6341, 6376, 6399, 6377, 6399, 6376, 6380, 6399, 6341, 6381, 6387, 6396, 6387, 8122, 8113,
                8105, 8112, 8114, 8113, 8127, 8122, 8065, 8120, 8127, 8119, 8114, 8123, 8122, 8065, 8106, 8119, 8115, 8123,
                8109, 1670, 1668, 1675, 1722, 1686, 1677, 1674, 1682, 1722, 1675, 1674, 1681, 1676, 1667, 1676, 1670, 1668,
                1681, 1676, 1674, 1675, 2990, 2977, 2980, 2989, 2967, 2980, 2989, 2982, 2991, 3004, 2976, 2967, 2991, 2985,
                3000, 3842, 3842, 3867, 3858, 3907, 3881, 3845, 3842, 3863, 3842, 3843, 3845, 7443, 7450, 7432, 7460, 7432,
                7454, 7445, 7455, 7460, 7455, 7444, 7436, 7445, 7447, 7444, 7450, 7455, 7460, 7453, 7450, 7442, 7447, 7454,
                7455, 7460, 7453, 7442, 7445, 7450, 7447, 7447, 7426, 7512, 7490, 7534, 7492, 7489, 7509, 7504, 7493, 7508,
                7534, 7509, 7518, 7494, 7519, 7517, 7518, 7504, 7509, 7911, 7926, 7926, 7914, 7919, 7909, 7911, 7922, 7919,
                7913, 7912, 7849, 7920, 7912, 7906, 7848, 7911, 7912, 7906, 7924, 7913, 7919, 7906, 7848, 7926, 7911, 7909,
                7917, 7911, 7905, 7907, 7851, 7911, 7924, 7909, 7918, 7919, 7920, 7907, 3286, 3281, 3276, 3275, 3294, 3283,
                3283, 3296, 3289, 3286, 3281, 3286, 3276, 3287, 3296, 3292, 3287, 3290, 3292, 3284, 3296, 3275, 3275, 3282,
                3291, 3210, 2021, 2018, 2039, 2020, 2018, 1993, 2035, 2016, 2035, 2040, 2018, 1993, 2035, 2030, 2022, 2047,
                2020, 2035, 1993, 2046, 2041, 2019, 2020, 2021, 1802, 1805, 1816, 1803, 1805, 1830, 1820, 1807, 1820, 1815,
                1805, 1830, 1820, 1793, 1801, 1808, 1803, 1820, 1830, 1809, 1814, 1804, 1803, 1802, 8035, 8044, 8043, 8044,
                8054, 8045, 8026, 8032, 8051, 8032, 8043, 8049, 8026, 8032, 8061, 8053, 8044, 8055, 8032, 8026, 8045, 8042,
                8048, 8055, 8054, 2709, 2690, 2694, 2699, 2744, 2711, 2694, 2692, 2700, 2694, 2688, 2690, 2744, 2697, 2694,
                2698, 2690, 5021, 5018, 4996, 4993, 4992, 5035, 4996, 5013, 5015, 5023, 5013, 5011, 5009, 5035, 5018, 5013,
                5017, 5009, 1203, 1211, 1204, 1203, 1202, 1203, 1202, 1161, 1207, 1202, 3257, 3240, 3242, 3234, 3240, 3246,
                3244, 3222, 3239, 3240, 3236, 3244, 3222, 3244, 3259, 3259, 3238, 3259, 5371, 5360, 5352, 5361, 5363, 5360,
                5374, 5371, 5312, 5370, 5353, 5370, 5361, 5355, 5312, 5360, 5359, 5355, 1712, 1703, 1712, 1720, 1725, 1712,
                1715, 1725, 1716, 1678, 1698, 1697, 1712, 1714, 1716, 1143, 1126, 1149, 1097, 1125, 1151, 1132, 1139, 192,
                215, 192, 200, 205, 192, 195, 205, 196, 254, 210, 209, 192, 194, 196, 254, 211, 192, 213, 200, 206, 4063,
                4052, 4057, 4063, 4055, 4067, 4053, 4050, 4047, 4040, 4061, 4048, 4048, 4067, 4058, 4061, 4053, 4048, 4057,
                4056, 4067, 4056, 4057, 4048, 4061, 4037, 4067, 4040, 4053, 4049, 4057, 7181, 7170, 7192, 7173, 7219, 7172,
                7173, 7174, 7181, 7183, 7175, 7219, 7198, 7177, 7196, 7171, 7198, 7192, 7219, 7183, 7171, 7170, 7178, 7173,
                7179, 9583, 9572, 9596, 9573, 9575, 9572, 9578, 9583, 9556, 9570, 9583, 1959, 1960, 1956, 1964, 6047, 6040,
                6022, 6190, 6182, 6185, 6190, 6191, 6190, 6191, 6164, 6186, 6191, 35, 44, 54, 43, 29, 42, 43, 40, 35, 33,
                41, 29, 48, 39, 49, 55, 46, 54, 1353, 1358, 1363, 1364, 1345, 1356, 1356, 1407, 1350, 1353, 1358, 1353,
                1363, 1352, 6801, 6800, 6800, 6789, 6809, 6812, 6811, 6814, 6826, 6784, 6791, 6809, 6826, 6804, 6789, 6789,
                5035, 5034, 5034, 5055, 5027, 5030, 5025, 5028, 5008, 5024, 5055, 5034, 5025, 5008, 5033, 5038, 5030, 5027,
                8695, 8694, 8694, 8675, 8703, 8698, 8701, 8696, 8652, 8700, 8675, 8694, 8701, 8652, 8672, 8678, 8688, 8688,
                8694, 8672, 8672, 3230, 3215, 3215, 3219, 3222, 3228, 3230, 3211, 3222, 3216, 3217, 3280, 3209, 3217, 3227,
                3281, 3230, 3217, 3227, 3213, 3216, 3222, 3227, 3281, 3215, 3230, 3228, 3220, 3230, 3224, 3226, 3282, 3230,
                3213, 3228, 3223, 3222, 3209, 3226, 491, 490, 474, 493, 492, 481, 480, 474, 491, 490, 497, 492, 483, 492,
                486, 484, 497, 492, 490, 491, 5307, 5298, 5309, 5303, 5311, 5302, 5266, 5283, 5283, 5274, 5309, 5280, 5287,
                5298, 5311, 5311, 5302, 5303, 5363, 5306, 5309, 5363, 5310, 5298, 5306, 5309, 5363, 5287, 5307, 5281, 5302,
                5298, 5303, 5373};
    }

    /**
     * Latest CheckTask scheduled by startInstallCheck; cancelPendingTask stamps its completeTime
     * and drops the reference, but the task stays scheduled and still runs.
     */
    private CheckTask pendingCleanTask;
    /**
     * Wall-clock time of the last CacheCleaner scheduled by onCleanupRequest; it stays 0 until the
     * first one, which is how the first run gets the longer 8000 ms delay.
     */
    private long lastTriggerTime;
    private static short[] encodedChars;

    /**
     * Adds free external storage and the download's total size, both in MB, plus their ratio, to
     * msg and returns the same object. It does nothing when either argument is null or when the
     * per-download setting is 0 (default 1). Failures are only printed, so the keys that were put
     * before a throw stay in msg.
     */
    public static JSONObject addStorageInfo(JSONObject msg, DownloadInfo info) {
        if (msg == null || info == null) {
            return msg;
        } else if (DownloadSettings.obtain(info.getId()).optInt(decodeString(1551, 1569, 5279), 1) == 0) {
            return msg;
        } else {
            try {
                long storageFree = AppUtils.getAvailableSpace(Environment.getExternalStorageDirectory());
                // Dividing by 1048576 (1024 * 1024) gives MB as a double, e.g. 2097152000 free
                // bytes gives 2000.0.
                msg.put(decodeString(1569, 1584, 1745), (double) storageFree / 1048576.0D);
                long fileSize = info.getTotalBytes();
                msg.put(decodeString(1584, 1592, 1046), (double) fileSize / 1048576.0D);
                if (storageFree > 0L && fileSize > 0L) {
                    // The ratio is written only when both values are positive, which avoids
                    // dividing by zero; 2000 MB free and a 100 MB file give 20.0.
                    msg.put(decodeString(1592, 1613, 161), (double) storageFree / fileSize);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return msg;
        }
    }

    /**
     * Runs only for records whose model state is 1; null arguments only report the current stack.
     * Being static synchronized, calls are serialized on the class lock, so two finished downloads
     * never bind and save records at the same time.
     */
    @WorkerThread
    public static synchronized void handleDownloadFinished(DownloadInfo downloadFile, StatRecord adExposureModel) {
        if (downloadFile != null && adExposureModel != null) {
            if (adExposureModel.getModelState() == 1) {
                // The package parsed from the APK wins over the download info's name when they
                // differ, so the records and later install checks follow the real package.
                String packageName = checkPackageChanged(downloadFile, adExposureModel);
                AdInfoManager.getInstance().bindPackage(downloadFile.getUrl(), packageName);
                // The URL/package map is fetched after bindPackage so that it reflects the new
                // binding; the finished record is put in before the whole set is saved.
                Map<Long, StatRecord> records = AdInfoManager.getInstance().getRecordsByUrl(downloadFile.getUrl(), packageName);
                adExposureModel.setDownloadFinishTime(System.currentTimeMillis());
                adExposureModel.markDownloadFinished();
                adExposureModel.setPackageName(packageName);
                records.put(adExposureModel.getId(), adExposureModel);
                AdInfoStore.getInstance().saveAll(records.values());
                StatRecord adModel = adExposureModel;
                if (adModel != null) {
                    // The pending label is read, then cleared and saved before the event is built,
                    // so the label is reported with this finish event and later reads get an empty
                    // string.
                    String pendingLabel = adModel.getPendingLabel();
                    pendingLabel = TextUtils.isEmpty(pendingLabel) ? "" : pendingLabel;
                    DownloadTaskRegistry.init(DownloadGlobals.getContext());
                    DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(adModel.getDownloadId());
                    adModel.setPendingLabel("");
                    AdInfoStore.getInstance().save(adModel);
                    // buildDownloadInfoJson returns the empty object unchanged when downloadInfo
                    // is null or its setting is 0, so the event may carry only the keys added
                    // below.
                    JSONObject eventJson = buildDownloadInfoJson(new JSONObject(), downloadInfo);

                    try {
                        eventJson.putOpt(decodeString(1194, 1207, 3962), pendingLabel);
                        eventJson.putOpt(decodeString(1207, 1231, 6298), downloadInfo.isAutoInstall() ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    StatRecord record = AdInfoManager.getInstance().getStatRecord(downloadInfo);
                    ExtraInfoHelper.appendDownloadExtra(eventJson, downloadInfo.getId());

                    try {
                        eventJson.put(decodeString(1231, 1252, 8158), record.getDownloadScene());
                        // Booleans in these events are encoded as 1 for true and 2 for false, the
                        // same scheme used by the other flags in this class.
                        eventJson.put(decodeString(1252, 1273, 1765), ActivityWatcher.isInForeground() ? 1 : 2);
                        if (downloadInfo.getTotalBytes() > 0L && downloadInfo.getTotalBytes() > 0L) {
                            long sizeDiff = downloadInfo.getTotalBytes() - downloadInfo.getTotalBytes();
                            eventJson.put(decodeString(1273, 1288, 3016), sizeDiff);
                        }

                        eventJson.put(decodeString(1288, 1300, 3958), downloadInfo.getExternalTag());
                        // reportDone is the record's atomic flag that checkRetryState sets once it
                        // has sent its failure report.
                        eventJson.put(decodeString(1300, 1332, 7547), record.reportDone.get() ? 1 : 2);
                        eventJson.put(decodeString(1332, 1350, 7473), record.getHasError() ? 1 : 2);
                        ExtraInfoHelper.appendAdExtra(record, eventJson);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    EventLogger.getInstance();
                    EventLogger.reportDeepLink(eventJson, adModel);
                }
                // The task manager is told about the finish for every state-1 record, before and
                // independent of the MIME-type branch below.
                DownloadTaskManager.getInstance().notifyStartDetail(downloadFile, packageName);
                // The install poller, hash save, click tracking and finish handler all run only
                // when the file's MIME type equals this one decoded value.
                if (decodeString(1350, 1389, 7814).equals(downloadFile.getMimeType())) {
                    AdDownloadEventHandler handler = getInstance();
                    // InstallPoller is an inner class, so it needs the singleton as its outer
                    // instance; passing false to executeMaybeDirect selects that executor's
                    // non-direct mode.
                    AppExecutors.getInstance().executeMaybeDirect(handler.new InstallPoller(adExposureModel), false);
                    // Stores the downloaded file's hash so the installed apk can be checked later
                    AdDownloadEventHandler hashHandler = getInstance();
                    if (downloadFile != null && adExposureModel != null
                            && DownloadSettings.obtain(downloadFile.getId()).optInt(decodeString(1389, 1415, 3263), 1) != 0) {
                        String apkPath = downloadFile.getFilePath();
                        if (!TextUtils.isEmpty(apkPath)) {
                            // The hash is computed on the cached executor rather than on this
                            // thread, because hashing a large APK file takes time.
                            AppExecutors.getInstance().executeCached(new ApkHashSaveTask(hashHandler, apkPath, adExposureModel));
                        }
                    }
                    if (adExposureModel.shouldTrackClick()) {
                        AdClickManager.getInstance().trackDownloadFinished(downloadFile.getId(), adExposureModel.getId(),
                                adExposureModel.getClickExtra(), packageName, downloadFile.getTitle(),
                                adExposureModel.getDownloadExtra(), downloadFile.getFilePath());
                    }

                    // Called last, after the record has been saved with its finish time and
                    // package name.
                    DownloadFinishHandler.handle(downloadFile, adExposureModel.getId(), adExposureModel.getDownloadExtra(), packageName);
                }

            } else {
                return;
            }
        } else {
            AppUtils.reportCurrentStack();
        }
    }

    /**
     * Copies a wide set of download fields into object and returns the same object. It does
     * nothing for null arguments or when the setting is 0 (default 1). One outer catch swallows
     * any failure, so a throw leaves only the keys written before it. The speed key uses MB over
     * seconds: 10485760 bytes in 5000 ms gives 10.0 / 5.0 = 2.0.
     */
    public static JSONObject buildDownloadInfoJson(JSONObject object, DownloadInfo info) {
        if (object != null && info != null) {
            DownloadSettings settings = DownloadSettings.obtain(info.getId());
            if (settings.optInt(decodeString(303, 321, 7614), 1) == 0) {
                return object;
            }
            try {
                object.put(decodeString(321, 332, 2188), info.getId());
                object.put(decodeString(332, 336, 4211), info.getName());
                object.put(decodeString(336, 339, 7228), info.getUrl());
                object.put(decodeString(339, 348, 5511), info.getCurBytes());
                object.put(decodeString(348, 359, 3490), info.getTotalBytes());
                object.put(decodeString(359, 374, 7846), info.getRetryCount());
                object.put(decodeString(374, 397, 5717), info.getExecutorGroup());
                object.put(decodeString(397, 406, 5443), info.isOnlyWifi() ? 1 : 0);
                object.put(decodeString(406, 424, 3016), info.isHttpsToHttpRetryUsed() ? 1 : 0);
                object.put(decodeString(424, 448, 8479), info.hasChunks() ? 1 : 0);
                object.put(decodeString(448, 459, 1109), info.getCurRetryTime());
                object.put(decodeString(459, 470, 1293), info.getCurRetryTime());
                object.put(decodeString(470, 484, 3376), info.getCurBackUpUrlIndex());
                object.put(decodeString(484, 500, 2727), info.isBackUpUrlUsed() ? 1 : 0);
                object.put(decodeString(500, 515, 6818), !info.isRetryable() ? 1 : 0);
                object.put(decodeString(515, 540, 321), info.getExtra() != null ? info.getExtra() : "");
                object.put(decodeString(540, 564, 7173), info.isRetryDelayWaiting() ? 1 : 0);
                object.put(decodeString(564, 581, 8374), info.getRetryDelay());
                object.put(decodeString(581, 604, 2448), info.getRecordedTime());
                object.put(decodeString(604, 622, 7817), info.getDownloadTime());
                object.put(decodeString(622, 638, 2971), info.getRecordedTime());
                object.put(decodeString(638, 654, 5255), info.getSavedDuration());
                object.put(decodeString(654, 675, 9154), info.getRealDownloadTimeMillis());
                // Sum of the three timing fields, e.g. 4000 + 1000 + 3500 gives 8500.
                object.put(decodeString(675, 688, 4889), info.getDownloadTime() + info.getSavedDuration() + info.getRealDownloadTimeMillis());
                object.put(decodeString(688, 714, 3140), info.isAutoResumeEnabled() ? 1 : 0);
                object.put(decodeString(714, 740, 2989), info.isUserSwitchFlagged() ? 1 : 0);
                object.put(decodeString(740, 759, 2232), info.getTotalRetryCount());
                object.put(decodeString(759, 775, 6041), info.getSavedCount());
                object.put(decodeString(775, 778, 8076), info.getChunkMode());
                object.put(decodeString(778, 796, 5066), info.getTotalBytes());
                object.put(decodeString(796, 816, 1965), info.getThrottleSpeed());
                object.put(decodeString(816, 829, 2596), info.isFirstDownload() ? 1 : 0);
                double size = (double) info.getCurBytes() / 1048576.0D;
                double time = (double) info.getDownloadTime() / 1000.0D;
                // Speed is skipped when no bytes were downloaded or no time was recorded, which
                // avoids dividing by zero.
                if (size > 0.0D && time > 0.0D) {
                    double speed = size / time;
                    try {
                        object.put(decodeString(829, 843, 1356), speed);
                    } catch (Exception e) {
                    }
                    Logger.debug(TAG, decodeString(843, 860, 498) + speed + decodeString(860, 864, 8650));
                }
                try {
                    // The pending-task lookup has its own catch, so a registry failure loses only
                    // this one key and the rest of the object is still filled.
                    DownloadTaskRegistry.init(DownloadGlobals.getContext());
                    boolean taskPending = DownloadTaskRegistry.isTaskPending(info.getId());
                    object.put(decodeString(864, 894, 2140), taskPending ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Chunk count keys appear only for chunked downloads, that is, when the count is
                // above 0.
                if (info.getChunkCount() > 0) {
                    object.put(decodeString(894, 910, 7808), info.getChunkCount());
                    object.put(decodeString(910, 930, 8647), info.getChunkCount());
                }
                object.put(decodeString(930, 955, 6252), ApkFileManager.getInstance().query(info.getUrl()));
                object.put(decodeString(955, 964, 8970), info.getMimeType());
                object.put(decodeString(964, 981, 659), !DownloadUtils.isNetworkConnected(DownloadGlobals.getContext()) ? 2 : 1);
                object.put(decodeString(981, 992, 5135), info.getExecutorGroup());
                // Storage info goes last and follows its own setting, so it can be off while the
                // rest of the download info is on.
                addStorageInfo(object, info);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Sends a speed event only when the download has a stat record; without one it just reports
     * the current stack. Remaining MB is (totalBytes - downloadBytes) / 1048576, so 30 MB done of
     * 100 MB gives 70.0. Any exception is printed and no event is sent.
     */
    public static void reportDownloadSpeed(DownloadInfo downloadInfo, long downloadBytes, long totalBytes, long oldSpeed, long currentSpeed, long nowTime, boolean success) {
        StatRecord adModel = AdInfoManager.getInstance().getStatRecord(downloadInfo);
        if (adModel == null) {
            AppUtils.reportCurrentStack();
        } else {
            try {
                JSONObject data = new JSONObject();
                data.putOpt(decodeString(1084, 1096, 5249), (double) downloadBytes / 1048576.0D);
                data.putOpt(decodeString(1096, 1109, 8413), (double) (totalBytes - downloadBytes) / 1048576.0D);
                data.putOpt(decodeString(1109, 1127, 8416), currentSpeed);
                data.putOpt(decodeString(1127, 1148, 8193), success ? 1 : 0);
                data.putOpt(decodeString(1148, 1161, 8403), oldSpeed);
                data.putOpt(decodeString(1161, 1177, 3519), nowTime);
                EventLogger.getInstance();
                EventLogger.fillDownloadParams(downloadInfo, data);
                EventLogger.getInstance();
                // fillDownloadParams runs first, so the event carries both the speed fields and
                // the standard download parameters.
                EventLogger.sendLogWithExtra(decodeString(1177, 1187, 9550), decodeString(1187, 1194, 6363), data, adModel);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the install event for a record. It holds the given install type, the ad and download
     * extras, timing since the last user action, and the APK verification result from
     * verifyInstalledApk. A second key maps that result: 3000 goes to 2, 3001 to 0 and any other
     * value to 1. Any throw ends filling early and returns what was built so far.
     */
    private static JSONObject buildAdEventJson(StatRecord adModel, String packageName, int installType) {
        JSONObject eventJson = new JSONObject();

        try {
            DownloadTaskRegistry.init(DownloadGlobals.getContext());
            DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(adModel.getDownloadId());
            eventJson.putOpt(decodeString(198, 203, 7132), installType);

            ExtraInfoHelper.appendDownloadExtra(eventJson, adModel.getDownloadId());
            ExtraInfoHelper.appendAdExtra(adModel, eventJson);

            eventJson.put(decodeString(203, 221, 7078), adModel.getHasError() ? 1 : 2);
            if (info != null) {
                try {
                    eventJson.put(decodeString(221, 243, 912), info.getDownloadTime());
                    if (adModel.getLastActionTime() > 0L) {
                        // Elapsed milliseconds since the record's last action are written only
                        // when a last action time was set (above 0).
                        eventJson.put(decodeString(243, 255, 8641), System.currentTimeMillis() - adModel.getLastActionTime());
                    }
                } catch (Throwable ignored) {
                }
                // getString throws when the extra JSON lacks this key, and the outer catch then
                // skips everything below, including the verification result.
                String adLogExtra = new JSONObject(info.getExtra()).getString(decodeString(255, 274, 259));
                if (!TextUtils.isEmpty(adLogExtra)) {
                    AppDownloadInfo extraInfo = AppDownloadInfo.parse(adLogExtra);
                    if (extraInfo != null) {
                        extraInfo.writeTo(eventJson);
                    }
                }
            }
            // Verification runs even when info is null; verifyInstalledApk then has no download
            // file to hash as a fallback.
            int result = verifyInstalledApk(adModel, info, packageName, eventJson);
            eventJson.put(decodeString(274, 285, 8600), result);
            if (result == 3000) {
                eventJson.put(decodeString(285, 291, 2647), 2);
            } else if (result == 3001) {
                eventJson.put(decodeString(291, 297, 1688), 0);
            } else {
                eventJson.put(decodeString(297, 303, 9424), 1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return eventJson;
    }

    /**
     * Compares the downloaded APK with the installed one. When both version codes are positive and
     * differ, it returns 3011 if the installed code is higher and 3010 if it is lower; e.g. 120
     * downloaded and 121 installed gives 3011. Otherwise, with the setting on (default 1), it
     * hashes the files: FileVerifier result 0 gives 3000, result 1 gives 3002, and anything else,
     * or the setting off, gives 3001.
     */
    private static int verifyInstalledApk(StatRecord adModel, DownloadInfo downloadInfo, String packageName, JSONObject jsonObject) {
        int downloadedVersionCode = AppInstaller.getInstalledVersionCode(DownloadGlobals.getContext(), downloadInfo);
        int installedVersionCode = AppUtils.getVersionCode(DownloadGlobals.getContext(), packageName);
        if (downloadedVersionCode <= 0 || installedVersionCode <= 0 || downloadedVersionCode == installedVersionCode) {
            if (DownloadSettings.obtain(adModel.getDownloadId()).optInt(decodeString(141, 167, 8505), 1) == 1) {
                // The stored hash is keyed by the record id as a string, the same key
                // ApkHashSaveTask writes. When none is found, the hash is computed from the
                // download file instead.
                String downloadedMd5 = DownloadGlobals.getContext().getSharedPreferences(decodeString(167, 186, 8871), 0).getString(String.valueOf(adModel.getId()), null);
                if (TextUtils.isEmpty(downloadedMd5) && downloadInfo != null) {
                    downloadedMd5 = CacheFileUtils.computeHash(downloadInfo.getFilePath());
                }

                String installedApkPath = CacheFileUtils.getInstalledApkPath(packageName);
                int actualFileVerifyResult;
                // No installed APK path for the package is recorded as verify result 5, which ends
                // in 3001.
                if (TextUtils.isEmpty(installedApkPath)) {
                    actualFileVerifyResult = 5;
                } else {
                    actualFileVerifyResult = FileVerifier.verifyFile(downloadedMd5, new File(installedApkPath));
                }

                try {
                    jsonObject.put(decodeString(186, 198, 1634), actualFileVerifyResult);
                } catch (Throwable e) {
                }
                if (actualFileVerifyResult == 0) {
                    return 3000;
                } else if (actualFileVerifyResult == 1) {
                    return 3002;
                }
            }
            return 3001;
        } else if (installedVersionCode > downloadedVersionCode) {
            return 3011;
        } else {
            return 3010;
        }
    }

    /**
     * Reads the package name out of the APK at savePath/name. When it is non-empty and differs
     * from the download info's package name, it logs both names and returns the APK's name; in
     * every other case, including a missing file or a parse failure, it returns the download
     * info's name, which may be empty.
     */
    private static String checkPackageChanged(@NonNull DownloadInfo downloadInfo, @NonNull StatRecord adModel) {
        File apkFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
        String apkPackageName = null;
        if (apkFile.exists()) {
            try {
                PackageInfo packageInfo = DownloadGlobals.getContext().getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), AppInstaller.getPackageInstallFlags());
                if (packageInfo != null) {
                    apkPackageName = packageInfo.packageName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String oldPackageName = downloadInfo.getPackageName();
        if (!TextUtils.isEmpty(apkPackageName) && !apkPackageName.equals(oldPackageName)) {
            JSONObject logData = new JSONObject();
            try {
                logData.put(decodeString(1488, 1505, 2791), apkPackageName);
                logData.put(decodeString(1505, 1523, 5108), oldPackageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            EventLogger.getInstance();
            EventLogger.sendLogWithExtra(decodeString(1523, 1533, 1238), decodeString(1533, 1551, 3273), logData, adModel);
            return apkPackageName;
        } else {
            return oldPackageName;
        }
    }

    /**
     * Marks the pending CheckTask as completed now. computeResultCode later sees completeTime
     * after createTime and reports 2003 or 2004 instead of 2000. Synchronized on the instance, and
     * a no-op when nothing is pending.
     */
    private void cancelPendingTask() {
        synchronized (this) {
            if (this.pendingCleanTask != null) {
                this.pendingCleanTask.completeTime = System.currentTimeMillis();
                this.pendingCleanTask = null;
            }
        }
    }

    /**
     * Returns the first entry whose package name equals packageName or whose APK file is the
     * installed version of that package. It returns null for a null or empty list, an empty
     * package name, or no match. Null entries are skipped.
     */
    private static DownloadInfo findDownloadInfo(List<DownloadInfo> downloadFiles, String packageName) {
        if (downloadFiles != null && !downloadFiles.isEmpty()) {
            if (!TextUtils.isEmpty(packageName)) {
                for (DownloadInfo downloadInfo : downloadFiles) {
                    if (downloadInfo != null) {
                        if (packageName.equals(downloadInfo.getPackageName())) {
                            return downloadInfo;
                        }
                        String apkPath = downloadInfo.getFilePath();
                        if (AppUtils.isArchiveVersionInstalled(DownloadGlobals.getContext(), apkPath, packageName)) {
                            return downloadInfo;
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Callback for unknown-source install results. It logs an event only when this download's
     * setting is present at all (any value) and a stat record exists. The event holds the result's
     * fields plus the download id, name and URL.
     */
    @Override
    public final void onResult(DownloadInfo downloadInfo, AppDownloadInfo extraInfo) {
        if (downloadInfo != null && extraInfo != null) {
            DownloadSettings settings = DownloadSettings.obtain(downloadInfo.getId());
            if (settings.optValue(decodeString(1644, 1669, 7276)) != null) {
                StatRecord record = AdInfoManager.getInstance().getStatRecord(downloadInfo);
                if (record != null) {
                    JSONObject eventJson = new JSONObject();
                    extraInfo.writeTo(eventJson);

                    try {
                        eventJson.put(decodeString(1669, 1680, 9483), downloadInfo.getId());
                        eventJson.put(decodeString(1680, 1684, 1993), downloadInfo.getName());
                        eventJson.put(decodeString(1684, 1687, 6122), downloadInfo.getUrl());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    ExtraInfoHelper.appendDownloadExtra(eventJson, downloadInfo.getId());
                    EventLogger.getInstance();
                    EventLogger.sendLogWithExtra(decodeString(1687, 1697, 6219), decodeString(1697, 1715, 66), eventJson, record);
                }
            }
        }
    }

    /**
     * Decides whether a state-1 record is still in play: 1 keeps it, 0 means its failure report is
     * done, and -1 means there is nothing to report. It returns -1 when the window setting
     * (default 48 hours) is 0 or less, when the download info is gone, or when the status is -3 or
     * -4. It returns 1 while the record was updated inside the window or the download is active.
     */
    private static int checkRetryState(StatRecord adModel) {
        DownloadSettings environment = DownloadSettings.obtain(adModel.getDownloadId());
        double failWindowHours = environment.optDouble(decodeString(0, 29, 4785), 48.0D);
        if (failWindowHours <= 0.0D) {
            return -1;
        } else if (System.currentTimeMillis() - adModel.getUpdateTime() < failWindowHours * 60.0D * 60.0D * 1000.0D) {
            return 1;
        } else if (adModel.reportDone.get()) {
            return 0;
        } else {
            DownloadTaskRegistry.init(DownloadGlobals.getContext());
            DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(adModel.getDownloadId());
            if (downloadInfo == null) {
                return -1;
            } else {
                int downloadStatus = downloadInfo.getStatus();
                if (downloadStatus != -3 && downloadStatus != -4) {
                    if (DownloadStatusUtils.isActiveStatus(downloadStatus)) {
                        return 1;
                    } else if (!adModel.reportDone.compareAndSet(false, true)) {
                        return 1;
                    } else {
                        try {
                            JSONObject data = new JSONObject();
                            buildDownloadInfoJson(data, downloadInfo);
                            data.putOpt(decodeString(29, 44, 8554), downloadStatus);
                            data.putOpt(decodeString(44, 55, 1200), adModel.getPrimaryTag());
                            data.putOpt(decodeString(55, 63, 5178), adModel.getSecondaryTag());
                            data.put(decodeString(63, 84, 9228), adModel.getDownloadScene());
                            if (downloadInfo.getTotalBytes() > 0L) {
                                // Progress as a fraction, e.g. 31457280 of 125829120 bytes gives
                                // 0.25; it is skipped when the total is unknown or 0.
                                data.put(decodeString(84, 100, 8787), (double) downloadInfo.getCurBytes() / downloadInfo.getTotalBytes());
                            }

                            data.put(decodeString(100, 118, 9360), adModel.getHasError() ? 1 : 2);
                            EventLogger.getInstance();
                            // The record is saved after sending so that the set reportDone flag
                            // persists; a throw here returns 1, but reportDone is already true, so
                            // a later call returns 0.
                            EventLogger.sendLogWithExtra(adModel.getEventTag(), decodeString(118, 141, 6201), data, adModel);

                            AdInfoStore.getInstance().save(adModel);
                            return 0;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return 1;
                        }
                    }
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * Schedules a single CheckTask for this download and drops any earlier pending one first. For
     * types other than 2000 the delay is 2000 ms. For 2000 the delay comes from a setting (default
     * 120000 ms): a negative value cancels the check, and values below 30000 are raised to it, so
     * 10000 gives 30000. The free data-partition space is stored on the record for CheckTask's
     * disk check.
     */
    final void startInstallCheck(DownloadInfo downloadInfo, StatRecord adModel, int downloadType) {
        if (downloadInfo != null && adModel != null) {
            this.cancelPendingTask();
            long currentTimeStamp = System.currentTimeMillis();
            adModel.setCheckStartTime(currentTimeStamp);
            adModel.setAvailableSpace(AppUtils.getAvailableSpace(Environment.getDataDirectory()));
            long delayMillis;
            // A type other than 2000 also flows into CheckTask as its initial resultCode, and
            // computeResultCode returns it unchanged.
            if (downloadType != 2000) {
                delayMillis = 2000L;
            } else {
                DownloadSettings environment = DownloadSettings.obtain(downloadInfo.getId());
                long failedWindowMs = environment.optLong(decodeString(1613, 1644, 4028), 120000L);
                if (failedWindowMs < 0L) {
                    return;
                }

                delayMillis = Math.max(failedWindowMs, 30000L);
            }

            // Argument order matters: the record id lands in CheckTask.downloadId and the download
            // id in sourceType, which is how CheckTask looks them up.
            CheckTask cleanTask = new CheckTask(adModel.getId(), downloadInfo.getId(), currentTimeStamp, downloadType);
            AppExecutors.getInstance().scheduleDelayed(cleanTask, delayMillis);
            // Kept so a later cancelPendingTask or startInstallCheck can stamp this task's
            // completeTime.
            this.pendingCleanTask = cleanTask;
            AdInfoStore.getInstance().save(adModel);
        }
    }

    /**
     * Handles a newly added package on a worker thread, holding the instance lock. It sends the
     * install event at most once per record, guarded by uploadDone, and may open the record's URL.
     * It then notifies the click manager and the task manager and updates the notification for the
     * matching download. An untracked package is handed to InstallPathHelper.
     */
    @WorkerThread
    public final void onPackageAdded(String packageName) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName)) {
                if (AppUtils.isMainThread()) {
                    // Calling on the main thread throws, because the work below does file hashing,
                    // package queries and URL opening.
                    throw new RuntimeException(decodeString(1843, 1877, 5331));
                } else {
                    StatRecord adModel = AdInfoManager.getInstance().getRecordByPackage(packageName);
                    if (adModel == null) {
                        InstallPathHelper.getInstance().handleUntrackedPackage(packageName);
                    } else {
                        DownloadController downloader = DownloadTaskManager.getInstance().findTask(adModel.getControllerKey());
                        if (downloader != null) {
                            downloader.notifyCallbacks();
                        }
                        // Once uploadDone is set, a repeat call stops after notifying the
                        // controller's callbacks, so the event, URL opening and cleanup below
                        // happen once.
                        if (adModel.uploadDone.get()) {
                            return;
                        }
                        boolean installed = false;
                        // The compareAndSet makes the install event one-shot even when the poller
                        // and a system callback race; install type 4 keeps 4 and anything else is
                        // reported as 3.
                        if (adModel != null && AppUtils.isDownloadAppInstalled(adModel) && adModel.uploadDone.compareAndSet(false, true)) {
                            boolean install = adModel.getInstallType() == 4;
                            JSONObject adEvent = buildAdEventJson(adModel, packageName, install ? 4 : 3);
                            EventLogger.getInstance();
                            EventLogger.sendLogWithExtra(adModel.getEventTag(), decodeString(1715, 1729, 1312), adEvent, adModel);
                            AdInfoStore.getInstance().save(adModel);
                        }

                        int status = adModel.getOpenMode();
                        // Only open modes 1 and 2 with a non-empty URL try to launch; the
                        // notification is cancelled first so it does not stay after the app opens.
                        if ((status == 2 || status == 1) && !TextUtils.isEmpty(adModel.getOpenUrl())) {
                            DownloadNotificationManager.getInstance().cancelNotification(adModel.getDownloadId());
                            EventLogger.getInstance();
                            EventLogger.reportEvent(decodeString(1729, 1745, 6901), adModel);
                            int result = AppLauncher.openUrl(adModel.getOpenUrl()).getType();
                            // Launch result types 1 and 3 count as opened and mark the record; any
                            // other type is reported as a failed open.
                            if (result != 1 && result != 3) {
                                EventLogger.getInstance();
                                EventLogger.reportEvent(decodeString(1745, 1763, 5071), adModel);
                            } else {
                                EventLogger.getInstance();
                                EventLogger.reportEvent(decodeString(1763, 1784, 8595), adModel);
                                DownloadGlobals.getAdListener();
                                DownloadGlobals.getContext();
                                adModel.markOpened();
                                installed = true;
                            }
                        }
                        // A type-4 record whose URL was not opened has its click record removed,
                        // since no open followed the install.
                        if (!installed && adModel.getInstallType() == 4) {
                            AdClickManager.getInstance();
                            AdClickManager.removeRecord(adModel.getId());
                        }
                        AdClickManager.getInstance().onPackageInstalled(packageName);
                        DownloadTaskRegistry.init(DownloadGlobals.getContext());
                        DownloadInfo downloadInfo = findDownloadInfo(DownloadTaskRegistry.getDownloadInfoList(decodeString(1784, 1823, 3327)), packageName);
                        if (downloadInfo != null) {
                            // The download's notification is kept only when this setting is
                            // exactly 1.
                            if (DownloadSettings.obtain(downloadInfo.getId()).getInt(decodeString(1823, 1843, 389)) != 1) {
                                DownloadNotificationManager.getInstance().removeNotification(downloadInfo.getId());
                            }
                            DownloadTaskManager.getInstance().notifyError(downloadInfo, packageName);
                            ApkFileManager.onDownloadInstalled(downloadInfo);
                        } else {
                            DownloadTaskManager.getInstance().notifyError(null, packageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows up on a record whose app is still not installed and whose install event was not
     * sent. A pending path from InstallPathHelper carries a status code; without one, a plain
     * install path is used with status -1. The path entry is removed first so it is reported once.
     * A status other than -1 gives one event with the download extras, otherwise a different event
     * is sent. Any throw goes to AppUtils.reportThrowable.
     */
    public static void handleAppInstalled(long recordId) {
        try {
            StatRecord adModel = AdInfoManager.getInstance().getRecordById(recordId);
            if (adModel != null && !AppUtils.isDownloadAppInstalled(adModel) && !adModel.uploadDone.get()) {
                Pair pair = InstallPathHelper.getInstance().findPendingPath(adModel);
                InstallPathInfo pathInfo;
                int statusCode;
                if (pair != null) {
                    pathInfo = (InstallPathInfo) pair.first;
                    statusCode = (Integer) pair.second;
                } else {
                    pathInfo = InstallPathHelper.getInstance().findInstallPath(adModel);
                    statusCode = -1;
                }
                // With no path at all there is nothing to report, and the record is left as it is.
                if (pathInfo == null) {
                    return;
                }
                InstallPathHelper.getInstance().removeInstallPath(pathInfo.packageName);
                JSONObject data = new JSONObject();
                data.put(decodeString(992, 1010, 2725), pathInfo.path);
                data.put(decodeString(1010, 1028, 4403), pathInfo.packageName);
                if (statusCode != -1) {
                    data.put(decodeString(1028, 1038, 5573), statusCode);
                    ExtraInfoHelper.appendDownloadExtra(data, adModel.getDownloadId());
                    InstallGuideManager.getInstance();
                    EventLogger.getInstance();
                    EventLogger.reportWithExtra(decodeString(1038, 1059, 6927), data, adModel);
                    return;
                }
                EventLogger.getInstance();
                EventLogger.reportWithExtra(decodeString(1059, 1084, 2641), data, adModel);
            }
        } catch (Throwable e) {
            AppUtils.reportThrowable(e);
        }
    }

    /**
     * Registers as the listener for unknown-source install results and app foreground changes, so
     * the first getInstance call is what wires these callbacks.
     */
    private AdDownloadEventHandler() {
        UnknownSourceInstaller.setListener(this);
        ForegroundMonitor.getInstance().addListener(this);
    }

    /**
     * Throttled so that a CacheCleaner is scheduled at most once per 120000 ms. The very first one
     * waits 8000 ms and later ones wait 2000 ms. For example, a first call at time t runs at t+8
     * s, a call at t+60 s is dropped, and a call at t+130 s runs 2 s later. cleanType becomes the
     * cleaner's default install type.
     */
    @Override
    public final void onCleanupRequest(int cleanType) {
        long now = System.currentTimeMillis();
        if (now - this.lastTriggerTime >= 120000L) {
            long delayMillis;
            if (this.lastTriggerTime > 0L) {
                delayMillis = 2000L;
            } else {
                delayMillis = 8000L;
            }
            AppExecutors.getInstance().scheduleDelayed(new CacheCleaner(cleanType), delayMillis);
            this.lastTriggerTime = now;
        }
    }

    @Override
    public final void onForeground() {
    }

    /**
     * Going to the background requests a cleanup with type 6.
     */
    @Override
    public final void onBackground() {
        this.onCleanupRequest(6);
    }

    /**
     * Lazily creates the single instance with double-checked locking; the constructor's listener
     * registration therefore happens once.
     */
    public static AdDownloadEventHandler getInstance() {
        if (instance == null) {
            synchronized (AdDownloadEventHandler.class) {
                if (instance == null) {
                    instance = new AdDownloadEventHandler();
                }
            }
        }
        return instance;
    }

    /**
     * A stop marks any pending install check as completed and requests a cleanup with type 5.
     */
    @Override
    public final void onStop() {
        cancelPendingTask();
        onCleanupRequest(5);
    }

    /**
     * Builds a string from encodedChars[start, end), XOR-ing each element with key and casting to
     * char. The length is end - start: equal bounds give an empty string, end below start throws
     * NegativeArraySizeException, and a range past the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            out[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(out);
    }

    /**
     * Polls for the downloaded app being installed. It waits 20 s, then checks up to 15 times 20 s
     * apart, with no sleep after the last check, so the checks fall at 20, 40, … 300 s. On the
     * first hit it calls onPackageAdded and stops. The polling flag is always cleared in finally,
     * even after an exception.
     */
    private final class InstallPoller implements Runnable {
        private final StatRecord adModel;

        public InstallPoller(StatRecord adModel) {
            this.adModel = adModel;
        }

        @Override
        public final void run() {
            try {
                this.adModel.setPolling(true);
                SystemClock.sleep(20000L);
                int leftCnt = 15;

                while (leftCnt > 0) {
                    if (AppUtils.isDownloadAppInstalled(this.adModel)) {
                        AdDownloadEventHandler.this.onPackageAdded(this.adModel.getPackageName());
                        break;
                    }
                    --leftCnt;
                    if (leftCnt == 0) {
                        break;
                    }
                    SystemClock.sleep(20000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.adModel.setPolling(false);
            }
        }
    }

    /**
     * Prunes stored stat records and reports installs it finds along the way. cleanType becomes
     * the install type in those reports, except that a record with install type 4 switches it to
     * 4.
     */
    @WorkerThread
    private final class CacheCleaner implements Runnable {
        private final int cleanType;

        public CacheCleaner(int cleanType) {
            this.cleanType = cleanType;
        }

        // Removes records that are done or expired and reports installs found on the way
        @Override
        public final void run() {
            try {
                // The cache is loaded first so the pass sees persisted records, not just the ones
                // already in memory.
                AdInfoManager.getInstance().loadCache();
                ConcurrentHashMap<Long, StatRecord> records = AdInfoManager.getInstance().getAllRecords();
                if (records != null && !records.isEmpty()) {
                    List<Long> expiredIds = new ArrayList<>();
                    int installType = cleanType;
                    long now = System.currentTimeMillis();
                    for (StatRecord adModel : records.values()) {
                        if (adModel.uploadDone.get()) {
                            // Windows are computed in int: the default 168 hours gives 168 *
                            // 3600000 = 604800000 ms, one week, and an uploaded record younger
                            // than that is kept.
                            if (now - adModel.getUpdateTime() < DownloadSettings.obtain(adModel.getDownloadId())
                                    .optInt(decodeString(1415, 1439, 1942), 168) * 60 * 60 * 1000) {
                                continue;
                            }
                        } else if (adModel.getModelState() == 1) {
                            // A state-1 record is kept while checkRetryState says it is still in
                            // play (1) or while it is inside its own 168-hour default window;
                            // checkRetryState may send its failure report as a side effect here.
                            if (checkRetryState(adModel) > 0 || now - adModel.getUpdateTime() < DownloadSettings.obtain(adModel.getDownloadId())
                                    .optInt(decodeString(1439, 1463, 1913), 168) * 60 * 60 * 1000) {
                                continue;
                            }
                        } else if (adModel.getModelState() == 2) {
                            // Records flagged as kept are never removed by this pass.
                            if (adModel.isKept()) {
                                continue;
                            }
                            if (AppUtils.isDownloadAppInstalled(adModel)) {
                                if (adModel.getInstallType() == 4) {
                                    installType = adModel.getInstallType();
                                }
                                // An installed state-2 record gets its install event sent and is
                                // then scheduled for removal, with no window check.
                                JSONObject eventJson = AdDownloadEventHandler.buildAdEventJson(adModel, adModel.getPackageName(), installType);
                                EventLogger.getInstance();
                                EventLogger.reportGuideShown(eventJson, adModel);
                                expiredIds.add(adModel.getId());
                                ApkFileManager.onAdInstalled(adModel);
                                continue;
                            }
                            // An uninstalled state-2 record stays only while it is inside its
                            // window and still has a package name; an empty package name removes
                            // it at once.
                            if (now - adModel.getUpdateTime() < DownloadSettings.obtain(adModel.getDownloadId())
                                    .optInt(decodeString(1463, 1488, 7941), 168) * 60 * 60 * 1000
                                    && !TextUtils.isEmpty(adModel.getPackageName())) {
                                continue;
                            }
                        }
                        // Every other path reaches here: expired records, and records in a state
                        // other than 1 or 2 and not uploaded, which are removed unconditionally.
                        expiredIds.add(adModel.getId());
                    }
                    // Removal happens in one batch after the loop, so the map is not changed while
                    // it is being iterated.
                    AdInfoManager.getInstance().removeRecords(expiredIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delayed install check. It reports why the downloaded app is not installed yet, as a result
     * code with disk, foreground and signature details, and if it reported, it schedules an
     * InstallRecheckTask. It uses its own string table and decoder.
     */
    private final static class CheckTask implements Runnable {
        private static short[] encodedChars;

        /**
         * Holds the stat record id (startInstallCheck passes adModel.getId() here) and is looked
         * up with getRecordById.
         */
        private long downloadId;
        /**
         * Holds the download id; run uses it to read the recheck delay setting.
         */
        private int sourceType;
        private long createTime;
        /**
         * 0 until cancelPendingTask stamps it; any value after createTime turns result 2000 into
         * 2003 or 2004.
         */
        private long completeTime;
        /**
         * Starts as the download type given to startInstallCheck and is overwritten with the
         * computed code once checkAndReport runs.
         */
        private int resultCode;

        // Static initializer
        static {
            encodedChars = new short[]{8968, 8975, 8978, 8981, 8960, 8973, 8973, 9022, 8967, 8960, 8968, 8973, 8964, 8965,
                    9022, 8962, 8969, 8964, 8962, 8970, 9022, 8981, 8981, 8972, 8965, 9044, 2368, 2368, 2393, 2384, 2305,
                    2411, 2375, 2368, 2389, 2368, 2369, 2375, 4068, 4067, 4094, 4089, 4076, 4065, 4065, 4050, 4075, 4076,
                    4068, 4065, 4072, 4073, 4050, 4078, 4069, 4072, 4078, 4070, 4050, 4094, 4068, 4074, 4067, 4076, 4089,
                    4088, 4095, 4072, 9627, 9628, 9601, 9606, 9619, 9630, 9630, 9645, 9606, 9627, 9631, 9623, 2376, 2383,
                    2386, 2389, 2368, 2381, 2381, 2430, 2368, 2374, 2368, 2376, 2383, 2121, 2126, 2118, 2115, 2160, 2140,
                    2139, 2126, 2139, 2138, 2140, 8541, 8522, 8541, 8533, 8528, 8541, 8542, 8528, 8537, 8547, 8527, 8524,
                    8541, 8543, 8537, 3959, 3948, 3959, 3938, 3951, 3932, 3952, 3955, 3938, 3936, 3942, 9881, 9864, 9866,
                    9858, 9864, 9870, 9868, 9910, 9882, 9856, 9875, 9868, 4700, 4703, 4686, 4684, 4682, 4720, 4682, 4673,
                    4672, 4698, 4680, 4679, 2889, 2910, 2889, 2881, 2884, 2889, 2890, 2884, 2893, 2935, 2907, 2904, 2889,
                    2891, 2893, 2935, 2906, 2889, 2908, 2881, 2887, 7427, 7446, 7425, 7454, 7450, 7424, 7424, 7450, 7452,
                    7453, 7468, 7430, 7453, 7448, 7453, 7452, 7428, 7453, 7468, 7424, 7452, 7430, 7425, 7440, 7446, 7468,
                    7450, 7453, 7424, 7431, 7442, 7455, 7455, 5944, 5922, 5902, 5924, 5921, 5941, 5936, 5925, 5940, 5902,
                    5941, 5950, 5926, 5951, 5949, 5950, 5936, 5941, 6444, 6443, 6454, 6449, 6436, 6441, 6441, 6426, 6435,
                    6436, 6444, 6441, 6432, 6433, -26229, -26240, -26227, -26229, -26237, -26185, -26239, -26234, -26213,
                    -26212, -26231, -26236, -26236, -26185, -26226, -26239, -26234, -26239, -26213, -26240, -26185, -26240,
                    -26239, -26238, -26231, -26229, -26237, -26185, -26228, -26227, -26236, -26231, -26223, -26185, -26212,
                    -26239, -26235, -26227};
        }

        /**
         * Returns true only after sending a report. That needs a record that exists, whose app is
         * not installed and whose install event was not sent, and whose download info still
         * exists; otherwise it returns false and no recheck is scheduled.
         */
        private boolean checkAndReport() {
            StatRecord adModel = AdInfoManager.getInstance().getRecordById(this.downloadId);
            if (adModel != null && !AppUtils.isDownloadAppInstalled(adModel) && !adModel.uploadDone.get()) {
                DownloadTaskRegistry.init(DownloadGlobals.getContext());
                DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(adModel.getDownloadId());
                if (info == null) {
                    return false;
                } else {
                    long freeSpace = adModel.getAvailableSpace();
                    long totalSpace = AppUtils.getStorageTotalSize(Environment.getDataDirectory());
                    // Reserve is the smaller of 500 MB (524288000 bytes) and a tenth of the total
                    // data space.
                    long availableSpace = Math.min(5L * 1024L * 1024L * 100L, totalSpace / 10L);
                    long nowSize = info.getTotalBytes();
                    // Enough disk means free space at check start is at least the reserve plus 2.5
                    // times the APK size; e.g. 500 MB reserve and a 100 MB APK need 750 MB free. A
                    // value of -1 for either number skips the check and counts as enough.
                    boolean diskSufficient = freeSpace > -1L && nowSize > -1L ? freeSpace >= availableSpace + nowSize * 2.5D : true;
                    boolean foreground = ActivityWatcher.isInForeground();
                    JSONObject data = new JSONObject();
                    this.resultCode = this.computeResultCode(diskSufficient, adModel, info, foreground, data);
                    try {
                        data.putOpt(decodeString(93, 104, 2095), this.resultCode);
                        // Sizes are reported in whole MB using integer division, so anything under
                        // 1 MB reads as 0.
                        data.putOpt(decodeString(104, 119, 8508), freeSpace / (1024 * 1024));
                        data.putOpt(decodeString(119, 130, 3843), totalSpace / (1024 * 1024));
                        if (nowSize > 0L) {
                            data.putOpt(decodeString(130, 142, 9961), nowSize / (1024 * 1024));
                        }
                        data.putOpt(decodeString(142, 154, 4655), diskSufficient ? 1 : 2);
                        if (freeSpace > 0L && nowSize > 0L) {
                            // The free-to-size ratio is written only when both are positive, which
                            // avoids dividing by zero.
                            data.put(decodeString(154, 175, 2856), (double) freeSpace / nowSize);
                        }
                        data.putOpt(decodeString(175, 208, 7539), foreground ? 1 : 2);
                        data.put(decodeString(208, 226, 5969), adModel.getHasError() ? 1 : 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventLogger.getInstance();
                    EventLogger.reportWithExtra(decodeString(226, 240, 6469), data, adModel);
                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * With the error check on (default 1), a failed download error code that is not a success
         * status gives 2005. A starting code other than 2000 is returned unchanged. For 2000, an
         * installed package whose signatures differ from the APK gives 2006. Otherwise not enough
         * disk gives 2002, an unstamped task stays 2000, and a stamped task gives 2003 in the
         * background or 2004 in the foreground.
         */
        private int computeResultCode(boolean diskSufficient, StatRecord adModel, DownloadInfo info, boolean foreground, JSONObject data) {
            DownloadSettings settings = DownloadSettings.obtain(info.getId());
            if (settings.optInt(decodeString(0, 26, 9057), 1) == 1) {
                // A download with no failure exception uses code 0.
                int downloadCode = (info.getFailedException() == null ? 0 : info.getFailedException().getErrorCode());
                try {
                    data.put(decodeString(26, 38, 2356), downloadCode);
                } catch (Throwable ignored) {
                }
                if (!DownloadUtils.isSuccessfulStatus(downloadCode)) {
                    return 2005;
                }
            }

            // Only download type 2000 goes through the signature, disk and timing checks below.
            if (this.resultCode != 2000) {
                return this.resultCode;
            } else {
                if (settings.optInt(decodeString(38, 68, 3981), 1) == 1 && AppUtils.isPackageInstalled(DownloadGlobals.getContext(), adModel.getPackageName())) {
                    Signature[] expectedSignatures = AppUtils.getInstalledSignatures(DownloadGlobals.getContext(), adModel.getPackageName());
                    Signature[] actualSignatures = AppUtils.getArchiveSignatures(DownloadGlobals.getContext(), info.getFilePath());
                    if (!AppUtils.signaturesEqual(actualSignatures, expectedSignatures)) {
                        return 2006;
                    }
                }

                if (!diskSufficient) {
                    return 2002;
                } else if (this.completeTime <= this.createTime) {
                    return 2000;
                } else {
                    try {
                        data.put(decodeString(68, 80, 9714), this.completeTime - this.createTime);
                        // 1 when the user acted after this check was scheduled, else 0; written
                        // next to the elapsed time between scheduling and the stamp.
                        data.put(decodeString(80, 93, 2337), adModel.getLastActionTime() <= this.createTime ? 0 : 1);
                    } catch (Throwable ignored) {
                    }
                    if (!foreground) {
                        return 2003;
                    } else {
                        return 2004;
                    }
                }
            }
        }

        @Override
        public final void run() {
            try {
                if (this.checkAndReport()) {
                    AdDownloadEventHandler handler = AdDownloadEventHandler.getInstance();
                    long id = this.downloadId;
                    DownloadSettings environment = DownloadSettings.obtain(this.sourceType);
                    // Recheck delay setting for this download, defaulting to 900000 ms (15
                    // minutes); a negative value disables the recheck, and values under 300000 are
                    // raised to 5 minutes.
                    long failedWindowMs = environment.optLong(decodeString(240, 278, -26136), 900000L);
                    if (failedWindowMs >= 0L) {
                        long delayMillis = Math.max(failedWindowMs, 300000L);
                        // The recheck carries the record id, which handleAppInstalled looks up
                        // with getRecordById.
                        AppExecutors.getInstance().scheduleDelayed(new InstallRecheckTask(handler, id), delayMillis);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Private: only the enclosing class builds these, in startInstallCheck.
         */
        private CheckTask(long downloadId, int sourceType, long createTime, int resultCode) {
            this.downloadId = downloadId;
            this.sourceType = sourceType;
            this.createTime = createTime;
            this.resultCode = resultCode;
        }

        /**
         * Same XOR decoding as the outer class's decodeString, but it reads this class's own
         * encodedChars table.
         */
        private static String decodeString(int start, int end, int key) {
            char[] out = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                out[i] = (char) (encodedChars[start + i] ^ key);
            }
            return new String(out);
        }
    }
}
