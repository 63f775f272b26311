/*
 * Runs one download task on a worker thread. run() reloads the stored record, checks the save
 * directory and duplicate records, opens a connection, validates the response and preallocates the
 * file. It then hands a single range to an engine object, or splits the file into chunks run by
 * segment runnables. The engine and the segments call back into this object to report progress and
 * errors, ask whether to retry, and take over unfinished chunk work. The volatile state field is
 * shared by all of them: pause a() and cancel b() set it, and checkStopped() makes run() stop at
 * its next check. finishRun() reports the final state and can set pendingRetry so that run() makes
 * another pass; f() should be called before run() so the start delay can be recorded.
 */
package com.ss.android.socialbase.downloader.l;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.base.j;
import com.ss.android.socialbase.downloader.aidl.l;
import com.ss.android.socialbase.downloader.aidl.m;
import com.ss.android.socialbase.downloader.aidl.o;
import com.ss.android.socialbase.downloader.aidl.z;
import com.ss.android.socialbase.downloader.downloader.i;
import com.ss.android.socialbase.downloader.downloader.t;
import com.ss.android.socialbase.downloader.e.g;
import com.ss.android.socialbase.downloader.e.h;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.q;
import com.ss.android.socialbase.downloader.impls.r;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

/**
 * Fields below are written by the run thread and by the pause, cancel and segment callbacks. That
 * is why state, engine, lastError, retryLimit and cleanupDone are volatile and isRunning and
 * retryCount are atomic.
 */
public class c implements e, Runnable {
    // Encoded string table, read through decode()
    private static short[] ENCODED = {9830, 9796, 9796, 9794, 9815, 9811, 9738, 9845, 9798, 9801, 9792, 9794, 9812, 1600,
            1644, 1645, 1655, 1638, 1645, 1655, 1582, 1623, 1658, 1651, 1638, 4951, 4966, 4979, 4981, 6105, 6120, 6109,
            6107, 6044, 6099, 6106, 6044, 6095, 6105, 6094, 6090, 6105, 6094, 6044, 6106, 6101, 6096, 6105, 6044, 6111,
            6100, 6109, 6098, 6107, 6105, 6104, 3513, 3502, 3512, 3515, 3492, 3493, 3512, 3502, 3563, 3496, 3492, 3503,
            3502, 3563, 3502, 3513, 3513, 3492, 3513, 3563, 3569, 3563, 3583, 3579, 3576, 4539, 4524, 4538, 4537, 4518,
            4519, 4538, 4524, 4585, 4522, 4518, 4525, 4524, 4585, 4524, 4539, 4539, 4518, 4539, 4585, 4595, 4585, 4114,
            4110, 4110, 4106, 4186, 4114, 4127, 4123, 4126, 4186, 4104, 4127, 4107, 4111, 4127, 4105, 4110, 4186, 4116,
            4117, 4110, 4186, 4105, 4111, 4106, 4106, 4117, 4104, 4110, 5863, 5885, 5852, 5867, 5885, 5886, 5857, 5856,
            5885, 5867, 5832, 5884, 5857, 5859, 5836, 5867, 5865, 5863, 5856, 5806, 5868, 5883, 5882, 5806, 5864, 5863,
            5884, 5885, 5882, 5825, 5864, 5864, 5885, 5867, 5882, 5806, 5808, 5806, 5822, 5153, 5133, 5132, 5142, 5127,
            5132, 5142, 5199, 5168, 5123, 5132, 5125, 5127, 3286, 3295, 3266, 3283, 3285, 3311, 3283, 3288, 3285, 3283,
            3291, 3311, 3286, 3289, 3292, 3285, 3311, 3292, 3285, 3294, 3287, 3268, 3288, 2586, 2567, 2575, 2586, 2588,
            2571, 2617, 2582, 2579, 2586, 2611, 2586, 2577, 2584, 2571, 2583, 2655, 2626, 2655, 6010, 6006, 6010, 5934,
            5941, 5934, 5947, 5942, 5910, 5951, 5940, 5949, 5934, 5938, 6010, 5991, 6010, 5352, 5313, 5326, 5316, 5324,
            5317, 5350, 5321, 5330, 5331, 5332, 5347, 5327, 5326, 5326, 5317, 5315, 5332, 5321, 5327, 5326, 3163, 3152,
            3137, 3178, 3161, 3164, 3159, 3178, 3142, 3137, 3143, 3156, 3137, 3152, 3154, 3148, 6652, 6654, 6655, 6648,
            6629, 6654, 6627, 6606, 6645, 6654, 6630, 6655, 6653, 6654, 6640, 6645, 6606, 6642, 6654, 6655, 6655, 6644,
            6642, 6629, 5015, 5003, 5003, 5007, 5087, 5020, 5008, 5019, 5018, 5087, 5067, 5070, 5065, 3110, 3130, 3130,
            3134, 3182, 3117, 3105, 3114, 3115, 3182, 3194, 3199, 3196, 3570, 3523, 3540, 3536, 3525, 3540, 3575, 3544,
            3523, 3522, 3525, 3570, 3550, 3551, 3551, 3540, 3538, 3525, 3544, 3550, 3551, 6869, 6878, 6854, 6879, 6877,
            6878, 6864, 6869, 6801, 6866, 6864, 6879, 6806, 6853, 6801, 6866, 6878, 6879, 6853, 6872, 6879, 6852, 6868,
            6813, 6801, 6871, 6872, 6851, 6850, 6853, 6898, 6878, 6879, 6879, 6868, 6866, 6853, 6872, 6878, 6879, 6801,
            6872, 6850, 6801, 6879, 6852, 6877, 6877, 5798, 5809, 5792, 5798, 5805, 5876, 5810, 5819, 5798, 5876, 5809,
            5804, 5815, 5809, 5796, 5792, 5821, 5819, 5818, 5880, 5876, 5814, 5793, 5792, 5876, 5815, 5793, 5798, 5798,
            5809, 5818, 5792, 5876, 5798, 5809, 5792, 5798, 5805, 5876, 5792, 5821, 5817, 5809, 5876, 5870, 5876, 5873,
            5799, 5876, 5880, 5876, 5798, 5809, 5792, 5798, 5805, 5876, 5760, 5821, 5817, 5809, 5876, 5873, 5799, 5876,
            5813, 5816, 5816, 5876, 5793, 5799, 5809, 5808, 5880, 5876, 5816, 5813, 5799, 5792, 5876, 5809, 5798, 5798,
            5819, 5798, 5876, 5821, 5799, 5876, 5873, 5799, 1548, 1563, 1546, 1548, 1543, 1630, 1560, 1553, 1548, 1630,
            1563, 1542, 1565, 1563, 1550, 1546, 1559, 1553, 1552, 1618, 1630, 1564, 1547, 1546, 1630, 1548, 1563, 1546,
            1567, 1559, 1552, 1630, 1548, 1563, 1546, 1548, 1543, 1630, 1546, 1559, 1555, 1563, 1630, 1559, 1549, 1630,
            1552, 1547, 1554, 1554, 1618, 1630, 1554, 1567, 1549, 1546, 1630, 1563, 1548, 1548, 1553, 1548, 1630, 1559,
            1549, 1630, 1604, 4307, 4300, 4308, 4297, 4249, 4301, 4310, 4249, 4299, 4316, 4298, 4301, 4312, 4299, 4301,
            2455, 2432, 2440, 2442, 2451, 2432, 2465, 2442, 2450, 2443, 2441, 2442, 2436, 2433, 2487, 2448, 2443, 2443,
            2436, 2439, 2441, 2432, 7832, 7827, 7848, 7837, 7823, 7831, 7855, 7816, 7837, 7816, 7817, 7823, 7860, 7837,
            7826, 7832, 7824, 7833, 7900, 7822, 7833, 7816, 7822, 7813, 7864, 7833, 7824, 7837, 7813, 3780, 3784, 3786,
            3721, 3796, 3796, 3721, 3782, 3785, 3779, 3797, 3784, 3790, 3779, 3721, 3779, 3784, 3792, 3785, 3787, 3784,
            3782, 3779, 3778, 3797, 3721, 3782, 3780, 3795, 3790, 3784, 3785, 3721, 3811, 3816, 3824, 3817, 3819, 3816,
            3814, 3811, 3832, 3824, 3814, 3820, 3810, 3826, 3831, 5766, 5787, 5783, 5777, 5762, 5820, 5767, 5772, 5780,
            5773, 5775, 5772, 5762, 5767, 5820, 5770, 5767, 6662, 6666, 6664, 6731, 6678, 6678, 6731, 6660, 6667, 6657,
            6679, 6666, 6668, 6657, 6731, 6657, 6666, 6674, 6667, 6665, 6666, 6660, 6657, 6656, 6679, 6731, 6660, 6662,
            6673, 6668, 6666, 6667, 6731, 6689, 6698, 6706, 6699, 6697, 6698, 6692, 6689, 6714, 6706, 6692, 6702, 6688,
            6704, 6709, 5092, 5113, 5109, 5107, 5088, 5086, 5093, 5102, 5110, 5103, 5101, 5102, 5088, 5093, 5086, 5096,
            5093, 14, 5, 62, 11, 25, 1, 57, 30, 11, 30, 31, 25, 34, 11, 4, 14, 6, 15, 74, 5, 4, 41, 5, 7, 26, 6, 15, 30,
            15, 3755, 3772, 3757, 3755, 3744, 3833, 3757, 3768, 3754, 3762, 3833, 3771, 3772, 3770, 3768, 3756, 3754,
            3772, 3833, 3760, 3773, 3833, 3774, 3772, 3767, 3772, 3755, 3768, 3757, 3766, 3755, 3833, 3770, 3761, 3768,
            3767, 3774, 3772, 3773, 7284, 7291, 7290, 7265, 7293, 7280, 7271, 7221, 7270, 7284, 7288, 7280, 7221, 7265,
            7284, 7270, 7294, 7221, 7292, 7270, 7221, 7281, 7290, 7266, 7291, 7289, 7290, 7284, 7281, 7292, 7291, 7282,
            3601, 3614, 3611, 3602, 3671, 3615, 3606, 3588, 3671, 3603, 3608, 3584, 3609, 3611, 3608, 3606, 3603, 3602,
            3603, 8984, 8986, 8981, 8984, 8990, 8983, 9018, 8983, 8983, 9016, 8979, 8974, 8981, 8976, 9001, 8974, 8981,
            8981, 8986, 8985, 8983, 8990, 9025, 9051, 9808, 9809, 9836, 9814, 9809, 9816, 9811, 9818, 9852, 9815, 9802,
            9809, 9812, 9837, 9818, 9803, 9805, 9798, 9759, 9800, 9814, 9803, 9815, 9759, 9819, 9818, 9811, 9822, 9798,
            9759, 9803, 9814, 9810, 9818, 9759, 9066, 9067, 9046, 9068, 9067, 9058, 9065, 9056, 9030, 9069, 9072, 9067,
            9070, 9047, 9056, 9073, 9079, 9084, 9023, 2864, 2855, 2871, 2865, 2855, 2817, 2858, 2871, 2860, 2857, 2914,
            2864, 2855, 2870, 2851, 2859, 2860, 2830, 2855, 2860, 2936, 1593, 1658, 1649, 1644, 1655, 1650, 1616, 1655,
            1661, 1660, 1633, 1571, 9975, 9980, 9969, 9975, 9983, 9908, 9975, 9973, 9978, 9908, 9975, 9980, 9969, 9975,
            9983, 9921, 9978, 9943, 9979, 9977, 9956, 9976, 9969, 9952, 9969, 9968, 9943, 9980, 9953, 9978, 9983, 9908,
            9913, 9913, 9908, 9975, 9980, 9953, 9978, 9983, 9949, 9978, 9968, 9969, 9964, 9902, 1363, 1296, 1286, 1281,
            1281, 1302, 1309, 1287, 1340, 1301, 1301, 1280, 1302, 1287, 1353, 7805, 7805, 7726, 7721, 7740, 7727, 7721,
            7698, 7739, 7739, 7726, 7736, 7721, 7783, 3801, 3738, 3734, 3735, 3725, 3740, 3735, 3725, 3765, 3740, 3735,
            3779, 7209, 7218, 7199, 7219, 7217, 7212, 7216, 7225, 7208, 7225, 7292, 7231, 7220, 7209, 7218, 7223, 7292,
            2578, 2641, 2631, 2624, 2685, 2644, 2644, 2625, 2647, 2630, 2568, 9572, 9526, 9505, 9521, 9527, 9505, 9479,
            9516, 9521, 9514, 9519, 9572, 9511, 9516, 9521, 9514, 9519, 9485, 9514, 9504, 9505, 9532, 9598, 9826, 9764,
            9773, 9776, 9826, 9777, 9783, 9760, 9729, 9770, 9783, 9772, 9769, 9848, 4162, 4163, 4204, 4161, 4161, 4206,
            4165, 4184, 4163, 4166, 4223, 4168, 4185, 4191, 4180, 4218, 4164, 4185, 4165, 4223, 4168, 4190, 4168, 4185,
            4605, 4598, 4603, 4605, 4597, 4557, 4590, 4607, 4605, 4603, 4561, 4584, 4603, 4588, 4600, 4594, 4593, 4585,
            4567, 4592, 4558, 4588, 4593, 4601, 4588, 4603, 4589, 4589, 4516, 4542, 4607, 4584, 4607, 4599, 4594, 4607,
            4604, 4594, 4603, 4542, 4515, 4542, 8892, 8883, 1598, 1597, 1580, 1582, 1576, 1554, 1579, 1572, 1569, 1569,
            1554, 1568, 1572, 1571, 1554, 1574, 1576, 1576, 1597, 1554, 1568, 1583, 210, 217, 212, 210, 218, 226, 193,
            208, 210, 212, 254, 199, 212, 195, 215, 221, 222, 198, 248, 223, 225, 195, 222, 214, 195, 212, 194, 194,
            139, 145, 220, 216, 223, 250, 212, 212, 193, 145, 145, 140, 145, 225, 238, 128, 140, 207, 205, 194, 232,
            195, 219, 194, 192, 195, 205, 200, 140, 145, 140, 4204, 4195, 841, 840, 851, 888, 835, 834, 843, 834, 851,
            834, 888, 848, 847, 834, 841, 888, 836, 843, 834, 838, 841, 888, 852, 855, 838, 836, 834, 3528, 3529, 3554,
            3541, 3541, 3528, 3541, 3485, -17728, -17668, -17679, -17740, -17680, -17669, -17693, -17670, -17672,
            -17669, -17675, -17680, -17740, -17728, -17675, -17689, -17665, -17740, -17673, -17675, -17670, -17741,
            -17696, -17740, -17689, -17696, -17675, -17690, -17696, -17736, -17740, -17674, -17679, -17673, -17675,
            -17695, -17689, -17679, -17740, -17667, -17696, -17689, -17740, -17689, -17696, -17675, -17696, -17695,
            -17689, -17740, -17667, -17689, -17740, -17670, -17669, -17696, -17740, -17692, -17690, -17679, -17692,
            -17675, -17690, -17679, -17746, -19997, -19978, -19996, -19972, -20041, -19996, -19997, -19978, -19997,
            -19998, -19996, -20041, -19970, -19996, -20041, -19970, -19975, -19999, -19978, -19973, -19970, -19981,
            -22314, -22307, -22320, -22314, -22306, -22303, -22316, -22330, -22306, -22282, -22316, -22314, -22307,
            -22320, -26025, -26024, -26039, -26002, -26025, -26024, -26019, -26028, -26002, -26028, -26039, -26024,
            -26046, -26043, -26002, -26044, -26047, -26027, -26032, -26043, -26028, -26002, -26027, -26018, -26042,
            -26017, -26019, -26018, -26032, -26027, -26002, -26024, -26017, -26025, -26018, -21955, -21966, -21981,
            -22012, -21955, -21966, -21961, -21954, -22012, -21954, -21981, -21966, -21976, -21969, -22012, -21970,
            -21973, -21953, -21958, -21969, -21954, -22012, -21953, -21964, -21972, -21963, -21961, -21964, -21958,
            -21953, -22012, -21966, -21963, -21955, -21964, -17037, -17028, -17031, -17040, -17099, -17040, -17043,
            -17028, -17050, -17055, -17099, -24714, -24711, -24728, -24753, -24715, -24706, -24716, -24753, -24714,
            -24705, -24734, -24753, -24714, -24711, -24708, -24715, -24753, -24715, -24728, -24711, -24733, -24732,
            -24753, -24715, -24734, -24734, -24705, -24734, -16507, -16498, -16490, -16497, -16499, -16498, -16512,
            -16507, -16447, -16494, -16512, -16489, -16508, -16463, -16512, -16491, -16503, -16447, -16507, -16504,
            -16493, -16508, -16510, -16491, -16498, -16493, -16488, -16447, -16510, -16512, -16497, -16447, -16497,
            -16498, -16491, -16447, -16510, -16493, -16508, -16512, -16491, -16508, -16507, -18713, -18712, -18718,
            -18700, -18711, -18705, -18718, -18776, -18698, -18717, -18700, -18709, -18705, -18699, -18699, -18705,
            -18711, -18712, -18776, -18745, -18747, -18747, -18749, -18731, -18731, -18727, -18744, -18749, -18734,
            -18735, -18743, -18732, -18739, -18727, -18731, -18734, -18745, -18734, -18749, -23967, -23958, -23950,
            -23957, -23959, -23958, -23964, -23967, -24027, -23951, -23964, -23946, -23954, -24027, -23957, -23968,
            -23968, -23967, -24027, -23947, -23968, -23945, -23960, -23956, -23946, -23946, -23956, -23958, -23957,
            -24001, -24032, -23946, -21918, -21907, -21913, -21903, -21908, -21910, -21913, -21971, -21901, -21914,
            -21903, -21906, -21910, -21904, -21904, -21910, -21908, -21907, -21971, -21950, -21952, -21952, -21946,
            -21936, -21936, -21924, -21939, -21946, -21929, -21932, -21940, -21935, -21944, -21924, -21936, -21929,
            -21950, -21929, -21946, -26064, -26053, -26070, -26111, -26062, -26057, -26052, -26111, -26067, -26070,
            -26068, -26049, -26070, -26053, -26055, -26073, -22661, -22663, -22664, -22657, -22686, -22663, -22684,
            -22711, -22670, -22663, -22687, -22664, -22662, -22663, -22665, -22670, -22711, -22667, -22663, -22664,
            -22664, -22669, -22667, -22686, -21069, -21072, -21087, -21085, -21083, -21089, -21082, -21079, -21076,
            -21076, -21089, -21072, -21087, -21070, -21068, -21089, -21084, -21073, -21065, -21074, -21076, -21073,
            -21087, -21084, -19134, -19127, -19132, -19134, -19126, -19086, -19119, -19136, -19134, -19132, -19090,
            -19113, -19132, -19117, -19129, -19123, -19122, -19114, -19173, -19199, -19134, -19122, -19121, -19115,
            -19132, -19121, -19115, -19091, -19132, -19121, -19130, -19115, -19127, -19199, -19172, -19199, -22550,
            -22555, -22645, -22649, -22589, -22584, -22576, -22583, -22581, -22584, -22586, -22589, -22590, -22589,
            -22649, -22630, -22649, -17176, -17177, -17271, -17275, -17193, -17216, -17196, -17200, -17204, -17193,
            -17216, -17215, -17275, -17256, -17275, -21543, -21546, -21576, -21580, -21515, -21534, -21515, -21507,
            -21512, -21515, -21514, -21512, -21519, -21580, -21591, -21580, -18846, -18835, -25703, -25702, -25717,
            -25719, -25713, -25675, -25716, -25725, -25722, -25722, -25675, -25721, -25725, -25724, -25675, -25727,
            -25713, -25713, -25702, -25675, -25721, -25720, -23720, -23725, -23714, -23720, -23728, -23704, -23733,
            -23718, -23720, -23714, -23692, -23731, -23714, -23735, -23715, -23721, -23724, -23732, -23807, -23781,
            -23722, -23726, -23723, -23696, -23714, -23714, -23733, -23781, -23802, -23781, -19932, -19925, -19899,
            -19895, -19958, -19960, -19961, -19923, -19962, -19938, -19961, -19963, -19962, -19960, -19955, -19895,
            -19884, -19895, -17116, -17109, -26210, -26219, -26227, -26220, -26218, -26219, -26213, -26210, -26203,
            -26227, -26222, -26209, -26220, -26203, -26231, -26230, -26213, -26215, -26209, -26203, -26220, -26209,
            -26211, -26213, -26226, -26221, -26228, -26209, -18524, -18509, -18524, -18516, -18519, -18524, -18521,
            -18519, -18528, -18538, -18507, -18524, -18522, -18528, -18459, -17156, -23514, -25691, -25675, -18596,
            -18613, -18596, -18604, -18607, -18596, -18593, -18607, -18600, -18578, -18611, -18596, -18594, -18600,
            -18659, -26563, -24586, -19921, -19905, -21814, -21823, -21812, -21814, -21822, -21766, -21799, -21816,
            -21814, -21812, -21786, -21793, -21812, -21797, -21809, -21819, -21818, -21794, -21869, -21879, -21798,
            -21812, -21795, -21787, -21812, -21817, -21810, -21795, -21823, -21864, -21879, -21812, -21879, -21868,
            -21879, -19327, -19315, -19264, -19240, -19234, -19239, -19202, -19256, -19239, -19231, -19256, -19261,
            -19254, -19239, -19259, -19315, -19312, -19315, -19524, -19529, -19526, -19524, -19532, -19572, -19537,
            -19522, -19524, -19526, -19568, -19543, -19526, -19539, -19527, -19533, -19536, -19544, -19483, -19457,
            -19540, -19526, -19541, -19565, -19526, -19535, -19528, -19541, -19529, -19475, -19457, -19526, -19545,
            -19457, -19486, -19457, -22467, -22479, -22404, -22428, -22430, -22427, -22462, -22412, -22427, -22435,
            -22412, -22401, -22410, -22427, -22407, -22479, -22484, -22479, -22320, -22277, -22294, -22295, -22287,
            -22292, -22283, -22321, -22293, -22273, -22286, -22281, -22294, -22297, -22338, -22281, -22291, -22338,
            -22364, -22338, -22341, -22291, -20385, -20396, -20407, -20398, -20393, -20452, -20385, -20397, -20407,
            -20398, -20408, -20452, -20474, -20452, -20455, -20401, -20452, -20390, -20397, -20402, -20452, -20455,
            -20401, -20452, -20385, -20397, -20398, -20408, -20391, -20398, -20408, -20368, -20391, -20398, -20474,
            -20455, -20401, -22875, -22866, -22861, -22872, -22867, -22907, -22871, -22861, -22872, -22862, -22810,
            -22865, -22859, -22810, -22794, -21248, -21237, -21229, -21238, -21240, -21237, -21243, -21248, -21180,
            -21225, -21243, -21230, -21247, -21196, -21243, -21232, -21236, -21180, -21235, -21225, -21180, -21238,
            -21237, -21232, -21180, -21243, -21180, -21248, -21235, -21226, -21247, -21241, -21232, -21237, -21226,
            -21219, -22843, -22834, -22826, -22833, -22835, -22834, -22848, -22843, -22911, -22833, -22848, -22836,
            -22844, -22911, -22846, -22848, -22833, -22911, -22833, -22834, -22827, -22911, -22845, -22844, -22911,
            -22844, -22836, -22831, -22827, -22824, -24913, -24924, -24900, -24923, -24921, -24924, -24918, -24913,
            -24853, -24904, -24918, -24899, -24914, -24933, -24918, -24897, -24925, -24853, -24920, -24918, -24923,
            -24853, -24923, -24924, -24897, -24853, -24919, -24914, -24853, -24914, -24922, -24901, -24897, -24910,
            -18995, -19002, -18978, -19001, -19003, -19002, -19000, -18995, -18976, -19001, -19001, -18996, -18981,
            -19053, -19063, -18979, -19007, -18981, -19002, -18978, -19000, -18997, -19003, -18996, -19063, -19052,
            -19063, -19063, -20781, -20776, -20800, -20775, -20773, -20776, -20778, -20781, -20738, -20775, -20775,
            -20782, -20795, -20851, -20841, -20795, -20782, -20797, -20795, -20786, -20841, -20797, -20769, -20795,
            -20776, -20800, -20778, -20779, -20773, -20782, -20841, -20783, -20776, -20795, -20841, -21633, -21656,
            -21639, -21633, -21644, -21715, -21653, -21662, -21633, -21715, -21671, -21659, -21633, -21662, -21638,
            -21652, -21649, -21663, -21656, -21727, -21715, -21649, -21640, -21639, -21715, -21633, -21656, -21639,
            -21633, -21644, -21715, -21671, -21660, -21664, -21656, -21715, -21720, -21634, -21715, -21652, -21663,
            -21663, -21715, -21640, -21634, -21656, -21655, -21727, -21715, -21663, -21652, -21634, -21639, -21715,
            -21656, -21633, -21633, -21662, -21633, -21715, -21660, -21634, -21715, -21720, -21634, -22499, -22518,
            -22501, -22499, -22506, -22449, -22519, -22528, -22499, -22449, -22469, -22521, -22499, -22528, -22504,
            -22514, -22515, -22525, -22518, -22461, -22449, -22515, -22502, -22501, -22449, -22499, -22518, -22501,
            -22514, -22522, -22527, -22449, -22499, -22518, -22501, -22499, -22506, -22449, -22501, -22522, -22526,
            -22518, -22449, -22522, -22500, -22449, -22495, -22470, -22493, -22493, -22461, -22449, -22525, -22514,
            -22500, -22501, -22449, -22518, -22499, -22499, -22528, -22499, -22449, -22522, -22500, -23405, -23400,
            -23424, -23399, -23397, -23400, -23402, -23405, -23362, -23399, -23399, -23406, -23419, -23347, -23337,
            -23403, -23402, -23420, -23406, -23374, -23409, -23404, -23406, -23417, -23421, -23394, -23400, -23399,
            -23337, -23350, -23337, -20023, -20001, -20008, -20008, -20017, -20028, -20002, -20086, -20024, -20013,
            -20002, -20017, -20007, -20086, -20029, -20007, -20086, -20028, -20027, -20002, -20086, -20017, -20005,
            -20001, -20021, -20026, -20007, -20086, -20002, -20027, -20086, -20002, -20027, -20002, -20021, -20026,
            -20086, -20024, -20013, -20002, -20017, -20007, -20090, -20086, -20024, -20013, -20002, -20017, -20007,
            -20086, -20029, -20028, -20004, -20021, -20026, -20029, -20018, -20086, -20008, -20017, -20002, -20008,
            -20013, -20086, -20007, -20002, -20021, -20002, -20001, -20007, -20086, -20029, -20007, -20086, -20080,
            -20086, -22963, -22949, -22948, -22932, -22953, -22950, -22965, -22947, -23026, -22969, -22947, -23026,
            -23010, -23038, -23026, -22964, -22953, -22950, -22965, -22947, -23026, -22969, -22976, -22952, -22961,
            -22974, -22969, -22966, -23026, -22948, -22965, -22950, -22948, -22953, -23026, -22947, -22950, -22961,
            -22950, -22949, -22947, -23026, -22969, -22947, -23026, -23020, -23026, -26427, -26370, -26395, -26384,
            -26371, -26413, -26392, -26395, -26380, -26398, -26447, -26376, -26398, -26447, -26463, -26435, -26447,
            -26381, -26392, -26395, -26380, -26398, -26447, -26376, -26369, -26393, -26384, -26371, -26376, -26379,
            -26447, -26397, -26380, -26395, -26397, -26392, -26447, -26398, -26395, -26384, -26395, -26396, -26398,
            -26447, -26376, -26398, -26447, -26453, -26447, 9199};
    /**
     * The log tag is built from the table once, when the class loads, and every log call in this
     * class shares it.
     */
    private static String TAG = decode(2649, 2650, 9100);

    /**
     * Set from the e.b exception thrown while the stored record is reloaded. run() compares it
     * with downloadInfo.h() or n() to choose j.e or j.h, and handleFinalState passes it to
     * dispatcher.a(String) for j.h.
     */
    private String errorMessage;
    /**
     * Downloaded byte count above which a(long) checks free space again; 0 turns the check off.
     * For example, am() at 10 MiB with 50 MiB usable gives a limit of 60 MiB.
     */
    private long bytesLimit;
    /**
     * Set by f(). run() stores the time between f() and the start of run() through
     * downloadInfo.c(); when it is 0 (f() was never called) nothing is stored.
     */
    private long startTimeMillis;
    /**
     * Stored by a(Future) and returned by g(); nothing else in this class reads it.
     */
    private Future future;
    /**
     * Retries left, created by resetRetryCount() as L() minus aC(), floored at 0. consumeRetry()
     * and the RetryThrowable handler in run() decrement it; it stays null when the constructor got
     * no task info.
     */
    private AtomicInteger retryCount;
    /**
     * Created by run() only when one thread is used. Pause and cancel forward to it when it is
     * set, and otherwise finish the run themselves.
     */
    private volatile com.ss.android.socialbase.downloader.downloader.e engine;
    /**
     * True when the thread count is 1. a(b) only removes segments when it is false, and a(e.a_2)
     * only deletes the file once when it is true.
     */
    private boolean singleSegment;
    /**
     * True when the resume offset computed from the stored record is positive, so the saved chunks
     * are reused. restartDownload() and resetChunks() clear it.
     */
    private boolean hasRangeSupport;
    /**
     * Result of m.d.a(code, header) in handleResponse(); multi-thread mode needs it to be true.
     */
    private boolean isResumable;
    private boolean isChunkedTransfer;
    /**
     * When true, the total size is -1, preallocation is skipped and only one thread is used.
     */
    private boolean isSizeUnknown;
    /**
     * The last error passed to a callback; handleFinalState reports it for states j.d and j.i.
     */
    private volatile com.ss.android.socialbase.downloader.e.a_2 lastError;
    /**
     * The main connection. createConnection() fills it, from the cache or a new request,
     * closeConnection() clears it, and startChunkRunnables() may hand it to the first chunk.
     */
    private com.ss.android.socialbase.downloader.i.f fileInfo;
    /**
     * The first connection, taken from the head pool or from the second request path.
     * closeHeadConnection() clears it after every attempt.
     */
    private com.ss.android.socialbase.downloader.i.d pendingInfo;
    /**
     * Makes the file cleanup in a(e.a_2) happen at most once per task.
     */
    private volatile boolean cleanupDone = false;
    /**
     * Segment runnables that were started. a(b) removes entries under this object's lock, so pause
     * and cancel loop over a clone instead of the live list.
     */
    private final ArrayList<b> segments = new ArrayList<>();
    private volatile int state = j.a;
    /**
     * How many more passes run() may make when finishRun() asks for one.
     */
    private volatile int retryLimit = 5;
    /**
     * Set by finishRun() when handleFinalState() returns false. It makes run() go round again and
     * skip the dispatcher.b() call on that next pass.
     */
    private boolean pendingRetry = false;
    /**
     * Set when handling the first connection's response fails. It is never cleared, so every later
     * attempt uses createConnection() and skips the second request path.
     */
    private boolean fallbackMode = false;
    private final com.ss.android.socialbase.downloader.g.d taskHolder;
    private com.ss.android.socialbase.downloader.g.c downloadInfo;
    private com.ss.android.socialbase.downloader.downloader.j speedStrategy;
    /**
     * Maps a connection count and network quality to a thread count; defaultStrategy is used when
     * it is null.
     */
    private i fallbackStrategy;
    private l headerRequest;
    /**
     * Consulted on the space errors that m.d.c reports; when it is null such errors fail at once.
     */
    private com.ss.android.socialbase.downloader.d.f resumeChecker;
    /**
     * Gives the retry delay from downloadInfo.O() and N() through getRetryDelay().
     */
    private t speedCalculator;
    /**
     * Per-task settings keyed by the download id, or the global settings when no task holder was
     * given.
     */
    private final com.ss.android.socialbase.downloader.k.a_2 settings;
    private final com.ss.android.socialbase.downloader.downloader.l segmentRepository;
    private final com.ss.android.socialbase.downloader.downloader.j defaultSpeedStrategy;
    private final i defaultStrategy;
    private final com.ss.android.socialbase.downloader.downloader.f dispatcher;
    /**
     * Used by handleFinalState to schedule a later retry; the j.f path in b(e.a_2, long) is only
     * taken when it is not null.
     */
    private AlarmManager alarmManager;
    /**
     * True from construction until finishRun() completes a run; d() reads it.
     */
    private final AtomicBoolean isRunning;

    /**
     * Finds chunk work for thread pid to take over, or returns null. For each stored chunk whose
     * d() is true it may first split the idle part into br() pieces and save them. It then takes
     * the first sub-chunk after index 0 whose r() is negative or whose i() and c() are both false,
     * reassigns it to pid and returns it.
     */
    @Override
    public final com.ss.android.socialbase.downloader.g.b a(int pid) {
        // Segment threads can call this at the same time. The lock makes sure two threads cannot
        // claim the same sub-chunk; it is the same lock a(b) takes.
        synchronized (this) {
            // With fewer than two threads there is nothing to take, so the method returns null.
            if (downloadInfo.br() >= 2) {
                List<com.ss.android.socialbase.downloader.g.b> chunksList = segmentRepository.c(downloadInfo.g());
                if (chunksList != null && !chunksList.isEmpty()) {
                    for (int idx = 0; idx < chunksList.size(); idx++) {
                        com.ss.android.socialbase.downloader.g.b chunk = chunksList.get(idx);
                        if (chunk != null && chunk.d()) {
                            com.ss.android.socialbase.downloader.g.b idleChunk = null;
                            long idleSize = chunk.c(true);
                            com.ss.android.socialbase.downloader.f.a_2.b(TAG,
                                    new StringBuilder(decode(950, 971, 2882)).append(idleSize)
                                            .append(decode(971, 983, 1561)).append(pid).toString());
                            boolean hadSplit = false;
                            // A split needs all three: f() false, an idle size above b.e.d, and
                            // p() true. The pieces are saved with segmentRepository.b so they
                            // survive a restart.
                            if (!chunk.f() && idleSize > com.ss.android.socialbase.downloader.b.e.d && downloadInfo.p()) {
                                //大片不独占的情况下，拆分之
                                List<com.ss.android.socialbase.downloader.g.b> splitChunks = chunk.a(
                                        downloadInfo.br(), downloadInfo.ap()
                                );
                                if (splitChunks != null) {
                                    for (com.ss.android.socialbase.downloader.g.b spChunk : splitChunks) {
                                        segmentRepository.b(spChunk);
                                    }
                                }
                                // hadSplit is set even when the split returns null; the sub-list
                                // below is only read if chunk.f() is true afterwards.
                                hadSplit = true;
                            } else if (chunk.f()) {
                                hadSplit = true;
                            }

                            if (hadSplit && chunk.f()) {
                                com.ss.android.socialbase.downloader.g.b stuckChunk = null;
                                //两个分片时，第一个为头，第二个开始表示被分走的尾部
                                for (int k = 1; k < chunk.g().size(); k++) {
                                    com.ss.android.socialbase.downloader.g.b candidate =
                                            (com.ss.android.socialbase.downloader.g.b) chunk.g().get(k);
                                    if (candidate != null) {
                                        com.ss.android.socialbase.downloader.f.a_2.b(TAG,
                                                new StringBuilder(decode(983, 1029, 9876)).append(candidate.r())
                                                        .append(decode(1029, 1044, 1395)).append(candidate.n())
                                                        .append(decode(1044, 1058, 7773)).append(candidate.l())
                                                        .append(decode(1058, 1070, 3833)).append(candidate.q()).toString());
                                        // The first sub-chunk that meets the condition is taken
                                        // and the search stops; a null entry is skipped.
                                        if (candidate.r() < 0 || (!candidate.i() && !candidate.c())) {
                                            stuckChunk = candidate;
                                            break;
                                        }
                                    }
                                }
                                if (stuckChunk != null) {
                                    // offset is read only for the log line.
                                    long offset = chunk.n();
                                    com.ss.android.socialbase.downloader.f.a_2.b(TAG,
                                            new StringBuilder(decode(1070, 1087, 7260)).append(chunk.r())
                                                    .append(decode(1087, 1098, 2610)).append(offset)
                                                    .append(decode(1098, 1121, 9540)).append(pid)
                                                    .append(decode(1121, 1135, 9794)).append(stuckChunk.r()).toString());
                                    //这部分重新分配给了其他线程，所以currentOffset也要重新更新
                                    segmentRepository.a(stuckChunk.k(), stuckChunk.r(), stuckChunk.b(), pid);
                                    // Both the stored row and the in-memory chunk get pid, so
                                    // later reads from the repository and from this object agree;
                                    // a(true) marks the chunk as taken.
                                    stuckChunk.b(pid);
                                    stuckChunk.a(true);
                                    idleChunk = stuckChunk;
                                }
                            }
                            // Returns on the first parent chunk that gives a match; later parents
                            // are not looked at in this call.
                            if (idleChunk != null) {
                                return idleChunk;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Drives the whole task. After the early checks an outer loop makes one pass per attempt. Each
     * pass reloads the stored record, then an inner loop connects, validates and starts the
     * download, and uses continue to retry when a callback allows it. finishRun() then reports the
     * result and may ask for another pass, up to retryLimit more times. Every normal return is
     * preceded by downloader.c.e(), which pairs with downloader.c.d() at the top.
     */
    @Override
    public void run() {
        try {
            com.ss.android.socialbase.downloader.downloader.c.d();
            // Raises the thread's nice value to 10, a lower priority than the default of 0.
            android.os.Process.setThreadPriority(10);
            try {
                // Stores how long the task waited between f() and this point. A failure here is
                // ignored so that it cannot stop the download.
                if (downloadInfo != null && startTimeMillis > 0L) {
                    downloadInfo.c(System.currentTimeMillis() - startTimeMillis);
                }
            } catch (Throwable ignored) {
            }
            // If the interceptor from taskHolder.d() returns true, the task ends through
            // dispatcher.e() without downloading. An interceptor that throws is treated as not
            // intercepting.
            boolean intercepted = false;
            try {
                m interceptor = taskHolder.d();
                intercepted = interceptor != null && interceptor.a();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            if (intercepted) {
                dispatcher.e();
                com.ss.android.socialbase.downloader.downloader.c.e();
                return;
            }
            // The task only starts when q() is 1 or aL() is true. The values -2 and -4 are the
            // ones checkStopped maps to j.b and j.c, so they end quietly without error 1000; every
            // refusal is still reported to the monitor with code 1003.
            int downloadState = downloadInfo.q();//检验状态码
            if (downloadState != 1 && !downloadInfo.aL()) {
                if (downloadState != -2 && downloadState != -4) {
                    b(new com.ss.android.socialbase.downloader.e.a_2(1000,
                            decode(1321, 1386, -17772).concat(String.valueOf(downloadState))));
                }
                o monitor = taskHolder.f();
                com.ss.android.socialbase.downloader.h.a_2.a(monitor, downloadInfo,
                        new com.ss.android.socialbase.downloader.e.a_2(1003, decode(1386, 1408, -20073)),
                        downloadInfo != null ? downloadInfo.q() : 0);
                com.ss.android.socialbase.downloader.downloader.c.e();
                return;
            }
            // Each pass starts from state j.a, so a final state left over from an earlier pass is
            // not reused.
            while (true) {
                try {
                    state = j.a;
                    downloadInfo.S();
                    downloadInfo.ae();
                    long startTime = System.currentTimeMillis();
                    // The preparation time is set to -1 here and replaced with the real elapsed
                    // time only when a download is started.
                    downloadInfo.a(-1L);
                    boolean fileExists;
                    try {
                        boolean needSave = false;
                        boolean targetExists = false;
                        try {
                            int downloadId = downloadInfo.g();
                            if (segmentRepository != null) {
                                // Flag 2048 decides whether the repository's d() runs before the
                                // record is read.
                                if (com.ss.android.socialbase.downloader.m.a_2.a(2048)) {
                                    segmentRepository.d();
                                }
                                com.ss.android.socialbase.downloader.g.c latestInfo = segmentRepository.b(downloadId);
                                // No stored record, or one whose bq() is true: the current info is
                                // reset with bg() and saved in the finally block.
                                if (latestInfo == null || latestInfo.bq()) {
                                    downloadInfo.bg();
                                    needSave = true;
                                } else {
                                    String curDir = downloadInfo.k();
                                    String curName = downloadInfo.H();
                                    // The stored record is copied into the current info. The
                                    // directory and name read just before are kept to check
                                    // whether the target already exists under the old name.
                                    downloadInfo.a(latestInfo, true);
                                    needSave = com.ss.android.socialbase.downloader.m.a_2.a(4096)
                                            && latestInfo != downloadInfo;
                                    // When the directory is unchanged and m.d.a finds the target
                                    // with the old name, e.b is thrown with the stored name. That
                                    // skips the download; the catch below turns it into
                                    // errorMessage and fileExists.
                                    if (curDir.equals(latestInfo.k())
                                            && com.ss.android.socialbase.downloader.m.d.a(latestInfo, false, curName)) {
                                        targetExists = true;
                                        throw new com.ss.android.socialbase.downloader.e.b(latestInfo.h());
                                    }
                                    // If the id derived from the stored record differs from the
                                    // current id, the row under the current id is deleted and the
                                    // info is saved again.
                                    int latestId = com.ss.android.socialbase.downloader.downloader.c.a(latestInfo);
                                    if (latestId != downloadId) {
                                        try {
                                            segmentRepository.f(downloadId);
                                        } catch (SQLiteException ex) {
                                            ex.printStackTrace();
                                        }
                                        needSave = true;
                                    }
                                }
                            }
                            // Retries are reset at the start of every pass, so each pass has the
                            // full count from L() minus aC().
                            resetRetryCount();
                        } catch (com.ss.android.socialbase.downloader.e.b ex) {
                            throw ex;
                        } catch (Throwable th) {
                            if (taskHolder != null && downloadInfo != null) {
                                o monitor = taskHolder.f();
                                com.ss.android.socialbase.downloader.h.a_2.a(monitor, downloadInfo,
                                        new com.ss.android.socialbase.downloader.e.a_2(1003,
                                                com.ss.android.socialbase.downloader.m.d.b(th, decode(1408, 1422, -22347))),
                                        downloadInfo.q());
                            }
                        } finally {
                            // targetExists is set before e.b is thrown, so the record is only
                            // saved in that case when the setting allows it. In every other case
                            // needSave alone decides.
                            if (needSave && (!targetExists || settings.b(decode(1457, 1492, -21925)))) {
                                try {
                                    segmentRepository.a(downloadInfo);
                                } catch (SQLiteException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        fileExists = false;
                    } catch (com.ss.android.socialbase.downloader.e.b ex) {
                        com.ss.android.socialbase.downloader.f.a_2.b(TAG,
                                new StringBuilder(decode(1492, 1503, -17131)).append(ex.c()).toString());
                        errorMessage = ex.c();
                        fileExists = true;
                    }
                    // A pass started because finishRun() set pendingRetry skips dispatcher.b();
                    // the flag is then cleared for this pass.
                    if (!pendingRetry) {
                        dispatcher.b();
                    }
                    pendingRetry = false;
                    // A pause or cancel that came before this point skips all work and goes
                    // straight to finishRun().
                    if (!checkStopped()) {
                        // The existing-target path chooses j.e when errorMessage matches the
                        // stored name (h() or n(), chosen by a setting) and j.h otherwise.
                        // handleFinalState then calls dispatcher.g() or
                        // dispatcher.a(errorMessage).
                        if (!TextUtils.isEmpty(errorMessage) && fileExists) {
                            boolean isDep = com.ss.android.socialbase.downloader.k.a_2.c().a(decode(1503, 1531, -24816), true);
                            if (isDep) {
                                state = errorMessage.equals(downloadInfo.h()) ? j.e : j.h;
                            } else {
                                state = errorMessage.equals(downloadInfo.n()) ? j.e : j.h;
                            }
                        } else {
                            // Paired with the c() call on the same object at the start of
                            // handleFinalState().
                            com.ss.android.socialbase.downloader.i.a_2.a().b();
                            // Inner loop: one connection attempt per iteration. The catch blocks
                            // use continue to retry and break otherwise, and the finally block
                            // closes both connections after every attempt.
                            while (!checkStopped()) {
                                try {
                                    if (TextUtils.isEmpty(downloadInfo.k())) {
                                        throw new com.ss.android.socialbase.downloader.e.a_2(1028, decode(2219, 2253, -24885));
                                    }
                                    if (TextUtils.isEmpty(downloadInfo.h())) {
                                        throw new com.ss.android.socialbase.downloader.e.a_2(1029, decode(2189, 2219, -22879));
                                    }
                                    File saveDir = new File(downloadInfo.k());
                                    // An existing non-directory path fails with 1031. A missing
                                    // directory is created, and fails with 1030 if mkdirs()
                                    // returns false.
                                    if (saveDir.exists()) {
                                        if (!saveDir.isDirectory()) {
                                            throw new com.ss.android.socialbase.downloader.e.a_2(1031, decode(2153, 2189, -21148));
                                        }
                                    } else if (!saveDir.mkdirs()) {
                                        throw new com.ss.android.socialbase.downloader.e.a_2(1030, decode(1531, 1574, -16415));
                                    }
                                    // May throw RetryThrowable to retry with inherited progress,
                                    // or error 1025 or 1009, which the catch below turns into
                                    // state j.e.
                                    checkDuplicateTask();
                                    // When z() is true, the check m.d.a on the application context
                                    // must pass or the task fails with g(1019). a(e.a_2) refuses
                                    // to retry instances of g.
                                    if (downloadInfo.z()) {
                                        if (!com.ss.android.socialbase.downloader.m.d.a(
                                                com.ss.android.socialbase.downloader.downloader.c.E(), decode(1574, 1613, -18810))) {
                                            throw new g(1019, String.format(decode(1613, 1645, -24059),
                                                    decode(1645, 1684, -22013)));
                                        }
                                    }
                                    if (!downloadInfo.aT()) {
                                        throw new com.ss.android.socialbase.downloader.e.d();
                                    }
                                    if (!downloadInfo.aU()) {
                                        throw new com.ss.android.socialbase.downloader.e.f();
                                    }
                                    // Read before the resume decision; it is only used for the
                                    // thread count and chunk start when resuming.
                                    List<com.ss.android.socialbase.downloader.g.b> savedChunks =
                                            segmentRepository.c(downloadInfo.g());
                                    // When the resume offset is 0 or less, the saved chunks are
                                    // deleted and m.d.a(downloadInfo) is applied, so the attempt
                                    // starts from byte 0.
                                    long resumeOffset = com.ss.android.socialbase.downloader.m.d.e(downloadInfo);
                                    downloadInfo.d(resumeOffset);
                                    hasRangeSupport = resumeOffset > 0L;
                                    if (!hasRangeSupport) {
                                        segmentRepository.d(downloadInfo.g());
                                        com.ss.android.socialbase.downloader.m.d.a(downloadInfo);
                                    }
                                    String url = downloadInfo.Q();
                                    if (checkStopped()) {
                                        break;
                                    }
                                    // m.d.d gives where the first request starts when resuming; a
                                    // new download starts at 0.
                                    long startOffset = hasRangeSupport
                                            ? com.ss.android.socialbase.downloader.m.d.d(downloadInfo) : 0L;
                                    int downloadId = downloadInfo.g();
                                    // Describes the single request: index -1, all offsets at
                                    // startOffset, and d() set to the remaining size. For example,
                                    // ap() 1000 and startOffset 400 give 600.
                                    com.ss.android.socialbase.downloader.g.b firstChunk =
                                            new com.ss.android.socialbase.downloader.g.b.a_2(downloadId)
                                                    .a(-1).a(0L).e(startOffset).b(startOffset).c(0L)
                                                    .d(downloadInfo.ap() - startOffset).a();
                                    // Request headers come from J(), the stored tag aq() and the
                                    // first chunk's range, and m.d.a(headers, info) then adjusts
                                    // them.
                                    List<com.ss.android.socialbase.downloader.g.e> headers =
                                            com.ss.android.socialbase.downloader.m.d.a(downloadInfo.J(), downloadInfo.aq(), firstChunk);
                                    com.ss.android.socialbase.downloader.m.d.a(headers, downloadInfo);
                                    // n() records where the connection came from: 0 for a new
                                    // request, 1 for the head pool, 2 for the cache in
                                    // createConnection().
                                    downloadInfo.n(0);
                                    long connectStart = System.currentTimeMillis();
                                    try {
                                        // The head pool is only used for single-thread tasks.
                                        if (downloadInfo.br() == 1) {
                                            com.ss.android.socialbase.downloader.i.a.c headConnection =
                                                    com.ss.android.socialbase.downloader.i.a.a_2.a().a(url, headers);
                                            if (headConnection != null) {
                                                pendingInfo = headConnection;
                                                downloadInfo.n(1);
                                            }
                                        }
                                        // Second way to get a first connection, used when the head
                                        // pool gave none, fallbackMode is off and ah() is true. A
                                        // failure is only recorded through
                                        // downloadInfo.a(m.d.e(th)), and the main connection is
                                        // opened below instead.
                                        if (pendingInfo == null && !fallbackMode && downloadInfo.ah()) {
                                            try {
                                                pendingInfo = com.ss.android.socialbase.downloader.downloader.c.a(url,
                                                        headers, settings.c(decode(1684, 1700, -26018)),
                                                        settings.c(decode(1700, 1724, -22762)) > 0, downloadInfo);
                                            } catch (Throwable th) {
                                                downloadInfo.a(com.ss.android.socialbase.downloader.m.d.e(th));
                                            }
                                        }
                                        // Any failure while handling this first response sets
                                        // fallbackMode, so the main connection is opened and
                                        // checked again.
                                        if (pendingInfo != null) {
                                            try {
                                                handleResponse(pendingInfo, startOffset);
                                            } catch (Throwable th) {
                                                fallbackMode = true;
                                            }
                                        }
                                        // createConnection() returns at once if fileInfo is
                                        // already open.
                                        if (pendingInfo == null || fallbackMode) {
                                            createConnection(url, headers);
                                            handleResponse(fileInfo, startOffset);
                                        }
                                    } finally {
                                        // Connection time is added even when connecting throws.
                                        downloadInfo.b(System.currentTimeMillis() - connectStart);
                                    }
                                    if (checkStopped()) {
                                        break;
                                    }
                                    long totalBytes = downloadInfo.ap();
                                    String tempPath = downloadInfo.l();
                                    String tempName = downloadInfo.m();
                                    // Preallocation is skipped when m.d.b(totalBytes) is true, the
                                    // same test handleResponse uses to set isSizeUnknown.
                                    if (!com.ss.android.socialbase.downloader.m.d.b(totalBytes)) {
                                        com.ss.android.socialbase.downloader.g.f writer =
                                                com.ss.android.socialbase.downloader.m.d.a(tempPath, tempName, -1);
                                        try {
                                            long existingLength = new File(tempPath, tempName).length();
                                            // Bytes still to write. For example, a 500 MiB total
                                            // with 200 MiB already in the temp file needs 300 MiB.
                                            long required = totalBytes - existingLength;
                                            long available = com.ss.android.socialbase.downloader.m.d.c(tempPath);
                                            com.ss.android.socialbase.downloader.k.a_2 taskSettings =
                                                    com.ss.android.socialbase.downloader.k.a_2.a(downloadInfo.g());
                                            // Size to fall back to when the full preallocation fails
                                            long allocateSize = totalBytes;
                                            boolean strict = true;
                                            // Any setting value other than 1 makes the space check
                                            // strict. No free space at all fails with 1052, and
                                            // too little for the remaining bytes fails with
                                            // e.e(available, required).
                                            if (taskSettings.a(decode(1724, 1748, -21056), 0) != 1) {
                                                if (available <= 0L) {
                                                    throw new com.ss.android.socialbase.downloader.e.a_2(1052,
                                                            new StringBuilder(decode(1953, 1968, -18627))
                                                                    .append(available == 0L ? decode(1968, 1969, -26624)
                                                                            : decode(1969, 1970, -24630))
                                                                    .append(decode(1970, 1972, -19953)).toString());
                                                }
                                                if (available < required) {
                                                    throw new com.ss.android.socialbase.downloader.e.e(available, required);
                                                }
                                            } else {
                                                // The lenient branch clears any limit left from an
                                                // earlier attempt before it decides on a new one.
                                                bytesLimit = 0L;
                                                // When the temp file is already at or beyond the
                                                // total, the remaining count falls back to ap()
                                                // minus am().
                                                if (required <= 0L) {
                                                    required = downloadInfo.ap() - downloadInfo.am();
                                                }
                                                if (available < required) {
                                                    com.ss.android.socialbase.downloader.f.a_2.d(TAG,
                                                            new StringBuilder(decode(1748, 1784, -19167))
                                                                    .append(com.ss.android.socialbase.downloader.m.d.a(totalBytes))
                                                                    .append(decode(1784, 1801, -22617))
                                                                    .append(com.ss.android.socialbase.downloader.m.d.a(existingLength))
                                                                    .append(decode(1801, 1816, -17243))
                                                                    .append(com.ss.android.socialbase.downloader.m.d.a(required))
                                                                    .append(decode(1816, 1832, -21612))
                                                                    .append(com.ss.android.socialbase.downloader.m.d.a(available))
                                                                    .append(decode(1832, 1834, -18897))
                                                                    .toString());
                                                    // With no free space, a second setting set to 1 lets
                                                    // the download go on, but with strict off so a
                                                    // failed allocation is ignored; otherwise it fails
                                                    // with 1052.
                                                    if (available <= 0L) {
                                                        if (taskSettings.a(decode(1906, 1934, -26118), 0) != 1) {
                                                            throw new com.ss.android.socialbase.downloader.e.a_2(1052,
                                                                    new StringBuilder(decode(1934, 1949, -18491))
                                                                            .append(available == 0L ? decode(1949, 1950, -17215)
                                                                                    : decode(1950, 1951, -23526))
                                                                            .append(decode(1951, 1953, -25723)).toString());
                                                        }
                                                        strict = false;
                                                    } else {
                                                        // Keeps a reserve, 100 MiB by default. For example,
                                                        // 300 MiB free with a 100 MiB reserve leaves 200 MiB
                                                        // usable, and a(long) rechecks once am() passes am()
                                                        // plus 200 MiB. Nothing usable left fails with e.e.
                                                        int reserveMb = taskSettings.a(decode(1834, 1856, -25622), 100);
                                                        if (reserveMb > 0) {
                                                            long usable = available - reserveMb * 1048576L;
                                                            com.ss.android.socialbase.downloader.f.a_2.d(TAG,
                                                                    new StringBuilder(decode(1856, 1886, -23749)).append(reserveMb)
                                                                            .append(decode(1886, 1904, -19863))
                                                                            .append(com.ss.android.socialbase.downloader.m.d.a(usable))
                                                                            .append(decode(1904, 1906, -17047))
                                                                            .toString());
                                                            if (usable <= 0L) {
                                                                throw new com.ss.android.socialbase.downloader.e.e(available, required);
                                                            }
                                                            bytesLimit = downloadInfo.am() + usable;
                                                            available = usable;
                                                        }
                                                        // Size to try if the full preallocation fails. For
                                                        // example, 500 MiB total, 200 MiB existing and 200
                                                        // MiB usable give 400 MiB; when existing plus
                                                        // available would exceed the total, the full size is
                                                        // kept.
                                                        if (existingLength < totalBytes && existingLength + available <= totalBytes) {
                                                            allocateSize = existingLength + available;
                                                        }
                                                    }
                                                }
                                            }
                                            // Tries the full size first. The smaller size is only
                                            // tried when it lies strictly between the existing
                                            // length and the total. Otherwise, or if that also
                                            // fails, the error becomes 1040 in strict mode and is
                                            // ignored in lenient mode.
                                            try {
                                                writer.b(totalBytes);
                                            } catch (Throwable allocError) {
                                                com.ss.android.socialbase.downloader.f.a_2.e(TAG,
                                                        new StringBuilder(decode(1972, 2007, -21847)).append(allocError)
                                                                .append(decode(2007, 2025, -19283))
                                                                .append(strict).toString());
                                                if (allocateSize >= totalBytes || allocateSize <= 0L || allocateSize <= existingLength) {
                                                    if (strict) {
                                                        throw new com.ss.android.socialbase.downloader.e.a_2(1040, allocError);
                                                    }
                                                } else {
                                                    try {
                                                        writer.b(allocateSize);
                                                    } catch (Throwable retryError) {
                                                        com.ss.android.socialbase.downloader.f.a_2.e(TAG,
                                                                new StringBuilder(decode(2025, 2061, -19489)).append(retryError)
                                                                        .append(decode(2061, 2079, -22511))
                                                                        .append(strict).toString());
                                                        if (strict) {
                                                            throw new com.ss.android.socialbase.downloader.e.a_2(1040, retryError);
                                                        }
                                                    }
                                                }
                                            }
                                        } finally {
                                            // The writer is closed whether preallocation works or
                                            // fails.
                                            com.ss.android.socialbase.downloader.m.d.a(new Closeable[]{writer});
                                        }
                                    }
                                    // Multiple threads need info, a response that is resumable
                                    // with a known size, aI() false, and not a resume of a
                                    // single-thread task.
                                    boolean multiThread = downloadInfo != null
                                            && !(hasRangeSupport && downloadInfo.br() <= 1)
                                            && !downloadInfo.aI()
                                            && isResumable
                                            && !isSizeUnknown;
                                    int threadCount;
                                    if (multiThread) {
                                        // A resume keeps the saved chunk layout, so the thread
                                        // count is the saved chunk count, or br() when nothing was
                                        // saved.
                                        if (hasRangeSupport) {
                                            threadCount = savedChunks != null ? savedChunks.size() : downloadInfo.br();
                                        } else {
                                            // A new download asks the speed strategy for a
                                            // connection count based on the size, then lets the
                                            // thread strategy adjust it for the current network
                                            // quality; the quality name is also stored on the
                                            // info.
                                            int connectionCount = (speedStrategy != null ? speedStrategy : defaultSpeedStrategy)
                                                    .a(totalBytes);
                                            com.ss.android.socialbase.downloader.i.j networkQuality =
                                                    com.ss.android.socialbase.downloader.i.i.a().b();
                                            com.ss.android.socialbase.downloader.f.a_2.b(TAG,
                                                    String.format(decode(2079, 2101, -22370), networkQuality.name()));
                                            downloadInfo.f(networkQuality.name());
                                            threadCount = (fallbackStrategy != null ? fallbackStrategy : defaultStrategy)
                                                    .a(connectionCount, networkQuality);
                                        }
                                        // A strategy result of 0 or less still yields one thread.
                                        if (threadCount <= 0) {
                                            threadCount = 1;
                                        }
                                    } else {
                                        threadCount = 1;
                                    }
                                    if (com.ss.android.socialbase.downloader.f.a_2.a()) {
                                        com.ss.android.socialbase.downloader.f.a_2.b(TAG,
                                                String.format(decode(2101, 2138, -20420), String.valueOf(threadCount),
                                                        downloadInfo.h(), String.valueOf(totalBytes)));
                                    }
                                    if (checkStopped()) {
                                        break;
                                    }
                                    if (threadCount <= 0) {
                                        throw new com.ss.android.socialbase.downloader.e.a_2(1032, decode(2138, 2153, -22842));
                                    }
                                    singleSegment = threadCount == 1;
                                    if (!singleSegment) {
                                        // When af() is false the main connection is closed, since
                                        // every chunk opens its own. When it is true it stays open
                                        // so startChunkRunnables() can give it to the first chunk.
                                        if (!downloadInfo.af()) {
                                            closeConnection();
                                        }
                                        if (checkStopped()) {
                                            break;
                                        }
                                        downloadInfo.a(System.currentTimeMillis() - startTime);
                                        if (hasRangeSupport) {
                                            // The saved chunk count must match the thread count,
                                            // otherwise the task fails with 1033 and a bare
                                            // IllegalArgumentException as its cause.
                                            if (savedChunks.size() != threadCount) {
                                                throw new com.ss.android.socialbase.downloader.e.a_2(1033,
                                                        new IllegalArgumentException());
                                            }
                                            startChunkRunnables(savedChunks, downloadInfo.ap());
                                        } else {
                                            splitAndStart(totalBytes, threadCount);
                                        }
                                        // The pass ends once the chunk runnables have been run or
                                        // submitted.
                                        break;
                                    }
                                    // Single-thread mode needs the main connection. It is opened
                                    // here when it was closed or when only the first connection
                                    // was used.
                                    if (fileInfo == null) {
                                        long reconnectStart = System.currentTimeMillis();
                                        try {
                                            createConnection(url, headers);
                                        } finally {
                                            downloadInfo.b(System.currentTimeMillis() - reconnectStart);
                                        }
                                    }
                                    if (checkStopped()) {
                                        break;
                                    }
                                    downloadInfo.a(System.currentTimeMillis() - startTime);
                                    com.ss.android.socialbase.downloader.i.f connection = fileInfo;
                                    // Sets the length left to download. For example, ap() 1000 and
                                    // offset n() 400 give 600.
                                    firstChunk.a(downloadInfo.ap() - firstChunk.n());
                                    downloadInfo.d(1);
                                    // One chunk is recorded both on the info and in the repository
                                    // before the engine starts.
                                    segmentRepository.a(downloadInfo.g(), 1);
                                    // The engine gets this object as its callback. A pause or
                                    // cancel that arrived while it was being built is applied at
                                    // once, writing the same -2 or -4 status checkStopped() reads.
                                    engine = new com.ss.android.socialbase.downloader.downloader.e(downloadInfo,
                                            url, connection, firstChunk, this);
                                    if (engine != null) {
                                        if (state == j.c) {
                                            downloadInfo.c(-4);
                                            engine.c();
                                        } else if (state == j.b) {
                                            downloadInfo.c(-2);
                                            engine.b();
                                        } else {
                                            engine.d();
                                        }
                                    }
                                    break;
                                } catch (com.ss.android.socialbase.downloader.e.a_2 ex) {
                                    com.ss.android.socialbase.downloader.f.a_2.d(TAG,
                                            decode(2446, 2477, -23305).concat(String.valueOf(ex)));
                                    // While state is j.b, errors are ignored. Codes 1025 and 1009
                                    // come from checkDuplicateTask() and end the pass as j.e.
                                    // Other errors retry through continue only when a(ex) allows
                                    // it and b(ex, 0) returns something other than h.a; otherwise
                                    // b(ex) sets state j.d.
                                    if (state != j.b) {
                                        if (ex.a() != 1025 && ex.a() != 1009) {
                                            if (a(ex)) {
                                                if (com.ss.android.socialbase.downloader.m.d.a(ex)) {
                                                    // m.d.a(ex) decides whether saved chunks are
                                                    // discarded before retrying.
                                                    resetChunks();
                                                }
                                                if (b(ex, 0L) != h.a) {
                                                    continue;
                                                }
                                            } else {
                                                b(ex);
                                            }
                                        } else {
                                            state = j.e;
                                        }
                                    }
                                    break;
                                } catch (RetryThrowable ex) {
                                    com.ss.android.socialbase.downloader.f.a_2.d(TAG,
                                            new StringBuilder(decode(2281, 2316, -20809)).append(ex.getReason()).toString());
                                    // Each RetryThrowable uses up one retry and writes status 5
                                    // while retries are left. When none are left, bc() can refill
                                    // them from L(); otherwise the task fails with 1018, or with
                                    // 1043 if no counter exists.
                                    if (state != j.b) {
                                        if (retryCount != null && retryCount.get() > 0) {
                                            downloadInfo.i(retryCount.decrementAndGet());
                                            downloadInfo.c(5);
                                            continue;
                                        }
                                        com.ss.android.socialbase.downloader.e.a_2 failure;
                                        if (retryCount != null) {
                                            if (downloadInfo.bc()) {
                                                downloadInfo.c(5);
                                                retryCount.set(downloadInfo.L());
                                                downloadInfo.i(retryCount.get());
                                                continue;
                                            }
                                            failure = new com.ss.android.socialbase.downloader.e.a_2(1018,
                                                    String.format(decode(2316, 2381, -21747),
                                                            String.valueOf(downloadInfo.L()), ex.getReason()));
                                        } else {
                                            failure = new com.ss.android.socialbase.downloader.e.a_2(1043,
                                                    new StringBuilder(decode(2381, 2446, -22417)).append(ex.getReason())
                                                            .toString());
                                        }
                                        b(failure);
                                    }
                                    break;
                                } catch (Throwable th) {
                                    com.ss.android.socialbase.downloader.f.a_2.d(TAG,
                                            decode(2253, 2281, -19031).concat(String.valueOf(th)));
                                    // Any other failure becomes error 1045 unless state is j.b.
                                    if (state != j.b) {
                                        b(new com.ss.android.socialbase.downloader.e.a_2(1045, th));
                                    }
                                    break;
                                } finally {
                                    // Runs after every attempt, including one that ends with
                                    // continue. Both fields are cleared, so the next attempt opens
                                    // fresh connections.
                                    closeConnections();
                                }
                            }
                        }
                    }
                } catch (Throwable failure) {
                    // finishRun() still reports the state when the pass throws, and the throwable
                    // is then passed on.
                    finishRun();
                    throw failure;
                }
                finishRun();
                // No further pass was asked for, so the task ends.
                if (!pendingRetry) {
                    com.ss.android.socialbase.downloader.downloader.c.e();
                    return;
                }
                // Up to retryLimit (5 at first) extra passes are made before the byte counts are
                // checked.
                if (retryLimit > 0) {
                    retryLimit--;
                    continue;
                }
                g failure;
                // When the extra passes are used up, a difference between am() and ap() is
                // reported as g(1027), and a zero count as g(1026), each with an() appended.
                if (downloadInfo.am() != downloadInfo.ap()) {
                    com.ss.android.socialbase.downloader.f.a_2.b(TAG, downloadInfo.d());
                    failure = new g(1027,
                            new StringBuilder(decode(2477, 2553, -20054)).append(downloadInfo.an()).toString());
                } else if (downloadInfo.am() <= 0L) {
                    com.ss.android.socialbase.downloader.f.a_2.b(TAG, downloadInfo.d());
                    failure = new g(1026,
                            new StringBuilder(decode(2553, 2600, -22994)).append(downloadInfo.an()).toString());
                } else {
                    if (downloadInfo.ap() > 0L) {
                        continue;
                    }
                    com.ss.android.socialbase.downloader.f.a_2.b(TAG, downloadInfo.d());
                    failure = new g(1044,
                            new StringBuilder(decode(2600, 2649, -26479)).append(downloadInfo.an()).toString());
                }
                dispatcher.a(failure);
                com.ss.android.socialbase.downloader.downloader.c.e();
                return;
            }
        } catch (Throwable thrown) {
            // rethrow() lets checked throwables leave run(), which cannot declare them, unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Error callback that decides whether the caller retries: h.b means retry, h.a means stop.
     * Code 1047 goes to the header request. Errors m.d.c does not flag use the retry counter.
     * Flagged space errors wait for the resume checker. When nothing else will retry, the task may
     * switch to the delayed alarm retry in state j.f.
     */
    @Override
    public final int b(com.ss.android.socialbase.downloader.e.a_2 x, long l1) {
        this.lastError = x;
        // The l1 count is subtracted through downloadInfo.e(), and the record is saved before the
        // retry decision.
        downloadInfo.e(-l1);
        segmentRepository.a(downloadInfo);
        if (isPausedOrCanceled()) {
            return h.a;
        }
        boolean retried;
        if (x != null && x.a() == 1047) {
            // Without a header request, or once aD() is true, code 1047 is counted like any other
            // error.
            if (headerRequest == null || downloadInfo.aD()) {
                if (consumeRetry(x)) {
                    return h.a;
                }
                retried = false;
            } else {
                // The header request may answer with new URLs; the callback hands them to
                // onUrlsRetried(). aE() is called whether or not the request is accepted.
                final z retryCallback = new z() {
                    @Override
                    public final void a(List<String> list) {
                        super.a(list);
                        onUrlsRetried(list);
                    }
                };
                boolean accepted = headerRequest.a(retryCallback);
                downloadInfo.aE();
                if (!accepted) {
                    retried = false;
                } else {
                    // The request was accepted, but retryCallback.a() is false, so the segments
                    // are stopped and the task waits in state j.g until onUrlsRetried() resubmits
                    // it.
                    if (!retryCallback.a()) {
                        cancelSegments();
                        dispatcher.h();
                        state = j.g;
                        return h.a;
                    }
                    retried = true;
                }
            }
        } else if (!com.ss.android.socialbase.downloader.m.d.c(x)) {
            if (consumeRetry(x)) {
                return h.a;
            }
            retried = false;
        } else {
            // Without a resume checker a space error fails at once through b(x).
            if (resumeChecker == null) {
                b(x);
                return h.a;
            }
            // The callback sets released under this object's lock and then asks for a restart
            // through onSpaceReleased().
            final AtomicBoolean released = new AtomicBoolean(false);
            com.ss.android.socialbase.downloader.d.e spaceCallback = new com.ss.android.socialbase.downloader.d.e() {
                @Override
                public final void a() {
                    synchronized (c.this) {
                        released.set(true);
                        onSpaceReleased();
                    }
                }
            };
            long available;
            long required;
            // e.e carries the free and required byte counts; any other space error uses ap() as
            // required and -1 as free.
            if (x instanceof com.ss.android.socialbase.downloader.e.e) {
                com.ss.android.socialbase.downloader.e.e spaceError = (com.ss.android.socialbase.downloader.e.e) x;
                available = spaceError.c();
                required = spaceError.d();
            } else {
                required = downloadInfo.ap();
                available = -1L;
            }
            // Holding the lock during resumeChecker.a() means a callback on another thread waits
            // until this block has decided. A callback made on this same thread gets in, because
            // Java locks can be re-entered, and it sets released before the check below.
            synchronized (this) {
                // When the checker declines, the task fails, unless it is already waiting in j.g.
                if (!resumeChecker.a(available, required, spaceCallback)) {
                    if (state == j.g) {
                        return h.a;
                    }
                    b(x);
                    return h.a;
                }
                // Unless this per-task setting is true, progress is checked and cleared when the
                // download is not yet complete.
                if (!com.ss.android.socialbase.downloader.k.a_2.a(downloadInfo.g()).a(decode(1286, 1313, 807), false)) {
                    checkCompletedOrReset();
                }
                // Space was not freed yet, so segments are stopped once and the task waits in j.g;
                // the callback later resubmits it. Returning h.a makes the caller stop.
                if (!released.get()) {
                    if (state != j.g) {
                        state = j.g;
                        cancelSegments();
                        dispatcher.h();
                    }
                    return h.a;
                }
            }
            // Space was freed during the check, so one retry is used and the caller retries at
            // once.
            if (consumeRetry(x)) {
                return h.a;
            }
            retried = true;
        }
        // Only errors retried through the counter can switch to a delayed retry. This needs an
        // alarm manager, aA() and a positive delay; the segments are then stopped and
        // handleFinalState schedules the alarm.
        if (!retried) {
            if (state != j.f && alarmManager != null && downloadInfo.aA() && getRetryDelay() > 0L) {
                state = j.f;
                cancelSegments();
            }
        }
        dispatcher.a(x, state == j.f);
        if (state == j.f) {
            return h.a;
        }
        return h.b;
    }

    // Returns true when no retry is left and the failure has been reported
    private boolean consumeRetry(com.ss.android.socialbase.downloader.e.a_2 error) {
        // At zero retries, or for code 1070, bc() refills the counter from M(). Otherwise code
        // 1011 or an SSLHandshakeException cause, with be() true, refills it from L() and calls
        // bf(); any other error is reported with its code and a formatted message. A refill does
        // not use up a retry. Example: count 3 and error 1004 give 2, stored through i(2), and
        // false is returned.
        AtomicInteger count = this.retryCount;
        boolean decrement = true;
        if (count != null) {
            if (count.get() <= 0 || error != null && error.a() == 1070) {
                if (downloadInfo.bc()) {
                    this.retryCount.set(downloadInfo.M());
                    downloadInfo.i(this.retryCount.get());
                } else {
                    if (error == null || error.a() != 1011
                            && (error.getCause() == null || !(error.getCause() instanceof SSLHandshakeException))
                            || !downloadInfo.be()) {
                        b(new com.ss.android.socialbase.downloader.e.a_2(error.a(),
                                String.format(decode(399, 490, 5844), String.valueOf(this.retryCount),
                                        String.valueOf(downloadInfo.L()), error.b())));
                        return true;
                    }
                    this.retryCount.set(downloadInfo.L());
                    downloadInfo.i(this.retryCount.get());
                    downloadInfo.bf();
                }
                decrement = false;
            }
            // No retry is used while the task is in j.f, since the alarm path handles that retry.
            if (state != j.f && decrement) {
                downloadInfo.i(this.retryCount.decrementAndGet());
            }
            return false;
        }
        // With no counter at all, every error is final and is reported as 1043.
        b(new com.ss.android.socialbase.downloader.e.a_2(1043,
                new StringBuilder(decode(490, 557, 1662)).append(error.b()).toString()));
        return true;
    }

    /**
     * Progress callback. It returns dispatcher.a(l1), after rechecking free space once am() passes
     * bytesLimit. If space is still short the limit moves forward, and if nothing usable remains
     * e.e is thrown; in every other case the limit is cleared so the check stops.
     */
    @Override
    public final boolean a(long l1) throws com.ss.android.socialbase.downloader.e.a_2 {
        if (bytesLimit > 0L && downloadInfo.am() > bytesLimit) {
            long available = 0L;
            try {
                // If free space cannot be read, available stays 0 and the limit is cleared.
                available = com.ss.android.socialbase.downloader.m.d.c(downloadInfo.l());
            } catch (com.ss.android.socialbase.downloader.e.a_2 ignored) {
            }
            com.ss.android.socialbase.downloader.f.a_2.c(TAG,
                    new StringBuilder(decode(1159, 1201, 4510)).append(com.ss.android.socialbase.downloader.m.d.a(available))
                            .append(decode(1201, 1203, 8945)).toString());
            if (available > 0L) {
                long remaining = downloadInfo.ap() - downloadInfo.am();
                if (available < remaining) {
                    int reserveMb = com.ss.android.socialbase.downloader.k.a_2.a(downloadInfo.g())
                            .a(decode(1203, 1225, 1613), 100);
                    if (reserveMb > 0) {
                        // Example: 150 MiB free, 200 MiB left and a 100 MiB reserve leave 50 MiB
                        // usable. At am() 60 MiB the next check is at 60 + 50 + 1 = 111 MiB.
                        long usable = available - reserveMb * 1048576L;
                        com.ss.android.socialbase.downloader.f.a_2.c(TAG,
                                new StringBuilder(decode(1225, 1266, 177)).append(reserveMb).append(decode(1266, 1284, 172))
                                        .append(com.ss.android.socialbase.downloader.m.d.a(usable))
                                        .append(decode(1284, 1286, 4129)).toString());
                        if (usable <= 0L) {
                            bytesLimit = 0L;
                            throw new com.ss.android.socialbase.downloader.e.e(available, remaining);
                        }
                        bytesLimit = downloadInfo.am() + (usable + 1048576L);
                    } else {
                        bytesLimit = 0L;
                    }
                } else {
                    bytesLimit = 0L;
                }
            } else {
                bytesLimit = 0L;
            }
        }
        return dispatcher.a(l1);
    }

    // Returns true when the download is already complete, otherwise clears the progress
    private boolean checkCompletedOrReset() {
        // When aX() is true, the downloaded count am() is first copied through f() before the
        // completeness test.
        if (downloadInfo.aX()) {
            com.ss.android.socialbase.downloader.g.c info = downloadInfo;
            info.f(info.am());
        }
        // Complete means something was downloaded and either ai() is true or the count equals a
        // positive ap(). Example: am() 1000 and ap() 1000 give true.
        if (downloadInfo.am() > 0L && (downloadInfo.ai()
                || downloadInfo.ap() > 0L && downloadInfo.am() == downloadInfo.ap())) {
            return true;
        }
        // Otherwise all progress is cleared: status reset, bg(), record saved, chunks deleted and
        // m.d.a(downloadInfo) applied, so the next attempt starts over.
        downloadInfo.a(com.ss.android.socialbase.downloader.b.b.b);
        downloadInfo.bg();
        segmentRepository.a(downloadInfo);
        segmentRepository.d(downloadInfo.g());
        com.ss.android.socialbase.downloader.m.d.a(downloadInfo);
        return false;
    }

    /**
     * Reports the final state of a run through the dispatcher. It returns false when run() should
     * make another pass: for j.i, for a j.f alarm that could not be scheduled, and for an
     * incomplete download whose progress was reset. States j.d, j.c and j.b report lastError, c()
     * and d(); j.e and j.h report the existing target.
     */
    private boolean handleFinalState() {
        // Counterpart of the b() call on the same object made before the connection loop; it runs
        // on every finish.
        com.ss.android.socialbase.downloader.i.a_2.a().c();
        if (state == j.d) {
            dispatcher.a(lastError);
        } else if (state == j.c) {
            dispatcher.c();
        } else if (state == j.b) {
            dispatcher.d();
        } else {
            com.ss.android.socialbase.downloader.e.a_2 failure;
            if (state == j.e) {
                try {
                    dispatcher.g();
                    return true;
                } catch (com.ss.android.socialbase.downloader.e.a_2 ex) {
                    failure = ex;
                }
            } else if (state == j.h) {
                try {
                    dispatcher.a(errorMessage);
                    return true;
                } catch (com.ss.android.socialbase.downloader.e.a_2 ex) {
                    failure = ex;
                }
            } else {
                if (state == j.i) {
                    dispatcher.a(lastError, false);
                    return false;
                }
                // In j.g the task is waiting for a callback to resubmit it, so nothing is
                // reported.
                if (state == j.g) {
                    return true;
                }
                if (state == j.f) {
                    boolean completed;
                    // For a multi-thread task, complete means more than one saved chunk and i()
                    // true on each of them. For a single-thread task it means am() equals a
                    // positive ap().
                    if (downloadInfo.br() > 1) {
                        List<com.ss.android.socialbase.downloader.g.b> chunks = segmentRepository.c(downloadInfo.g());
                        if (chunks != null && chunks.size() > 1) {
                            completed = true;
                            for (com.ss.android.socialbase.downloader.g.b chunk : chunks) {
                                if (chunk == null || !chunk.i()) {
                                    completed = false;
                                    break;
                                }
                            }
                        } else {
                            completed = false;
                        }
                    } else {
                        completed = downloadInfo.am() > 0L && downloadInfo.am() == downloadInfo.ap();
                    }
                    if (!completed) {
                        com.ss.android.socialbase.downloader.f.a_2.b(TAG, decode(594, 623, 7932));
                        long delay = getRetryDelay();
                        boolean scheduled;
                        try {
                            try {
                                // The alarm starts DownloadHandleService with the download id as
                                // an extra. The id is also the PendingIntent request code, so each
                                // task has its own alarm. The delay counts from
                                // SystemClock.elapsedRealtime().
                                Intent intent = new Intent(decode(623, 671, 3751));
                                intent.putExtra(decode(671, 688, 5859), downloadInfo.g());
                                intent.setClass(com.ss.android.socialbase.downloader.downloader.c.E(),
                                        DownloadHandleService.class);
                                // setExact() is used from API 19. A NoSuchMethodError falls back
                                // to set() with an intent built the same way.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    alarmManager.setExact(2, SystemClock.elapsedRealtime() + delay,
                                            PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.c.E(),
                                                    downloadInfo.g(), intent, 1073741824));
                                } else {
                                    alarmManager.set(2, SystemClock.elapsedRealtime() + delay,
                                            PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.c.E(),
                                                    downloadInfo.g(), intent, 1073741824));
                                }
                                scheduled = true;
                            } catch (Throwable th) {
                                if (th instanceof NoSuchMethodError) {
                                    try {
                                        Intent intent = new Intent(decode(688, 736, 6757));
                                        intent.setClass(com.ss.android.socialbase.downloader.downloader.c.E(),
                                                DownloadHandleService.class);
                                        intent.putExtra(decode(736, 753, 4993), downloadInfo.g());
                                        alarmManager.set(2, SystemClock.elapsedRealtime() + delay,
                                                PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.c.E(),
                                                        downloadInfo.g(), intent, 1073741824));
                                        scheduled = true;
                                    } catch (Throwable fallbackError) {
                                        scheduled = false;
                                    }
                                } else {
                                    scheduled = false;
                                }
                            }
                        } catch (Throwable th) {
                            state = j.f;
                            downloadInfo.g(com.ss.android.socialbase.downloader.b.i.b);
                            segmentRepository.a(downloadInfo);
                            throw th;
                        }
                        // If no alarm could be set, the state goes back to j.a and false is
                        // returned, so run() makes another pass at once. A set alarm keeps j.f and
                        // saves the record with g(i.b).
                        if (!scheduled) {
                            state = j.a;
                        } else {
                            state = j.f;
                            downloadInfo.g(com.ss.android.socialbase.downloader.b.i.b);
                            segmentRepository.a(downloadInfo);
                        }
                        return state == j.f;
                    }
                }
                // Reached for j.a and for a j.f download that is already complete. If the download
                // is complete it is finished; if not, progress is cleared and another pass is
                // requested.
                try {
                    if (!checkCompletedOrReset()) {
                        return false;
                    }
                    dispatcher.f();
                    r.a().d();
                    return true;
                } catch (Throwable th) {
                    // A failure while finishing becomes error 1008 through b(), which sets state
                    // j.d.
                    b(new com.ss.android.socialbase.downloader.e.a_2(1008,
                            com.ss.android.socialbase.downloader.m.d.b(th, decode(753, 782, 106))));
                    return true;
                }
            }
            dispatcher.a(failure);
        }
        return true;
    }

    /**
     * Creates one segment runnable per chunk with bytes left and runs them, then returns once they
     * have finished or been handed off. Length uses the chunk end p(): 0 means open-ended.
     * Example: n() 250 and p() 499 give 250; an open chunk at 750 of 1000 also gives 250.
     */
    private void startChunkRunnables(List<com.ss.android.socialbase.downloader.g.b> chunks, long totalBytes)
            throws com.ss.android.socialbase.downloader.e.a_2 {
        for (com.ss.android.socialbase.downloader.g.b chunk : chunks) {
            if (chunk != null) {
                long length;
                if (chunk.p() == 0L) {
                    length = totalBytes - chunk.n();
                } else {
                    length = chunk.p() - chunk.n() + 1L;
                }
                if (length > 0L) {
                    chunk.a(length);
                    b segment;
                    // The open main connection is reused only when af() is true, fileInfo is set
                    // and the first connection path was not used (or failed). It goes to the chunk
                    // with r() 0; chunks with r() above 0 open their own; chunks with a negative
                    // r() are skipped in this case.
                    if (downloadInfo.af() && fileInfo != null && (!downloadInfo.ah() || fallbackMode)) {
                        if (chunk.r() == 0) {
                            segment = new b(chunk, taskHolder, fileInfo, this);
                        } else {
                            if (chunk.r() <= 0) {
                                continue;
                            }
                            segment = new b(chunk, taskHolder, this);
                        }
                    } else {
                        segment = new b(chunk, taskHolder, this);
                    }
                    segments.add(segment);
                }
            }
        }
        // With flag 64, a pause or cancel already in state is passed to each segment instead of
        // running it. The first runnable runs on this thread, and further ones come from impls.e.e
        // until it returns null.
        if (com.ss.android.socialbase.downloader.m.a_2.a(64)) {
            List<Runnable> runnables = new ArrayList<>(segments.size());
            for (b segment : segments) {
                if (state == j.c) {
                    segment.b();
                    continue;
                }
                if (state == j.b) {
                    segment.a();
                    continue;
                }
                runnables.add(segment);
            }
            // The first runnable runs on this thread, the rest are submitted
            if (runnables.isEmpty()) {
                return;
            }
            Runnable runnable = runnables.remove(0);
            try {
                List<Future> futures = com.ss.android.socialbase.downloader.impls.e.d(runnables);
                for (; runnable != null; runnable = com.ss.android.socialbase.downloader.impls.e.e(futures)) {
                    // A pause or cancel stops this thread from running more runnables; runnables
                    // already submitted are not waited for on that path.
                    if (checkStopped()) {
                        return;
                    }
                    try {
                        runnable.run();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                // Future.get() blocks until each unfinished submitted segment ends; their errors
                // are ignored.
                if (!futures.isEmpty()) {
                    for (Future pending : futures) {
                        if (pending != null && !pending.isDone()) {
                            try {
                                pending.get();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            return;
        }
        // Without flag 64 every runnable goes to impls.e.c; an InterruptedException there becomes
        // error 1020.
        List<Callable<Object>> callables = new ArrayList<>(segments.size());
        for (b segment : segments) {
            if (state == j.c) {
                segment.b();
                continue;
            }
            if (state == j.b) {
                segment.a();
                continue;
            }
            callables.add(Executors.callable(segment));
        }
        if (checkStopped()) {
            return;
        }
        try {
            com.ss.android.socialbase.downloader.impls.e.c(callables);
        } catch (InterruptedException ex) {
            throw new com.ss.android.socialbase.downloader.e.a_2(1020, ex);
        }
    }

    /**
     * Segment error callback. Errors other than 1047 and the space errors m.d.c flags are handled
     * here: record them, use a retry, report through dispatcher.b, and sleep for the retry delay
     * when aA() is true and the task is not in j.f. It then returns h.b so the segment retries;
     * the other errors go to b(x, l1).
     */
    @Override
    public final int a(com.ss.android.socialbase.downloader.e.a_2 x, long l1) {
        if (isPausedOrCanceled()) {
            return h.a;
        }
        if (x.a() != 1047 && !com.ss.android.socialbase.downloader.m.d.c(x)) {
            this.lastError = x;
            downloadInfo.e(-l1);
            segmentRepository.a(downloadInfo);
            if (consumeRetry(x)) {
                return h.a;
            }
            dispatcher.b(x, state == j.f);
            if (state != j.f && downloadInfo.aA()) {
                long delay = getRetryDelay();
                if (delay > 0L) {
                    com.ss.android.socialbase.downloader.f.a_2.c(TAG, decode(896, 931, 9791).concat(String.valueOf(delay)));
                    try {
                        // The sleep blocks the thread that reported the error. An interruption is
                        // only logged and h.b is still returned.
                        Thread.sleep(delay);
                    } catch (Throwable th) {
                        com.ss.android.socialbase.downloader.f.a_2.d(TAG,
                                new StringBuilder(decode(931, 950, 8965)).append(th.getMessage()).toString());
                    }
                }
            }
            return h.b;
        }
        return b(x, l1);
    }

    /**
     * Iterates over a clone because a(b) can remove segments from the live list while this loop
     * runs. A failure is only logged.
     */
    private void cancelSegments() {
        try {
            for (b segment : (ArrayList<b>) segments.clone()) {
                if (segment != null) {
                    segment.b();
                }
            }
        } catch (Throwable th) {
            com.ss.android.socialbase.downloader.f.a_2.c(TAG,
                    new StringBuilder(decode(872, 896, 9083)).append(th.toString()).toString());
        }
    }

    /**
     * Runs after every pass. handleFinalState() can change state, so whether to notify the handler
     * is decided first: a run ending in j.b or j.c does not call handler.a(this). A throw from
     * handleFinalState() is reported and ends the run.
     */
    private void finishRun() {
        boolean notifyEnd = state != j.b && state != j.c;
        boolean finished;
        try {
            finished = handleFinalState();
        } catch (Exception ex) {
            if (ex instanceof com.ss.android.socialbase.downloader.e.a_2) {
                dispatcher.a((com.ss.android.socialbase.downloader.e.a_2) ex);
            } else {
                dispatcher.a(new com.ss.android.socialbase.downloader.e.a_2(1046, ex));
            }
            finished = true;
        }
        // Not finished: pendingRetry makes run() go round again, and isRunning stays true.
        if (!finished) {
            pendingRetry = true;
            com.ss.android.socialbase.downloader.f.a_2.b(TAG, decode(557, 572, 4281));
        } else {
            isRunning.set(false);
            if (notifyEnd) {
                try {
                    com.ss.android.socialbase.downloader.impls.a_2 handler = com.ss.android.socialbase.downloader.downloader.c.v();
                    if (handler != null) {
                        handler.a(this);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    // A handler failure is only reported to the monitor with 1014; the run is
                    // still marked finished.
                    o monitor = taskHolder.f();
                    com.ss.android.socialbase.downloader.h.a_2.a(monitor, downloadInfo,
                            new com.ss.android.socialbase.downloader.e.a_2(1014,
                                    com.ss.android.socialbase.downloader.m.d.b(th, decode(572, 594, 2533))),
                            downloadInfo != null ? downloadInfo.q() : 0);
                }
            }
        }
    }

    /**
     * Checks the first response and passes the total size, tag and file name to dispatcher.a. A
     * tag change, code 412, or code 201 or 416 after progress throws RetryThrowable to restart
     * from byte 0, but only for an i.f connection. A response that is neither resumable nor
     * chunked is refused, and code 403 becomes 1047 so b(e.a_2, long) can try the header request.
     */
    private void handleResponse(com.ss.android.socialbase.downloader.i.d connection, long offset)
            throws com.ss.android.socialbase.downloader.e.a_2, RetryThrowable {
        if (connection == null) {
            return;
        }
        try {
            int code = connection.b();
            String codeHeader = connection.a(decode(0, 13, 9767));
            String infoHeader = connection.a(decode(13, 25, 1539));
            // The header value is stored through downloadInfo.h() only when ay() is still empty.
            if (TextUtils.isEmpty(downloadInfo.ay()) && !TextUtils.isEmpty(infoHeader)) {
                downloadInfo.h(infoHeader);
            }
            isResumable = com.ss.android.socialbase.downloader.m.d.a(code, codeHeader);
            isChunkedTransfer = com.ss.android.socialbase.downloader.m.d.b(code);
            downloadInfo.f(isResumable);
            String storedTag = downloadInfo.aq();
            String responseTag = connection.a(decode(25, 29, 4882));
            if (needsRestart(code, storedTag, responseTag)) {
                if (!(connection instanceof com.ss.android.socialbase.downloader.i.f)) {
                    throw new com.ss.android.socialbase.downloader.e.c(1002, code, "");
                }
                // A tag equal to the stored one is passed on as empty.
                if (!TextUtils.isEmpty(storedTag) && storedTag.equals(responseTag)) {
                    responseTag = "";
                }
                restartDownload(responseTag, decode(29, 56, 6076));
            }
            if (!isResumable && !isChunkedTransfer) {
                if (code == 403) {
                    throw new com.ss.android.socialbase.downloader.e.a_2(1047, decode(56, 81, 3531));
                }
                throw new com.ss.android.socialbase.downloader.e.c(1004, code,
                        decode(81, 103, 4553).concat(String.valueOf(code)));
            }
            // A chunked response cannot continue from a positive offset. An i.f connection
            // restarts with an empty tag; any other connection type fails with 1004.
            if (isChunkedTransfer && offset > 0L) {
                if (!(connection instanceof com.ss.android.socialbase.downloader.i.f)) {
                    throw new com.ss.android.socialbase.downloader.e.a_2(1004, decode(132, 171, 5774));
                }
                restartDownload("", decode(103, 132, 4218));
            }
            long contentLength = com.ss.android.socialbase.downloader.m.d.a(connection);
            String fileName = "";
            // The file name is only derived from the response when the info has none yet.
            if (TextUtils.isEmpty(downloadInfo.h())) {
                fileName = com.ss.android.socialbase.downloader.m.d.a(connection, downloadInfo.j());
            }
            // Flag 8 decides whether an unknown size is judged from the connection or from the
            // content length.
            isSizeUnknown = com.ss.android.socialbase.downloader.m.a_2.a(8)
                    ? com.ss.android.socialbase.downloader.m.d.b(connection)
                    : com.ss.android.socialbase.downloader.m.d.b(contentLength);
            // A zero length with a known size is only accepted on an i.f connection.
            if (!isSizeUnknown && contentLength == 0L && !(connection instanceof com.ss.android.socialbase.downloader.i.f)) {
                throw new com.ss.android.socialbase.downloader.e.a_2(1004, "");
            }
            long totalBytes;
            if (!isSizeUnknown) {
                String rangeHeader = com.ss.android.socialbase.downloader.m.d.b(connection, decode(171, 184, 5218));
                if (!TextUtils.isEmpty(rangeHeader) && com.ss.android.socialbase.downloader.m.a_2.a(2)) {
                    // With flag 2 and a range header, the total comes from that header. Otherwise
                    // it is the offset plus the content length: for example, offset 400 and length
                    // 600 give 1000.
                    totalBytes = com.ss.android.socialbase.downloader.m.d.a(rangeHeader);
                } else {
                    totalBytes = offset + contentLength;
                }
            } else {
                totalBytes = -1L;
            }
            if (checkStopped()) {
                return;
            }
            // When the setting is 1 and an expected size I() was given, a different total fails
            // with 1070; consumeRetry() treats 1070 like an empty retry counter.
            if (downloadInfo.I() > 0L
                    && com.ss.android.socialbase.downloader.k.a_2.a(downloadInfo.g()).c(decode(184, 207, 3248)) == 1
                    && downloadInfo.I() != totalBytes) {
                throw new com.ss.android.socialbase.downloader.e.a_2(1070,
                        new StringBuilder(decode(207, 226, 2687)).append(downloadInfo.I()).append(decode(226, 243, 5978))
                                .append(totalBytes).toString());
            }
            dispatcher.a(totalBytes, responseTag, fileName);
        } catch (com.ss.android.socialbase.downloader.e.a_2 ex) {
            throw ex;
        } catch (RetryThrowable ex) {
            throw ex;
        } catch (Throwable th) {
            // Errors of other types are passed to m.d.a with a message.
            com.ss.android.socialbase.downloader.m.d.a(th, decode(243, 264, 5280));
        }
    }

    /**
     * Checks for another stored record with the same key (downloader.c.a of the info) but a
     * different id. If handler.a reports the other id, this row is deleted and 1025 is thrown.
     * Otherwise the other record's chunks are read and its row removed. If bn() is true, its
     * record and chunks are moved to this id and RetryThrowable is thrown, so the attempt restarts
     * with that progress.
     */
    private void checkDuplicateTask() throws RetryThrowable, com.ss.android.socialbase.downloader.e.a_2 {
        int downloadId = downloadInfo.g();
        int keyId = com.ss.android.socialbase.downloader.downloader.c.a(downloadInfo);
        // When m.d.c(info) is true the task stops with 1009, which run() turns into j.e.
        if (com.ss.android.socialbase.downloader.m.d.c(downloadInfo)) {
            throw new com.ss.android.socialbase.downloader.e.a_2(1009, decode(853, 872, 3703));
        }
        com.ss.android.socialbase.downloader.g.c otherInfo = segmentRepository.b(keyId);
        if (otherInfo != null) {
            com.ss.android.socialbase.downloader.impls.a_2 handler = com.ss.android.socialbase.downloader.downloader.c.v();
            if (handler != null && otherInfo.g() != downloadId && otherInfo.a(downloadInfo)) {
                if (handler.a(otherInfo.g())) {
                    segmentRepository.f(downloadId);
                    throw new com.ss.android.socialbase.downloader.e.a_2(1025, decode(821, 853, 7189));
                }
                List<com.ss.android.socialbase.downloader.g.b> chunks = segmentRepository.c(keyId);
                com.ss.android.socialbase.downloader.m.d.a(downloadInfo);
                segmentRepository.f(keyId);
                if (otherInfo != null && otherInfo.bn()) {
                    downloadInfo.a(otherInfo, false);
                    segmentRepository.a(downloadInfo);
                    if (chunks != null) {
                        for (com.ss.android.socialbase.downloader.g.b chunk : chunks) {
                            // Each chunk gets this task's id before it is saved, so it is found
                            // under downloadId from now on.
                            chunk.a(downloadId);
                            segmentRepository.a(chunk);
                        }
                    }
                    throw new RetryThrowable(decode(782, 821, 3801));
                }
            }
        }
    }

    /**
     * Opens the main connection unless one is already open. Single-thread tasks try the cache
     * first and record n(2) on a hit. Failures flagged by m.d.b or m.d.a restart from byte 0
     * through RetryThrowable. Other failures are passed to m.d.a with a message, and if no
     * connection results, error 1022 is thrown.
     */
    private void createConnection(String url, List<com.ss.android.socialbase.downloader.g.e> headers)
            throws com.ss.android.socialbase.downloader.e.a_2, RetryThrowable {
        if (fileInfo != null) {
            return;
        }
        com.ss.android.socialbase.downloader.i.a.d cachedConnection = null;
        if (downloadInfo.br() == 1) {
            cachedConnection = com.ss.android.socialbase.downloader.i.a.a_2.a().b(url, headers);
        }
        if (cachedConnection != null) {
            fileInfo = cachedConnection;
            a(fileInfo);
            downloadInfo.n(2);
        } else {
            try {
                fileInfo = com.ss.android.socialbase.downloader.downloader.c.a(downloadInfo.o(), downloadInfo.K(), url,
                        headers, settings.c(decode(264, 280, 3125)), settings.c(decode(280, 304, 6545)) > 0, downloadInfo);
            } catch (com.ss.android.socialbase.downloader.e.a_2 ex) {
                throw ex;
            } catch (Throwable th) {
                if (com.ss.android.socialbase.downloader.m.d.b(th)) {
                    restartDownload("", decode(304, 317, 5119));
                } else if (!com.ss.android.socialbase.downloader.m.d.a(th)) {
                    com.ss.android.socialbase.downloader.m.d.a(th, decode(330, 351, 3505));
                } else {
                    restartDownload("", decode(317, 330, 3150));
                }
            } finally {
                // Records the response code even when opening failed; with no connection a()
                // writes -1 and an empty string.
                a(fileInfo);
            }
        }
        if (fileInfo == null) {
            throw new com.ss.android.socialbase.downloader.e.a_2(1022, new IOException(decode(351, 399, 6833)));
        }
    }

    /**
     * Applies URLs returned by the header request, telling the info whether the task is waiting in
     * j.g, and asks the handler through m() to resubmit this id. A null or empty list changes
     * nothing.
     */
    private void onUrlsRetried(List<String> list) {
        if (list != null && !list.isEmpty()) {
            downloadInfo.a(list, state == j.g);
            com.ss.android.socialbase.downloader.impls.a_2 handler = com.ss.android.socialbase.downloader.downloader.c.v();
            if (handler != null) {
                handler.m(downloadInfo.g());
            }
        }
    }

    /**
     * Decides whether progress must be discarded: code 412; stored and response tags both set and
     * different while resumable or chunked; or code 201 or 416 after some bytes were downloaded.
     * Example: tags "a" and "b" on a resumable response give true.
     */
    private boolean needsRestart(int code, String storedTag, String responseTag) {
        if (code == 412) {
            return true;
        }
        if (!TextUtils.isEmpty(storedTag) && !TextUtils.isEmpty(responseTag) && !storedTag.equals(responseTag)
                && (isChunkedTransfer || isResumable)) {
            return true;
        }
        return (code == 201 || code == 416) && downloadInfo.am() > 0L;
    }

    /**
     * Takes the task info and strategies from the holder. The delay strategy is the holder's own,
     * else q built from aB() when it is non-empty, else the global default. With a null holder the
     * info stays null, global settings are used, and resetRetryCount() leaves retryCount null.
     */
    public c(com.ss.android.socialbase.downloader.g.d taskHolder, Handler handler) {
        this.taskHolder = taskHolder;
        com.ss.android.socialbase.downloader.k.a_2 config;
        if (taskHolder != null) {
            downloadInfo = taskHolder.a();
            speedStrategy = taskHolder.g();
            this.fallbackStrategy = taskHolder.r();
            headerRequest = taskHolder.i();
            resumeChecker = taskHolder.j();
            t delayStrategy = taskHolder.h();
            if (delayStrategy == null) {
                com.ss.android.socialbase.downloader.g.c info = taskHolder.a();
                if (info != null) {
                    String delayConfig = info.aB();
                    if (!TextUtils.isEmpty(delayConfig)) {
                        delayStrategy = new q(delayConfig);
                    } else {
                        delayStrategy = com.ss.android.socialbase.downloader.downloader.c.D();
                    }
                } else {
                    delayStrategy = com.ss.android.socialbase.downloader.downloader.c.D();
                }
            }
            speedCalculator = delayStrategy;
            config = com.ss.android.socialbase.downloader.k.a_2.a(downloadInfo.g());
        } else {
            config = com.ss.android.socialbase.downloader.k.a_2.c();
        }
        settings = config;
        resetRetryCount();
        segmentRepository = com.ss.android.socialbase.downloader.downloader.c.q();
        defaultSpeedStrategy = com.ss.android.socialbase.downloader.downloader.c.A();
        defaultStrategy = com.ss.android.socialbase.downloader.downloader.c.C();
        // The dispatcher gets the caller's handler.
        dispatcher = new com.ss.android.socialbase.downloader.downloader.f(taskHolder, handler);
        alarmManager = com.ss.android.socialbase.downloader.downloader.c.f();
        // Set true at construction; only finishRun() clears it.
        isRunning = new AtomicBoolean(true);
    }

    /**
     * Returns true when state is j.c or j.b, or when the stored status is -2. A -2 status seen
     * before the state was set also switches state to j.b, so finishRun() reports it.
     */
    private boolean checkStopped() {
        if (!isPausedOrCanceled() && downloadInfo.q() != -2) {
            return false;
        }
        if (!isPausedOrCanceled()) {
            int newState;
            if (downloadInfo.q() == -2) {
                newState = j.b;
            } else {
                if (downloadInfo.q() != -4) {
                    return true;
                }
                newState = j.c;
            }
            state = newState;
        }
        return true;
    }

    /**
     * Sets state j.c and forwards to the engine when it exists. Without an engine, connections are
     * closed and finishRun() runs on the caller's thread. Started segments are stopped last.
     */
    public final void b() {
        state = j.c;
        if (engine != null) {
            engine.c();
        } else {
            closeConnections();
            state = j.c;
            finishRun();
        }
        cancelSegments();
    }

    /**
     * Called with a segment that should leave the list. In single-thread mode the list is not
     * used, so the call does nothing.
     */
    @Override
    public final void a(b segment) {
        if (!singleSegment) {
            synchronized (this) {
                segments.remove(segment);
            }
        }
    }

    /**
     * Called from the space callback while this object's lock is held. Unless the task was stopped
     * meanwhile, handler.m() asks for it to be resubmitted.
     */
    private void onSpaceReleased() {
        if (!checkStopped()) {
            com.ss.android.socialbase.downloader.impls.a_2 handler = com.ss.android.socialbase.downloader.downloader.c.v();
            if (handler != null) {
                handler.m(downloadInfo.g());
            }
        }
    }

    /**
     * Splits the total into equal parts; the division rounds down, so the open-ended last chunk
     * takes the remainder. Example: 1000 bytes on 3 threads give parts of 333: 0 to 332, 333 to
     * 665, and 666 to the end (334 bytes). Each chunk and the count are saved before the runnables
     * start.
     */
    private void splitAndStart(long totalBytes, int threadCount) throws com.ss.android.socialbase.downloader.e.a_2 {
        long partSize = totalBytes / threadCount;
        int downloadId = downloadInfo.g();
        List<com.ss.android.socialbase.downloader.g.b> chunks = new ArrayList<>();
        long start = 0L;
        for (int idx = 0; idx < threadCount; idx++) {
            // The last chunk is open-ended
            long end = idx == threadCount - 1 ? 0L : start + partSize - 1L;
            com.ss.android.socialbase.downloader.g.b chunk = new com.ss.android.socialbase.downloader.g.b.a_2(downloadId)
                    .a(idx).a(start).e(start).b(start).c(end).a();
            chunks.add(chunk);
            segmentRepository.a(chunk);
            start += partSize;
        }
        downloadInfo.d(threadCount);
        segmentRepository.a(downloadId, threadCount);
        startChunkRunnables(chunks, totalBytes);
    }

    /**
     * Discards saved chunks and the stored tag so the next attempt starts at byte 0. Unlike
     * restartDownload() it does not throw, and its own failures are only printed.
     */
    private void resetChunks() {
        try {
            segmentRepository.d(downloadInfo.g());
            com.ss.android.socialbase.downloader.m.d.a(downloadInfo);
            hasRangeSupport = false;
            downloadInfo.i("");
            segmentRepository.a(downloadInfo);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Retries left are L() minus aC(), floored at 0. Example: 5 and 2 give 3; 5 and 7 give 0. An
     * existing counter is reused rather than replaced, so code holding it sees the new value.
     */
    private void resetRetryCount() {
        com.ss.android.socialbase.downloader.g.c info = this.downloadInfo;
        if (info == null) {
            return;
        }
        int remaining = info.L() - this.downloadInfo.aC();
        if (remaining < 0) {
            remaining = 0;
        }
        AtomicInteger count = this.retryCount;
        if (count == null) {
            this.retryCount = new AtomicInteger(remaining);
            return;
        }
        count.set(remaining);
    }

    /**
     * Retry test used by run(). Errors flagged by m.d.b always retry, and in single-thread mode
     * the file is deleted once first. Other errors retry when retries are left, when bd() is true,
     * or for 1011 or an SSLHandshakeException with be() true; never for an instance of g.
     */
    @Override
    public final boolean a(com.ss.android.socialbase.downloader.e.a_2 a_) {
        if (com.ss.android.socialbase.downloader.m.d.b(a_)) {
            if (singleSegment && !cleanupDone) {
                com.ss.android.socialbase.downloader.m.d.a(downloadInfo);
                cleanupDone = true;
            }
            return true;
        }
        AtomicInteger count = this.retryCount;
        return (count != null && count.get() > 0 || downloadInfo.bd()
                || (a_.a() == 1011 || a_.getCause() != null && a_.getCause() instanceof SSLHandshakeException)
                && downloadInfo.be())
                && !(a_ instanceof g);
    }

    /**
     * Deletes the saved chunks and file state, stores the given tag and throws RetryThrowable, so
     * run() retries from byte 0 and uses up one retry.
     */
    private void restartDownload(String tag, String reason) throws RetryThrowable {
        segmentRepository.d(downloadInfo.g());
        com.ss.android.socialbase.downloader.m.d.a(downloadInfo);
        hasRangeSupport = false;
        downloadInfo.i(tag);
        segmentRepository.a(downloadInfo);
        throw new RetryThrowable(reason);
    }

    /**
     * Records the response code and the value m.b.a derives from it. A null connection, or one
     * whose code cannot be read, records -1 and an empty string.
     */
    @Override
    public final void a(com.ss.android.socialbase.downloader.i.d connection) {
        boolean recorded;
        if (connection != null) {
            try {
                int code = connection.b();
                downloadInfo.e(code);
                downloadInfo.g(com.ss.android.socialbase.downloader.m.b.a(code));
                recorded = true;
            } catch (Throwable th) {
                th.printStackTrace();
                recorded = false;
            }
        } else {
            recorded = false;
        }
        if (!recorded) {
            downloadInfo.e(-1);
            downloadInfo.g("");
        }
    }

    /**
     * Sets state j.b and forwards to the engine when it exists. Without an engine, connections are
     * closed and finishRun() runs on the caller's thread. Every started segment then gets a(),
     * over a clone of the list.
     */
    public final void a() {
        state = j.b;
        if (engine != null) {
            engine.b();
        } else {
            closeConnections();
            state = j.b;
            finishRun();
        }
        try {
            for (b segment : (ArrayList<b>) segments.clone()) {
                if (segment != null) {
                    segment.a();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * These two states make checkStopped() true and make the error callbacks return h.a.
     */
    private boolean isPausedOrCanceled() {
        return state == j.c || state == j.b;
    }

    /**
     * Sets state j.i and stops the segments. Chunks are reset unless z1 is true and a retry is
     * left. consumeRetry() may itself report an error and switch state to j.d. For j.i,
     * handleFinalState reports lastError and asks run() for another pass.
     */
    @Override
    public final void a(com.ss.android.socialbase.downloader.e.a_2 x, boolean z1) {
        com.ss.android.socialbase.downloader.f.a_2.b(TAG, decode(1135, 1159, 4141));
        state = j.i;
        this.lastError = x;
        cancelSegments();
        if (!z1 || !consumeRetry(x)) {
            resetChunks();
        }
    }

    /**
     * Marks the task failed with j.d and stops the segments; handleFinalState later reports
     * lastError through the dispatcher.
     */
    @Override
    public final void b(com.ss.android.socialbase.downloader.e.a_2 x) {
        com.ss.android.socialbase.downloader.f.a_2.b(TAG,
                new StringBuilder(decode(1313, 1321, 3495)).append(x.getMessage()).toString());
        state = j.d;
        this.lastError = x;
        cancelSegments();
    }

    /**
     * Delay for the next retry, from O() and N() on the info; 0 or less turns the alarm path off.
     */
    private long getRetryDelay() {
        return speedCalculator.a(downloadInfo.O(), downloadInfo.N());
    }

    private void closeHeadConnection() {
        com.ss.android.socialbase.downloader.i.d connection = pendingInfo;
        if (connection != null) {
            // The field is cleared after closing, so later checks treat the first connection as
            // absent.
            connection.c();
            pendingInfo = null;
        }
    }

    private void closeConnection() {
        com.ss.android.socialbase.downloader.i.f connection = this.fileInfo;
        if (connection != null) {
            connection.d();
            this.fileInfo = null;
        }
    }

    /**
     * Returns the future stored by a(Future), or null if none was set.
     */
    public final Future g() {
        return future;
    }

    @Override
    public final void c(com.ss.android.socialbase.downloader.e.a_2 a_) {
        com.ss.android.socialbase.downloader.g.c info = this.downloadInfo;
        if (info != null) {
            // bm() runs first, then the error is handled like a(e.a_2, boolean) with false, which
            // always resets chunks.
            info.bm();
        }
        a(a_, false);
    }

    public final void f() {
        // Records when the task was queued, for the delay run() stores, before dispatcher.a() is
        // called.
        startTimeMillis = System.currentTimeMillis();
        dispatcher.a();
    }

    /**
     * Returns the download id, or 0 when no task info exists.
     */
    public final int e() {
        com.ss.android.socialbase.downloader.g.c info = this.downloadInfo;
        if (info != null) {
            return info.g();
        }
        return 0;
    }

    /**
     * Both fields are cleared, so the next attempt opens new connections.
     */
    private void closeConnections() {
        closeHeadConnection();
        closeConnection();
    }

    public final boolean d() {
        return isRunning.get();
    }

    public final void a(Future future) {
        this.future = future;
    }

    public final com.ss.android.socialbase.downloader.g.d c() {
        return taskHolder;
    }

    // Decodes an entry of the encoded string table
    private static String decode(int start, int end, int key) {
        // XORs each table entry from start up to end with key into one character; the string's
        // length is end minus start.
        char[] chars = new char[end - start];
        for (int idx = 0; idx < end - start; idx++) {
            chars[idx] = (char) (ENCODED[start + idx] ^ key);
        }
        return new String(chars);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(t); the method never
        // returns.
        throw (T) thrown;
    }

    /**
     * Thrown to ask run()'s inner loop for another attempt, which uses up one retry. Because it
     * extends Throwable directly, handleResponse() and checkDuplicateTask() pass it on rather than
     * wrapping it.
     */
    private final class RetryThrowable extends Throwable {
        private String reason;

        public RetryThrowable(String reason) {
            super(reason);
            this.reason = reason;
        }

        /**
         * Used in the retry log line and in the 1018 and 1043 error messages.
         */
        public final String getReason() {
            return reason;
        }
    }
}
