/*
 * Runs one download request from the network check to the finished file, and reports its progress
 * through a shared TaskInfo that is sent to the dispatcher. start() launches a worker, which calls
 * back onResult with the content length and whether ranges are accepted. onResult checks storage,
 * skips work if the target is already complete, optionally takes a file lock, then hands off to
 * startByMode. startByMode runs either one stream or up to three ranged segments. The segment
 * tasks report through onProgress, onSegmentsDone, onError and onError2. The volatile state field
 * is shared by all of these callbacks: once pause() sets 103 or cancel() sets 104, most paths stop
 * early.
 */
package com.ixtavio.cmn.func.download.task;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.an.net.NetClient;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.threadpool.AsyncExecutor;
import com.ixtavio.cmn.func.cache.FileLocker;
import com.ixtavio.cmn.func.cache.Lockable;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.cache.SegmentRecordReader;
import com.ixtavio.cmn.func.download.network.NetworkMonitor;
import com.ixtavio.cmn.func.download.segment.RangeWorker;
import com.ixtavio.cmn.func.download.segment.SegmentTask;
import com.ixtavio.cmn.func.download.segment.SingleWorker;
import com.ixtavio.cmn.func.download.task2.DownloadException;
import com.ixtavio.cmn.func.download.task2.DownloadSegment;
import com.ixtavio.cmn.func.download.task2.ProgressReporter;
import com.ixtavio.cmn.func.download.task2.ProgressWriter;
import com.ixtavio.cmn.func.download.task2.TaskDispatcher;
import com.ixtavio.cmn.func.download.task2.TaskInfo;
import com.ixtavio.cmn.func.download.util.RequestKeys;
import com.ixtavio.cmn.func.download.util.StorageInfo;

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Acts as the worker's callback, as the segment listener and as the DownloadWorker handle, so all
 * results come back into this one object and its state field.
 */
public final class DownloadTask implements com.ixtavio.cmn.func.download.worker.DownloadTask.DownloadCallback, SegmentTask.Listener, DownloadWorker {
    /**
     * Receives the final outcome: onResult(config, flag) when the task fails or stops, and
     * onRemoved(config) after a successful finish.
     */
    private DownloadWorker.TaskListener listener;
    /**
     * Cumulative byte count from the previous onProgress call. It is subtracted from the next
     * count to get the increment.
     */
    private long lastBytes;
    /**
     * Temporary directory for this request. It is wiped when a fresh segment layout is built, and
     * deleted on success and on cancel.
     */
    private File tempDir;
    /**
     * Progress record that is changed in place and sent to the dispatcher after every state
     * change. It is taken from request.listener when that is set.
     */
    TaskInfo progressHolder;
    TaskDispatcher dispatcher;
    DownloadRequest config;
    /**
     * Progress thread used only in segmented mode. stopWorkers cancels it.
     */
    private ProgressWriter segmentThread;
    /**
     * Wall-clock milliseconds of the first non-zero progress report. Zero means no bytes have
     * arrived yet, so the one-hour limit has not started.
     */
    private long startTime;
    /**
     * Created only in start(). While it is null, onResult and onError ignore their input.
     */
    private com.ixtavio.cmn.func.download.worker.DownloadTask worker;
    /**
     * Segment tasks currently started. pause, cancel, onSegmentsDone and onError empty this list
     * through clearTasks.
     */
    private List<SegmentTask> tasks = new ArrayList();
    private Context context;
    private File cacheDir;
    /**
     * Stays true unless startByMode falls back to a single stream. When it is false,
     * onSegmentsDone skips merging, and failures reset the holder's byte count and percentage to
     * zero.
     */
    private boolean supportsRange = true;
    private File cacheFile;
    private ProgressReporter singleThread;
    /**
     * Minimum growth in bytes between two published progress updates in silent mode. It is set in
     * onResult.
     */
    private long progressStep;
    /**
     * Content length reported by the server, used as the 100% mark.
     */
    private long totalLength;
    /**
     * Bytes received since the last published update, in silent mode.
     */
    private long pendingBytes;
    /**
     * Read only through decode, which turns a slice of this table into a log string.
     */
    private static short[] ENCODED = {2453, 2494, 2470, 2495, 2493, 2494, 2480, 2485, 2437, 2480, 2466, 2490, 2456, 2492,
            2465, 2493, 2571, 2560, 2584, 2561, 2563, 2560, 2574, 2571, 2593, 2560, 2589, 2562, 2574, 2563, 2601, 2566,
            2563, 2570, 2620, 2566, 2561, 2568, 2563, 2570, 2619, 2567, 2589, 2570, 2574, 2571, 5208, 5235, 5227, 5234,
            5232, 5235, 5245, 5240, 5192, 5245, 5231, 5239, 5205, 5233, 5228, 5232, 8990, 8963, 8990, 8984, 9023, 8980,
            8972, 8981, 8983, 8980, 8986, 8991, 9051, 8975, 8986, 8968, 8976, 9016, 8980, 8991, 8990, 9030, 8059, 8033,
            8019, 8049, 8049, 8055, 8034, 8038, 8000, 8051, 8060, 8053, 8055, 8033, 7983, 1654, 1658, 1659, 1633, 1648,
            1659, 1633, 1625, 1648, 1659, 1650, 1633, 1661, 2565, 2606, 2614, 2607, 2605, 2606, 2592, 2597, 2581, 2592,
            2610, 2602, 2568, 2604, 2609, 2605, 858, 837, 857, 862, 878, 837, 861, 836, 838, 837, 843, 846, 878, 837,
            861, 836, 838, 837, 843, 846, 835, 836, 845, 778, 844, 835, 836, 835, 857, 834, 847, 846, 791, 1950, 1973,
            1965, 1972, 1974, 1973, 1979, 1982, 1934, 1979, 1961, 1969, 1939, 1975, 1962, 1974, 1013, 1002, 1014, 1009,
            961, 1002, 1010, 1003, 1001, 1002, 996, 993, 961, 1002, 1010, 1003, 1001, 1002, 996, 993, 1004, 1003, 994,
            933, 1013, 1002, 1014, 1009, 3408, 3451, 3427, 3450, 3448, 3451, 3445, 3440, 3392, 3445, 3431, 3455, 3421,
            3449, 3428, 3448, 3204, 3215, 3223, 3214, 3212, 3215, 3201, 3204, 3244, 3201, 3218, 3207, 3205, 3238, 3209,
            3212, 3205, 3245, 3221, 3212, 3220, 3209, 3252, 3208, 3218, 3205, 3201, 3204, 8985, 9010, 9002, 9011, 9009,
            9010, 9020, 9017, 8969, 9020, 9006, 9014, 8980, 9008, 9005, 9009, 3512, 3514, 3499, 3474, 3498, 3507, 3499,
            3510, 3467, 3511, 3501, 3514, 3518, 3515, 3478, 3505, 3513, 3504, 3500, 2950, 2989, 2997, 2988, 2990, 2989,
            2979, 2982, 2966, 2979, 2993, 2985, 2955, 2991, 2994, 2990, 129, 184, 129, 156, 170, 133, 128, 137, 204,
            131, 158, 204, 129, 188, 131, 159, 170, 133, 128, 137, 204, 130, 131, 152, 204, 137, 148, 133, 159, 152,
            159, 194, 5721, 5746, 5738, 5747, 5745, 5746, 5756, 5753, 5704, 5737, 5748, 5745, 5742, 9819, 9817, 9800,
            9854, 9808, 9811, 9823, 9815, 9842, 9801, 9809, 9729, 98, 73, 81, 72, 74, 73, 71, 66, 114, 71, 85, 77, 111,
            75, 86, 74, 3719, 3756, 3764, 3757, 3759, 3756, 3746, 3751, 3735, 3746, 3760, 3752, 3722, 3758, 3763, 3759,
            9017, 9022, 9017, 8996, 8980, 9023, 8999, 9022, 9020, 9023, 9009, 9012, 8962, 8997, 9022, 9022, 9009, 9010,
            9020, 9013, 9072, 8996, 9016, 8994, 9013, 9009, 9012, 8985, 9022, 9014, 9023, 8995, 9086, 8995, 9017, 9002,
            9013, 9072, 9069, 9072, 9066, 7073, 7050, 7058, 7051, 7049, 7050, 7044, 7041, 7089, 7044, 7062, 7054, 7084,
            7048, 7061, 7049, 3978, 3981, 3978, 3991, 4007, 3980, 3988, 3981, 3983, 3980, 3970, 3975, 4017, 3990, 3981,
            3981, 3970, 3969, 3983, 3974, 4035, 3973, 3978, 3981, 3978, 3984, 3979, 3974, 3975, 4057, 5054, 5013, 5005,
            5012, 5014, 5013, 5019, 5022, 5038, 5019, 5001, 5009, 5043, 5015, 5002, 5014, 3814, 3789, 3797, 3788, 3790,
            3789, 3779, 3782, 3830, 3779, 3793, 3785, 3819, 3791, 3794, 3790, 2733, 2738, 2734, 2729, 2713, 2738, 2730,
            2739, 2737, 2738, 2748, 2745, 2715, 2748, 2740, 2737, 2744, 2745, 5869, 5830, 5854, 5831, 5829, 5830, 5832,
            5837, 5885, 5832, 5850, 5826, 5856, 5828, 5849, 5829, 5862, 5802, 5774, 5812, 5770, 5810, 5803, 5811, 5806,
            5863, 30914, -32719, 4008, 3971, 3995, 3970, 3968, 3971, 3981, 3976, 4024, 3981, 3999, 3975, 4005, 3969,
            3996, 3968, 4011, 4020, 4008, 4015, 3999, 4020, 4012, 4021, 4023, 4020, 4026, 4031, 3992, 4020, 4022, 4011,
            4023, 4030, 4015, 4030, 2805, 2782, 2758, 2783, 2781, 2782, 2768, 2773, 2789, 2768, 2754, 2778, 2808, 2780,
            2753, 2781, 7729, 7716, 7735, 7714, 7712, 7729, 7781, 7715, 7724, 7721, 7712, 7781, 7723, 7722, 7729, 7781,
            7712, 7741, 7724, 7734, 7729, 7734, 7787, 3952, 3931, 3907, 3930, 3928, 3931, 3925, 3920, 3936, 3925, 3911,
            3935, 3965, 3929, 3908, 3928, 3558, 3571, 3552, 3573, 3575, 3558, 3506, 3572, 3579, 3582, 3575, 3506, 3575,
            3562, 3579, 3553, 3558, 3553, 3516, 9012, 8991, 8967, 8990, 8988, 8991, 8977, 8980, 8996, 8977, 8963, 8987,
            9017, 8989, 8960, 8988, 7124, 7105, 7122, 7111, 7109, 7124, 7142, 7113, 7116, 7109, 7040, 7109, 7128, 7113,
            7123, 7124, 7123, 7040, 7105, 7118, 7108, 7040, 7126, 7105, 7116, 7113, 7108, 7052, 7040, 7108, 7119, 7118,
            7047, 7124, 7040, 7118, 7109, 7109, 7108, 7040, 7122, 7109, 7118, 7105, 7117, 7109, 7041, 8126, 8085, 8077,
            8084, 8086, 8085, 8091, 8094, 8110, 8091, 8073, 8081, 8115, 8087, 8074, 8086, 9675, 9694, 9677, 9688, 9690,
            9675, 9721, 9686, 9683, 9690, 9631, 9690, 9671, 9686, 9676, 9675, 9676, 9631, 9693, 9674, 9675, 9631, 9681,
            9680, 9675, 9631, 9673, 9694, 9683, 9686, 9691, 9619, 9631, 9677, 9690, 9681, 9694, 9682, 9690, 9631, 9686,
            9675, 9630, 5300, 5279, 5255, 5278, 5276, 5279, 5265, 5268, 5284, 5265, 5251, 5275, 5305, 5277, 5248, 5276,
            8971, 8990, 8973, 8984, 8986, 8971, 9055, 8985, 8982, 8979, 8986, 9055, 8977, 8976, 8971, 9055, 8986, 8967,
            8982, 8972, 8971, 8972, 9041, 279, 316, 292, 317, 319, 316, 306, 311, 263, 306, 288, 312, 282, 318, 291,
            319, 3929, 3954, 3946, 3955, 3953, 3954, 3964, 3961, 3913, 3964, 3950, 3958, 3924, 3952, 3949, 3953, 4030,
            4031, 4022, 4031, 4014, 4031, 3996, 4008, 4021, 4023, 3977, 4014, 4021, 4008, 4031, 2711, 2748, 2724, 2749,
            2751, 2748, 2738, 2743, 2695, 2738, 2720, 2744, 2714, 2750, 2723, 2751, 6284, 6285, 6276, 6285, 6300, 6285,
            6318, 6273, 6276, 6285, 7205, 7182, 7190, 7183, 7181, 7182, 7168, 7173, 7221, 7168, 7186, 7178, 7208, 7180,
            7185, 7181, 1012, 1011, 1000, 1015, 970, 1000, 1001, 1006, 1011, 1000, 1013, 979, 1007, 1013, 994, 998, 995,
            8676, 8655, 8663, 8654, 8652, 8655, 8641, 8644, 8692, 8641, 8659, 8651, 8681, 8653, 8656, 8652, 5995, 5974,
            6004, 5993, 5985, 6004, 5987, 6005, 6005, 5963, 5993, 5992, 5999, 6002, 5993, 6004, 5970, 5998, 6004, 5987,
            5991, 5986, 5926, 5947, 5947, 5926, 5992, 6003, 5994, 5994, 6165, 6206, 6182, 6207, 6205, 6206, 6192, 6197,
            6149, 6192, 6178, 6202, 6168, 6204, 6177, 6205, 611, 610, 584, 611, 635, 610, 608, 611, 621, 616, 591, 611,
            609, 636, 608, 617, 632, 617, 616, 2971, 2992, 2984, 2993, 2995, 2992, 3006, 3003, 2955, 3006, 2988, 2996,
            2966, 2994, 2991, 2995, 738, 760, 714, 743, 743, 712, 740, 742, 763, 743, 750, 767, 750, 675, 674, 694,
            3718, 3757, 3765, 3756, 3758, 3757, 3747, 3750, 3734, 3747, 3761, 3753, 3723, 3759, 3762, 3758, 2504, 2505,
            2531, 2504, 2512, 2505, 2507, 2504, 2502, 2499, 2532, 2504, 2506, 2519, 2507, 2498, 2515, 2498, 2499, 2439,
            2516, 2510, 2505, 2496, 2507, 2498, 2402, 2377, 2385, 2376, 2378, 2377, 2375, 2370, 2418, 2375, 2389, 2381,
            2415, 2379, 2390, 2378, 6604, 6605, 6638, 6614, 6607, 6615, 6602, 6640, 6614, 6592, 6592, 6598, 6608, 6608,
            6539, 6538, 6558, 6615, 6609, 6614, 6598, 2393, 2418, 2410, 2419, 2417, 2418, 2428, 2425, 2377, 2428, 2414,
            2422, 2388, 2416, 2413, 2417, 9299, 9298, 9329, 9289, 9296, 9288, 9301, 9327, 9289, 9311, 9311, 9305, 9295,
            9295, 9236, 9237, 9217, 9306, 9309, 9296, 9295, 9305, 4571, 4572, 4550, 4567, 4544, 4572, 4563, 4574, 4498,
            4567, 4544, 4544, 4573, 4544, 7523, 7496, 7504, 7497, 7499, 7496, 7494, 7491, 7539, 7494, 7508, 7500, 7534,
            7498, 7511, 7499, 1188, 1188, 1188, 1188, 1259, 1258, 1216, 1259, 1267, 1258, 1256, 1259, 1253, 1248, 1236,
            1270, 1259, 1251, 1270, 1249, 1271, 1271, 1188, 1250, 1261, 1258, 1261, 1271, 1260, 1249, 1248, 1209, 7278,
            7278, 7278, 7278, 7202, 7211, 7200, 7209, 7226, 7206, 7278, 7283, 7278, 750, 709, 733, 708, 710, 709, 715,
            718, 766, 715, 729, 705, 739, 711, 730, 710, 8383, 8321, 8358, 8371, 8358, 8359, 8353, 8431, 2175, 2132,
            2124, 2133, 2135, 2132, 2138, 2143, 2159, 2138, 2120, 2128, 2162, 2134, 2123, 2135, 19754, -29604, -29020,
            26327, 880, 859, 835, 858, 856, 859, 853, 848, 864, 853, 839, 863, 893, 857, 836, 856, 6114, 6062, 6026,
            6064, 6030, 6070, 6063, 6071, 6058, 6115, 31174, -32459, 7130, 7121, 7113, 7120, 7122, 7121, 7135, 7130,
            7070, 7121, 7112, 7131, 7116, 7070, 7114, 7127, 7123, 7131, 8095, 8116, 8108, 8117, 8119, 8116, 8122, 8127,
            8079, 8122, 8104, 8112, 8082, 8118, 8107, 8119, 5543, 5542, 5515, 5543, 5542, 5542, 5549, 5547, 5564, 5549,
            5548, 5608, 5547, 5543, 5542, 5564, 5549, 5542, 5564, 5508, 5549, 5542, 5551, 5564, 5536, 5621, 7717, 7743,
            7693, 7727, 7727, 7721, 7740, 7736, 7710, 7725, 7714, 7723, 7721, 7743, 7793, 6677, 6718, 6694, 6719, 6717,
            6718, 6704, 6709, 6661, 6704, 6690, 6714, 6680, 6716, 6689, 6717, 868, 869, 840, 868, 869, 869, 878, 872,
            895, 878, 879, 811, 870, 859, 889, 868, 876, 889, 878, 888, 888, 840, 874, 871, 871, 873, 874, 872, 864,
            856, 895, 878, 891, 822, 1148, 1111, 1103, 1110, 1108, 1111, 1113, 1116, 1132, 1113, 1099, 1107, 1137, 1109,
            1096, 1108, 5713, 5702, 5697, 5699, 5712, 5702, 5732, 5712, 5703, 5703, 5745, 5714, 5699, 5697, 5703, 5663,
            9796, 9729, 9734, 9756, 9741, 9754, 9734, 9737, 9732, 9765, 9741, 9733, 9735, 9754, 9745, 9774, 9754, 9741,
            9741, 9787, 9752, 9737, 9739, 9741, 9813, 9384, 9385, 9446, 9379, 9384, 9385, 9395, 9377, 9390, 9446, 9376,
            9396, 9379, 9379, 9446, 9397, 9398, 9383, 9381, 9379, 4211, 4220, 4217, 4208, 4149, 4217, 4208, 4219, 4210,
            4193, 4221, 4149, 4208, 4199, 4199, 4218, 4199, 1874, 1913, 1889, 1912, 1914, 1913, 1911, 1906, 1858, 1911,
            1893, 1917, 1887, 1915, 1894, 1914, 6266, 6255, 6268, 6249, 6251, 6266, 6190, 6248, 6247, 6242, 6251, 6190,
            6251, 6262, 6247, 6269, 6266, 6269, 6191, 6250, 6241, 6240, 6185, 6266, 6190, 6240, 6251, 6251, 6250, 6190,
            6250, 6241, 6265, 6240, 6242, 6241, 6255, 6250, 6190, 6255, 6249, 6255, 6247, 6240, 6176, 6248, 6247, 6242,
            6251, 6215, 6240, 6248, 6241, 6195, 4242, 4281, 4257, 4280, 4282, 4281, 4279, 4274, 4226, 4279, 4261, 4285,
            4255, 4283, 4262, 4282, 3130, 3119, 3132, 3113, 3115, 3130, 3182, 3104, 3105, 3130, 3182, 3115, 3126, 3111,
            3133, 3130, 3133, 3170, 3133, 3130, 3119, 3132, 3130, 3182, 3114, 3105, 3129, 3104, 3106, 3105, 3119, 3114,
            3182, 3111, 3130, 3182, 3104, 3105, 3129, 3168, 3112, 3111, 3106, 3115, 3079, 3104, 3112, 3105, 3187, 8996,
            8975, 8983, 8974, 8972, 8975, 8961, 8964, 9013, 8980, 8969, 8972, 8979, 2553, 2546, 2546, 2547, 2523, 2552,
            2548, 2556, 2513, 2558, 2555, 2546, 2487, 2533, 2546, 2532, 2530, 2555, 2531, 2474, 2463, 2525, 2522, 3056,
            3035, 3011, 3034, 3032, 3035, 3029, 3024, 3040, 3029, 3015, 3039, 3069, 3033, 3012, 3032, 7012, 7025, 7010,
            7031, 7029, 7012, 6960, 7030, 7033, 7036, 7029, 6960, 7029, 7016, 7033, 7011, 7012, 7011, 6961, 7028, 7039,
            7038, 6967, 7012, 6960, 7038, 7029, 7029, 7028, 6960, 7028, 7039, 7015, 7038, 7036, 7039, 7025, 7028, 6960,
            7025, 7031, 7025, 7033, 7038, 6974, 7030, 7033, 7036, 7029, 7001, 7038, 7030, 7039, 6957, 7404, 7415, 7410,
            7415, 7414, 7406, 7415, 7353, 7420, 7403, 7403, 7414, 7403, 103, 76, 84, 77, 79, 76, 66, 71, 119, 66, 80,
            72, 106, 78, 83, 79, 8850, 8841, 8844, 8841, 8840, 8848, 8841, 8903, 8834, 8853, 8853, 8840, 8853, 609, 586,
            594, 587, 585, 586, 580, 577, 625, 580, 598, 590, 620, 584, 597, 585, 7620, 7621, 7656, 7620, 7621, 7621,
            7630, 7624, 7647, 7661, 7626, 7618, 7623, 7630, 7631, 7563, 7624, 7620, 7631, 7630, 7574, 1523, 1531, 1517,
            1517, 1535, 1529, 1531, 1443, 3635, 3640, 3625, 3626, 3634, 3631, 3638, 3709, 3640, 3631, 3631, 3634, 3631,
            2901, 2910, 2895, 2892, 2900, 2889, 2896, 2843, 2910, 2889, 2889, 2900, 2889, 7902, 7925, 7917, 7924, 7926,
            7925, 7931, 7934, 7886, 7931, 7913, 7921, 7891, 7927, 7914, 7926, 27, 28, 9, 26, 28, 64, 65, 4003, 3976,
            3984, 3977, 3979, 3976, 3974, 3971, 4019, 3974, 3988, 3980, 4014, 3978, 3991, 3979, 7210, 7201, 7212, 7210,
            7202, 7180, 7207, 7231, 7200, 7227, 7206, 7207, 7204, 7212, 7207, 7229, 7265, 7264, 9482, 9505, 9529, 9504,
            9506, 9505, 9519, 9514, 9498, 9519, 9533, 9509, 9479, 9507, 9534, 9506, 23016, 21750, 25435, 31210, 30823,
            506, 497, 480, 483, 507, 486, 511, 436, 497, 486, 486, 507, 486, 9058, 9033, 9041, 9032, 9034, 9033, 9031,
            9026, 9074, 9031, 9045, 9037, 9071, 9035, 9046, 9034, 20780, 23602, 16453, 30596, 23767, 28974, 28835,
            16697, 16516, 23774, 16498, 27472, 28030, 30596, 23767, 28974, 28835, 16500, -32510, 9662, 9663, 9636, 9712,
            9635, 9637, 9632, 9632, 9663, 9634, 9636, 9712, 9661, 9663, 9650, 9657, 9660, 9653, 9712, 9662, 9653, 9636,
            9639, 9663, 9634, 9659, 9428, 9471, 9447, 9470, 9468, 9471, 9457, 9460, 9412, 9457, 9443, 9467, 9433, 9469,
            9440, 9468, 5448, 5494, 5457, 5444, 5457, 5456, 5462, 5400, 2699, 2720, 2744, 2721, 2723, 2720, 2734, 2731,
            2715, 2734, 2748, 2724, 2694, 2722, 2751, 2723, 2846, 2847, 2869, 2846, 2822, 2847, 2845, 2846, 2832, 2837,
            2871, 2832, 2840, 2845, 2836, 2837, 2905, 2904, 8917, 8958, 8934, 8959, 8957, 8958, 8944, 8949, 8901, 8944,
            8930, 8954, 8920, 8956, 8929, 8957, 3827, 3800, 3776, 3801, 3803, 3800, 3798, 3795, 3811, 3798, 3780, 3804,
            3838, 3802, 3783, 3803, 3735, 3780, 3779, 3798, 3781, 3779, 3735, 3783, 3798, 3778, 3780, 3794, 3735, 3779,
            3806, 3802, 3794, 3722, 8104, 8067, 8091, 8066, 8064, 8067, 8077, 8072, 8120, 8077, 8095, 8071, 8101, 8065,
            8092, 8064, 7815, 7813, 7818, 7815, 7809, 7816};

    /**
     * Builds a string of end - start characters by XOR-ing each entry ENCODED[start + i] with key.
     * The end index is exclusive, so decode(0, 16, k) yields 16 characters. An end smaller than
     * start, or an end past the table, throws.
     */
    private static String decode(int start, int end, int key) {
        char[] cArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(cArr);
    }

    /**
     * Resolves the temp directory, cache directory and cache file from the request once, so every
     * later step works on the same paths. The cast means request.listener must be a TaskInfo
     * whenever it is non-null.
     */
    public DownloadTask(Context context, DownloadRequest request, TaskDispatcher dispatcher, DownloadWorker.TaskListener listener) {
        this.context = context;
        this.config = request;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.tempDir = RequestKeys.getTempDir(context, request);
        this.cacheDir = RequestKeys.getCacheDir(context, request);
        this.cacheFile = RequestKeys.getCacheFile(context, request);
        this.progressHolder = request.listener != null ? (TaskInfo) request.listener : new TaskInfo();
    }

    /**
     * Values are 101 initially, 102 running, 103 after pause(), 104 after cancel(), 105 finished
     * and 106 failed, going by the methods that set them. It is volatile so a write by one thread
     * is seen by callbacks running on executor threads.
     */
    private volatile int state = 101;

    /**
     * Builds or reloads the ranged segment layout, publishes the starting progress, then starts
     * the ProgressWriter and one RangeWorker per segment on the heavy executor.
     */
    private void startSegments(long totalBytes, NetResponse response) {
        LogManager.debug(decode(205, 221, 3348), decode(221, 249, 3296));
        // A pause or cancel that arrives before setup leaves nothing started.
        if (this.state == 103 || this.state == 104) {
            return;
        }
        LogManager.debug(decode(249, 265, 9053), decode(265, 284, 3551));
        // Saved segment records from an earlier attempt. A null or empty result means there is
        // nothing to resume, so a new layout is built.
        List<DownloadSegment> segments = SegmentRecordReader.loadSegments(this.cacheDir, this.tempDir);
        long downloaded = 0;
        if (segments == null || segments.isEmpty()) {
            LogManager.debug(decode(284, 300, 3010), decode(300, 332, 236));
            // Leftover directories are removed before being recreated, so pieces from an unusable
            // earlier run do not mix with the new segments.
            if (FileUtils.exists(this.tempDir)) {
                FileUtils.deleteFile(this.tempDir);
            }
            if (FileUtils.exists(this.cacheDir)) {
                FileUtils.deleteFile(this.cacheDir);
            }
            RequestKeys.createFile(this.tempDir);
            RequestKeys.createFile(this.cacheDir);
            // one segment per started MiB, at most three
            long segTotal = (totalBytes / 1048576) + (totalBytes % 1048576 == 0 ? 0 : 1);
            // startByMode only calls this method with at least 1 MiB, so segTotal is at least 1
            // and the division below never sees zero.
            int threadCount = (int) Math.min(segTotal, 3L);
            LogManager.debug(decode(332, 345, 5661), decode(345, 357, 9788) + threadCount);
            List<DownloadSegment> createSegments = new ArrayList<>(threadCount);
            for (int i = 0; i < threadCount; i++) {
                // Example for 2,500,000 bytes: three segments with perSegment 833,333 cover
                // 0–833,332, 833,333–1,666,665 and 1,666,666–2,500,000. The last segment ends at
                // totalBytes itself so it absorbs the division remainder.
                long perSegment = totalBytes / threadCount;
                long start = perSegment * i;
                long end = i == threadCount - 1 ? totalBytes : perSegment + start - 1;
                DownloadSegment segment = new DownloadSegment(i, this.config.netRequest.url, start, end);
                LogManager.debug(decode(357, 373, 38), segment.toString());
                createSegments.add(segment);
            }
            segments = createSegments;
        }
        LogManager.debug(decode(373, 389, 3779), decode(389, 430, 9040) + segments.size());
        // Summing each segment's downloaded count lets a resumed layout start from the bytes it
        // already has.
        for (DownloadSegment segment2 : segments) {
            downloaded = downloaded + segment2.getDownloaded();
        }
        LogManager.debug(decode(430, 446, 7141), decode(446, 476, 4067) + downloaded);
        // In silent mode the resumed total is published; otherwise 0 is shown. Either call moves
        // the state to 102 through updateProgress.
        if (this.config.silent) {
            updateProgress(downloaded);
        } else {
            updateProgress(0L);
        }
        if (this.tasks != null) {
            for (DownloadSegment segment3 : segments) {
                LogManager.debug(decode(476, 492, 5114), segment3.toString());
                // Every RangeWorker shares the same response and reports back to this object as
                // its listener.
                this.tasks.add(new RangeWorker(response, this.context, this.config, segment3, this));
            }
        }
        // State is checked again because pause or cancel may have arrived from another thread
        // while the segments were being loaded.
        if (this.state != 103 && this.state != 104) {
            // The writer is given the segment count and the same tasks list the workers were added
            // to.
            this.segmentThread = new ProgressWriter(this.tempDir, segments.size(), this.tasks, this);
            this.segmentThread.start();
            for (SegmentTask thread : this.tasks) {
                AsyncExecutor.executeHeavy(thread);
            }
        }
    }

    /**
     * Runs whenever segments report completion. It does nothing until every non-null task reports
     * isCompleted, and an empty list counts as all completed. It then stops the progress threads
     * and either finishes directly (single stream) or merges the cache first.
     */
    @Override
    public final void onSegmentsDone() {
        LogManager.debug(decode(977, 993, 6225), decode(993, 1012, 524));
        boolean allSuccess = true;
        for (SegmentTask task : this.tasks) {
            if (task != null && !task.isCompleted()) {
                allSuccess = false;
            }
        }
        LogManager.debug(decode(1012, 1028, 3039), decode(1028, 1044, 651) + allSuccess);
        if (!allSuccess) {
            return;
        }
        stopWorkers();
        // A single stream writes no separate segment pieces here, so only the temp directory is
        // removed. This branch returns before clearTasks.
        if (!this.supportsRange) {
            LogManager.debug(decode(1044, 1060, 3778), decode(1060, 1086, 2471));
            deleteTempFile();
            finishDownload();
            return;
        } else if (resumeFromCache()) {
            LogManager.debug(decode(1086, 1102, 2342), decode(1102, 1123, 6563));
            deleteTempFile();
            deleteCacheDir();
            finishDownload();
        } else {
            LogManager.debug(decode(1123, 1139, 2333), decode(1139, 1161, 9276));
            // A failed merge is recorded as error 40001 and reported to the listener with false.
            failTask(new DownloadException(40001, decode(1161, 1175, 4530)));
            notifyListener(false);
        }
        clearTasks();
    }

    /**
     * Starts the non-ranged path: one SingleWorker covering the whole URL, plus a ProgressReporter
     * thread that watches it.
     */
    private void startSingle(long totalBytes, NetResponse response) {
        LogManager.debug(decode(0, 16, 2513), decode(16, 46, 2671));
        DownloadSegment segment = new DownloadSegment(this.config.netRequest.url);
        // When the task is already paused or cancelled, clearCaches runs and nothing is started.
        if (this.state == 103 || this.state == 104) {
            NetClient.clearCaches(totalBytes);
            return;
        }
        SingleWorker singleWorker = new SingleWorker(response, this.context, this.config, segment, this, totalBytes);
        this.singleThread = new ProgressReporter(singleWorker, this);
        this.singleThread.start();
        this.tasks.add(singleWorker);
        // Every entry in tasks is handed to the heavy executor, which normally is just the worker
        // added above.
        for (SegmentTask thread : this.tasks) {
            AsyncExecutor.executeHeavy(thread);
        }
    }

    /**
     * Receives cumulative byte counts. It enforces a one-hour limit and, in silent mode only,
     * publishes progress whenever more than progressStep bytes have arrived since the last update.
     */
    @Override
    public final void onProgress(long bytes) {
        LogManager.debug(decode(1175, 1191, 7463), this.config.filePath + decode(1191, 1223, 1156) + bytes + decode(1223, 1236, 7246) + this.totalLength);
        LogManager.debug(decode(1236, 1252, 682), decode(1252, 1260, 8402) + this.state);
        // Reports are dropped after pause or cancel, before the length is known, or when the count
        // is negative.
        if (this.state == 104 || this.state == 103 || this.totalLength <= 0 || bytes < 0) {
            return;
        }
        if (bytes != 0 && this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
        }
        // give up after one hour of downloading
        if (this.startTime > 0 && System.currentTimeMillis() - this.startTime > 3600000) {
            LogManager.debug(decode(1260, 1276, 2107), decode(1276, 1280, 801));
            // pause() tears down the workers and sets 103. The state is then overwritten with 106,
            // so the task ends as failed with error 20008 rather than paused.
            pause();
            this.state = 106;
            if (this.progressHolder != null) {
                // A single stream cannot carry its progress over, so the holder's byte count and
                // percentage are zeroed.
                if (!this.supportsRange) {
                    LogManager.debug(decode(1280, 1296, 820), decode(1296, 1308, 6083));
                    this.progressHolder.setTotalBytes(0L);
                    this.progressHolder.setRetryCount(0);
                }
                this.progressHolder.setState(106);
                this.progressHolder.setError(new DownloadException(20008, decode(1308, 1326, 7102)));
                this.dispatcher.dispatch(this.config, this.progressHolder);
            }
            notifyListener(false);
        } else if (!this.config.silent) {
        } else {
            // Example with a step of 204,800: reports of 100,000 and then 250,000 leave 250,000
            // pending, which is more than the step, so 250,000 is published and the pending count
            // restarts at 0.
            this.pendingBytes += bytes - this.lastBytes;
            if (this.pendingBytes > this.progressStep) {
                updateProgress(bytes);
                this.pendingBytes = 0L;
            }
            this.lastBytes = bytes;
        }
    }

    /**
     * Cancels whichever progress thread exists. Either reference may be null, depending on the
     * mode that ran or whether any mode started at all.
     */
    private void stopWorkers() {
        LogManager.debug(decode(898, 914, 7265), decode(914, 931, 903));
        ProgressWriter progressWriter = this.segmentThread;
        if (progressWriter != null) {
            progressWriter.cancel();
        } else {
            LogManager.debug(decode(931, 947, 8608), decode(947, 977, 5894));
        }
        ProgressReporter progressReporter = this.singleThread;
        if (progressReporter != null) {
            progressReporter.cancel();
        }
    }

    /**
     * Marks the task finished unless it was paused or cancelled. The listener's onRemoved is
     * called before the holder is published.
     */
    private void finishDownload() {
        LogManager.debug(decode(554, 570, 4076), decode(570, 590, 4059));
        if (this.state == 104 || this.state == 103) {
            return;
        }
        notifyFinished();
        if (this.progressHolder != null) {
            // State 105 is set only when a holder exists. setRetryCount(100) gives the 100% value,
            // matching the percentage that updateProgress stores there.
            this.state = 105;
            this.progressHolder.setState(105);
            this.progressHolder.setTotalBytes(this.totalLength);
            this.progressHolder.setRetryCount(100);
            this.dispatcher.dispatch(this.config, this.progressHolder);
        }
    }

    /**
     * Segment-level error path. Workers and running tasks are stopped before the state check, so
     * they are halted even when the error arrives after a pause, cancel or earlier failure.
     */
    @Override
    public final void onError2(DownloadException e) {
        LogManager.debug(decode(2057, 2073, 2767), decode(2073, 2091, 2929));
        stopWorkers();
        for (SegmentTask task : this.tasks) {
            if (task != null && task.isRunning()) {
                task.pause();
            }
        }
        // Returning when the state is already 106 means only the first error of a run is recorded
        // and reported.
        if (this.state == 104 || this.state == 103 || this.state == 106) {
            return;
        }
        // Whatever the cause, the error is recorded through failTask and the listener is told
        // true.
        if (!(e.getCause() instanceof SocketException) && !(e.getCause() instanceof SSLException)) {
            failTask(e);
            notifyListener(true);
            return;
        }
        failTask(e);
        notifyListener(true);
    }

    /**
     * Makes sure cacheFile holds the complete download. An existing file that passes verifyFile
     * against the URL and length is accepted. Otherwise the file is deleted and rebuilt with
     * mergeCache from cacheDir. On success the directories are left for the caller to remove.
     */
    private boolean resumeFromCache() {
        try {
            try {
                if (FileUtils.exists(this.cacheFile)) {
                    LogManager.debug(decode(629, 645, 3892), decode(645, 664, 3474));
                    if (RequestKeys.verifyFile(this.cacheFile, this.config.url, this.totalLength)) {
                        LogManager.debug(decode(664, 680, 9072), decode(680, 727, 7072));
                        return true;
                    }
                    LogManager.debug(decode(727, 743, 8186), decode(743, 786, 9663));
                    FileUtils.deleteFile(this.cacheFile);
                    if (RequestKeys.mergeCache(this.cacheFile, this.cacheDir, this.config.url, this.totalLength)) {
                        LogManager.debug(decode(786, 802, 5360), decode(802, 825, 9087));
                        return true;
                    }
                    // Once neither check nor merge worked, both directories are removed so the
                    // next attempt starts over.
                    FileUtils.deleteFile(this.cacheDir);
                    FileUtils.deleteFile(this.tempDir);
                    return false;
                } else if (RequestKeys.mergeCache(this.cacheFile, this.cacheDir, this.config.url, this.totalLength)) {
                    LogManager.debug(decode(590, 606, 2737), decode(606, 629, 7749));
                    return true;
                } else {
                    FileUtils.deleteFile(this.cacheDir);
                    FileUtils.deleteFile(this.tempDir);
                    return false;
                }
            } catch (Exception e) {
                // Any exception, and through the outer catch any other Throwable, makes the method
                // return false, which the caller treats as a failed merge.
                LogManager.error(decode(825, 841, 339), e.toString());
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Handles the worker's first response. It fixes the length and progress step, then stops on
     * too little storage, a stopped task, an unknown length or an already complete file. Otherwise
     * it starts the download, under a lock file when priority is 0. Each early exit calls
     * NetClient.clearCaches(fileSize).
     */
    @Override
    public final void onResult(long fileSize, long contentLength, boolean acceptsRange, NetResponse response) {
        LogManager.debug(decode(1326, 1342, 8155), decode(1342, 1368, 5576) + contentLength + decode(1368, 1383, 7756) + acceptsRange);
        this.totalLength = contentLength;
        // Any length under 10,485,760 matches one of the two tests, so 8 MiB gets a step of
        // 204,800 bytes and 20 MiB gets 1,048,576.
        this.progressStep = (this.totalLength < 5242880 || this.totalLength < 10485760) ? 204800L : 1048576L;
        ((TaskInfo) this.config.listener).setPaused(acceptsRange);
        LogManager.debug(decode(1383, 1399, 6737), decode(1399, 1433, 779) + this.progressStep);
        long internalStorageAvailable = StorageInfo.getInternalAvailable();
        long externalStorageAvailable = StorageInfo.getExternalAvailable();
        LogManager.debug(decode(1433, 1449, 1080), decode(1449, 1465, 5666) + internalStorageAvailable + decode(1465, 1490, 9832) + externalStorageAvailable);
        // Priority 0 checks free internal storage and any other priority checks external storage.
        // The comparison is made against the full length, not the bytes still missing.
        boolean isStorageSufficient = this.config.priority == 0 ? StorageInfo.getInternalAvailable() >= this.totalLength : StorageInfo.getExternalAvailable() >= this.totalLength;
        if (!isStorageSufficient) {
            notifyListener(false);
            failTask(new DownloadException(30002, decode(1490, 1510, 9414)));
            NetClient.clearCaches(fileSize);
            return;
        }
        TaskInfo taskInfo = this.progressHolder;
        if (taskInfo != null) {
            // setDownloadedBytes receives the expected total length, which start() later compares
            // with getTotalBytes.
            taskInfo.setDownloadedBytes(this.totalLength);
        }
        // No worker means start() never ran, so the response is dropped.
        if (this.worker == null) {
            NetClient.clearCaches(fileSize);
            return;
        }
        if (this.state == 103 || this.state == 104) {
            NetClient.clearCaches(fileSize);
            return;
        }
        // A non-positive length cannot be split or tracked, so the task fails with error 20005.
        if (contentLength <= 0) {
            notifyListener(false);
            failTask(new DownloadException(20005, decode(1510, 1527, 4117)));
            NetClient.clearCaches(fileSize);
            return;
        }
        // When the target already holds the whole content, the task finishes without downloading.
        if (RequestKeys.isFileComplete(this.context, this.config, contentLength)) {
            LogManager.debug(decode(1527, 1543, 1814), decode(1543, 1597, 6158) + RequestKeys.getTargetPath(this.config));
            finishDownload();
            NetClient.clearCaches(fileSize);
            return;
        }
        LogManager.debug(decode(1597, 1613, 4310), decode(1613, 1662, 3150) + RequestKeys.getTargetPath(this.config));
        boolean isSilent = this.config.priority == 0;
        LogManager.debug(decode(1662, 1675, 9056), decode(1675, 1695, 2455) + isSilent);
        if (isSilent) {
            // The lock file path is the target path plus a suffix. It is created first so
            // FileLocker has a file to lock.
            String lockFile = this.config.filePath + decode(1695, 1698, 2481);
            if (!StringUtils.isEmpty(lockFile)) {
                RequestKeys.createFile(new File(lockFile));
            }
            Lockable file = new FileLocker(lockFile);
            try {
                if (file.tryLock()) {
                    // Completion is checked again after the lock is taken, because another holder
                    // of the lock may have finished the file meanwhile.
                    if (RequestKeys.isFileComplete(this.context, this.config, contentLength)) {
                        LogManager.debug(decode(1698, 1714, 2996), decode(1714, 1768, 6928) + RequestKeys.getTargetPath(this.config));
                        finishDownload();
                        NetClient.clearCaches(fileSize);
                        return;
                    }
                    startByMode(fileSize, acceptsRange, contentLength, response);
                    return;
                }
                // Failing to get the lock fails the task with error 40002 and reports false to the
                // listener.
                notifyListener(false);
                failTask(new DownloadException(40002, decode(1768, 1781, 7321)));
                NetClient.clearCaches(fileSize);
                return;
            } catch (Exception e) {
                LogManager.warn(decode(1781, 1797, 35), "", e);
                failTask(new DownloadException(40002, decode(1797, 1810, 8935), e));
                NetClient.clearCaches(fileSize);
                return;
            } finally {
                file.unlock();
                FileUtils.deleteFilePath(lockFile);
            }
        }
        startByMode(fileSize, acceptsRange, contentLength, response);
    }

    /**
     * Uses a single stream when the server rejects ranges or the content is under 1 MiB. For
     * example, 500,000 bytes goes single even when ranges are accepted. Otherwise it uses segments
     * sized from contentLength.
     */
    private void startByMode(long fileSize, boolean acceptsRange, long contentLength, NetResponse response) {
        LogManager.debug(decode(46, 62, 5148), decode(62, 84, 9083) + fileSize + decode(84, 99, 7954) + acceptsRange + decode(99, 112, 1557) + contentLength);
        if (!acceptsRange || contentLength < 1048576) {
            this.supportsRange = false;
            startSingle(fileSize, response);
            return;
        }
        NetClient.clearCaches(fileSize);
        startSegments(contentLength, response);
    }

    /**
     * Worker-level error path. Errors are ignored before start() and after pause or cancel. The
     * code decides which listener flag is sent and whether the code and detail are rewritten.
     */
    @Override
    public final void onError(DownloadException e) {
        LogManager.debug(decode(1810, 1826, 549), decode(1826, 1847, 7595) + e.getCode() + decode(1847, 1855, 1438) + e.getDetail());
        if (this.worker == null) {
            return;
        }
        if (this.state != 104 && this.state != 103) {
            if (this.state != 106) {
                // 20007 is reported with false, and 20001 with true, each keeping its original
                // code and detail.
                if (e.getCode() == 20007) {
                    failTask(e);
                    notifyListener(false);
                    return;
                } else if (e.getCode() == 20001) {
                    failTask(e);
                    notifyListener(true);
                    return;
                } else if (e.getCode() == 20003 || (e.getCause() instanceof SocketException) || (e.getCause() instanceof SSLException)) {
                    e.resetCode();
                    e.setDetail(decode(1868, 1881, 2875));
                    failTask(e);
                    notifyListener(true);
                    return;
                } else {
                    e.resetCode();
                    e.setDetail(decode(1855, 1868, 3677));
                    failTask(e);
                    notifyListener(true);
                }
            }
            // Reached only by the last error branch or when the task had already failed. The other
            // branches return without clearing tasks.
            clearTasks();
        }
    }

    private void deleteTempFile() {
        LogManager.debug(decode(841, 857, 3869), decode(857, 872, 4058));
        FileUtils.deleteFile(this.tempDir);
    }

    /**
     * Records an error unless the task was paused or cancelled. It sets 106 even when the state is
     * already 106, so a repeated call dispatches again.
     */
    private void failTask(DownloadException e) {
        LogManager.debug(decode(492, 508, 3746), decode(508, 526, 2781));
        if (this.state == 104 || this.state == 103) {
            return;
        }
        this.state = 106;
        TaskInfo taskInfo = this.progressHolder;
        if (taskInfo != null) {
            // Without range support the holder's byte count and percentage are zeroed, so a later
            // attempt shows no carried-over progress.
            if (!this.supportsRange) {
                LogManager.debug(decode(526, 542, 5801), decode(542, 554, 5831));
                this.progressHolder.setTotalBytes(0L);
                this.progressHolder.setRetryCount(0);
            }
            this.progressHolder.setState(106);
            this.progressHolder.setError(e);
            this.dispatcher.dispatch(this.config, this.progressHolder);
        }
    }

    /**
     * Publishes a byte count as running progress. The percentage goes into setRetryCount.
     */
    private void updateProgress(long bytes) {
        LogManager.debug(decode(112, 128, 2625), decode(128, 161, 810) + bytes);
        // Counts above totalLength are rejected, so with a length of 0 only 0 passes, and the
        // division below is skipped.
        if (this.state == 103 || this.state == 104 || bytes < 0 || bytes > this.totalLength) {
            return;
        }
        LogManager.debug(decode(161, 177, 2010), decode(177, 205, 901));
        this.state = 102;
        TaskInfo taskInfo = this.progressHolder;
        if (taskInfo != null) {
            taskInfo.setTotalBytes(bytes);
            long j = this.totalLength;
            if (j != 0) {
                // Integer math truncates: 524,288 of 2,097,152 gives 25, and 1 byte of 300 gives
                // 0.
                this.progressHolder.setRetryCount((int) ((100 * bytes) / j));
            }
            this.progressHolder.setState(102);
            this.dispatcher.dispatch(this.config, this.progressHolder);
        }
    }

    /**
     * Fails at once without a network (type -1, error 20001), or on type 0 unless forceRestart is
     * set (error 20002). Otherwise it marks the task running and launches the worker on the
     * default executor.
     */
    @Override
    public final void start() {
        LogManager.debug(decode(1881, 1897, 7834), decode(1897, 1904, 104));
        boolean canStart = true;
        LogManager.debug(decode(1904, 1920, 4071), decode(1920, 1938, 7241));
        int activeNetworkType = NetworkMonitor.getInstance().getActiveNetworkType();
        if (activeNetworkType == -1) {
            LogManager.debug(decode(1938, 1954, 9550), decode(1954, 1959, 1723));
            DownloadException e = new DownloadException(20001, decode(1959, 1972, 404));
            failTask(e);
            notifyListener(true);
            canStart = false;
        } else if (activeNetworkType == 0 && !this.config.forceRestart) {
            LogManager.debug(decode(1972, 1988, 8998), decode(1988, 2007, 3711));
            DownloadException e2 = new DownloadException(20002, decode(2007, 2033, 9680));
            failTask(e2);
            notifyListener(true);
            canStart = false;
        }
        if (!canStart) {
            return;
        }
        if (this.progressHolder != null) {
            this.state = 102;
            LogManager.debug(decode(2033, 2049, 9360), decode(2049, 2057, 5413) + this.state);
            TaskInfo taskInfo = this.progressHolder;
            if (taskInfo != null) {
                taskInfo.setState(102);
                // The holder is dispatched here only when its byte count is between 0 and the
                // stored expected length.
                if (this.progressHolder.getTotalBytes() <= this.progressHolder.getDownloadedBytes() && this.progressHolder.getTotalBytes() >= 0 && this.progressHolder.getDownloadedBytes() >= 0) {
                    this.dispatcher.dispatch(this.config, this.progressHolder);
                }
            }
        }
        // A new worker is created on each call. Callbacks from it reach onResult and onError.
        this.worker = new com.ixtavio.cmn.func.download.worker.DownloadTask(this.context, this.config, this);
        AsyncExecutor.executeDefault(this.worker);
    }

    /**
     * Stops the download but keeps downloaded data on disk, unlike cancel.
     */
    @Override
    public final void pause() {
        LogManager.error(decode(2091, 2107, 8849), decode(2107, 2141, 3767) + System.currentTimeMillis());
        // The state is set first so any callback arriving during teardown sees 103 and returns.
        this.state = 103;
        if (this.worker != null) {
            this.worker.cancel();
        }
        for (SegmentTask task : this.tasks) {
            task.pause();
        }
        stopWorkers();
        clearTasks();
    }

    /**
     * Stops the download and deletes both the temp and the cache directories, so nothing remains
     * to resume.
     */
    @Override
    public final void cancel() {
        LogManager.debug(decode(2141, 2157, 8172), decode(2157, 2163, 7908));
        // Setting 104 before tearing down makes later callbacks return early instead of recording
        // errors or finishing.
        this.state = 104;
        if (this.worker != null) {
            this.worker.pause();
        }
        for (SegmentTask task : this.tasks) {
            task.cancel();
        }
        stopWorkers();
        deleteTempFile();
        deleteCacheDir();
        clearTasks();
    }

    private void deleteCacheDir() {
        LogManager.debug(decode(872, 888, 2771), decode(888, 898, 6376));
        FileUtils.deleteFile(this.cacheDir);
    }

    /**
     * Passes the flag straight through: network and error paths pass true, while storage, lock,
     * merge and timeout failures pass false.
     */
    private void notifyListener(boolean permanent) {
        if (this.listener != null) {
            this.listener.onResult(this.config, permanent);
        }
    }

    /**
     * Called only from finishDownload, so onRemoved signals a completed download.
     */
    private void notifyFinished() {
        if (this.listener != null) {
            this.listener.onRemoved(this.config);
        }
    }

    /**
     * Empties the task list without stopping the tasks. Callers stop them first where needed.
     */
    private void clearTasks() {
        if (this.tasks != null) {
            this.tasks.clear();
        }
    }

    @Override
    public final DownloadRequest getConfig() {
        return this.config;
    }
}
