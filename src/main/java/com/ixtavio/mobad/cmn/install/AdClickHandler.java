/*
 * Routes an ad click to one action chosen from the first material item of the ad: opening a deep
 * link, launching an installed app, starting a download or install, opening a landing page, or
 * firing an install callback through the dispatcher. The public click entry points build a
 * MonitorRequest that carries the material's monitor urls. routeAfterPrepare then picks an area
 * handler by ActionType, which reads that area's action code and hands it to postActionByCode.
 * Each branch records an event kind and result on that same request, reports through
 * AdStatReporter and sends it, so one click sends its request at most once along a branch.
 * startActivatingService starts a service in another installed app only after its version and
 * signing certificates match the signers the ad declares. startInstallFlow and requestDownload
 * begin download or prepare work outside the click path.
 */
package com.ixtavio.mobad.cmn.install;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ixtavio.cmn.an.crypt.CryptoUtils;
import com.ixtavio.cmn.an.crypt.Encoder;
import com.ixtavio.cmn.an.crypt.TextCodec;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.device.SignatureUtils;
import com.ixtavio.cmn.module.ui.widget.dialog.DialogListener;
import com.ixtavio.mobad.activity.web.model.ActivityParams;
import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.cmn.report.AdStatReporter;
import com.ixtavio.mobad.cmn.report.AdTaskRegistry;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.service.download.AdDownloadClient;
import com.ixtavio.mobad.cmn.service.core.dialog.AdDialog;
import com.ixtavio.mobad.cmn.service.core.dialog.AdDialogImpl;
import com.ixtavio.mobad.activity.video.callback.VideoActivityCallback;
import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.model.callback.ResultCallback;
import com.ixtavio.mobad.model.data.ActivatingData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.ApkSignerData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.track.ExposureHelper;
import com.ixtavio.mobad.service.device.OpenIdManager;
import com.ixtavio.mobad.service.monitor.MonitorRequest;
import com.ixtavio.mobad.service.monitor.MonitorSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告点击处理器
 */
public final class AdClickHandler {

    /**
     * Every log tag, log message, report key and report value in this class is read from this
     * table by decode, which XORs a slice with a key. Editing an entry or shifting entries changes
     * every string whose range covers it, including the separator built from the first 24 entries.
     */
    private static short[] encodedChars = {11912, 11950, 11967, 11996, 11917, 11950, 11951, 11934, 11953, 11994, 11967, 11932,
            11912, 11966, 11984, 11932, 11953, 11994, 11963, 11935, 11912, 11995, 11967, 11932, 4587, 4558, 4578, 4555,
            4548, 4558, 4550, 4559, 4568, 4909, 4872, 4900, 4877, 4866, 4872, 4864, 4873, 4894, 4327, 4325, 4340, 4298,
            4339, 4307, 4329, 4327, 4334, 4304, 4321, 4338, 4321, 4333, 4297, 4334, 4324, 4325, 4344, 4285, 3499, 3470,
            3490, 3467, 3460, 3470, 3462, 3471, 3480, 404, 408, 409, 387, 402, 399, 387, 471, 414, 409, 388, 387, 406,
            409, 404, 402, 408, 401, 471, 436, 408, 409, 387, 402, 399, 387, 416, 389, 406, 391, 391, 402, 389, 6693,
            6656, 6700, 6661, 6666, 6656, 6664, 6657, 6678, 1325, 1313, 1312, 1338, 1323, 1334, 1338, 1390, 1319, 1312,
            1341, 1338, 1327, 1312, 1325, 1323, 1313, 1320, 1390, 1295, 1325, 1338, 1319, 1336, 1319, 1338, 1335, 9068,
            9033, 9061, 9036, 9027, 9033, 9025, 9032, 9055, 242, 240, 225, 212, 246, 225, 252, 227, 252, 225, 236, 181,
            168, 181, 251, 224, 249, 249, 2494, 4162, 4163, 4177, 4154, 4143, 4852, 4817, 4861, 4820, 4827, 4817, 4825,
            4816, 4807, 907, 942, 898, 939, 932, 942, 934, 943, 952, 8555, 8562, 8530, 8552, 8550, 8559, 8508, 1171,
            1206, 1178, 1203, 1212, 1206, 1214, 1207, 1184, 6854, 6863, 6848, 6858, 6850, 6859, 6890, 6859, 6859, 6878,
            6850, 6855, 6848, 6853, 6890, 6882, 6895, 6878, 6853, 6895, 6848, 6858, 6909, 6906, 6891, 6872, 6859, 6848,
            6874, 6798, 6878, 6853, 6857, 6880, 6863, 6851, 6859, 6803, 1122, 1086, 1057, 1085, 1031, 1066, 1139, 543,
            535, 568, 531, 538, 533, 533, 542, 535, 614, 633, 609, 636, 606, 617, 632, 2316, 6358, 5152, 5125, 5161,
            5120, 5135, 5125, 5133, 5124, 5139, 4170, 4163, 4172, 4166, 4174, 4167, 4198, 4167, 4167, 4178, 4174, 4171,
            4172, 4169, 4198, 4206, 4195, 4178, 4169, 4195, 4172, 4166, 4209, 4214, 4199, 4180, 4167, 4172, 4182, 4098,
            4178, 4169, 4165, 4204, 4163, 4175, 4167, 1867, 1878, 1867, 1823, 1817, 1822, 1806, 7173, 7194, 7170, 7199,
            7229, 7178, 7195, 9326, 8182, 235, 206, 226, 203, 196, 206, 198, 207, 216, 1392, 1401, 1398, 1404, 1396,
            1405, 1372, 1405, 1405, 1384, 1396, 1393, 1398, 1395, 1372, 1364, 1369, 1384, 1395, 1369, 1398, 1404, 1355,
            1356, 1373, 1390, 1405, 1398, 1388, 1336, 1384, 1395, 1407, 1366, 1401, 1397, 1405, 1317, 5176, 5157, 5176,
            5246, 5241, 5236, 5227, 5245, 2232, 2205, 2225, 2200, 2199, 2205, 2197, 2204, 2187, 9263, 9254, 9257, 9251,
            9259, 9250, 9219, 9227, 9222, 9271, 9260, 9222, 9257, 9251, 9236, 9235, 9218, 9265, 9250, 9257, 9267, 9319,
            9271, 9260, 9248, 9225, 9254, 9258, 9250, 9338, 3067, 2983, 3000, 2980, 2974, 2995, 3050, 4802, 4749, 4742,
            4751, 4736, 4736, 4747, 4738, 4798, 4741, 4745, 4819, 9673, 9682, 9675, 9675, 4861, 4773, 4771, 4784, 4786,
            4794, 4754, 4798, 4799, 4773, 4788, 4799, 4773, 4844, 6289, 6282, 6291, 6291, 3476, 3532, 3530, 3545, 3547,
            3539, 3562, 3549, 3550, 3549, 3530, 3549, 3542, 3547, 3549, 3461, 5334, 5325, 5332, 5332, 48, 56, 23, 60,
            53, 58, 58, 49, 56, 1242, 1221, 1245, 1216, 1250, 1237, 1220, 7615, 7277, 7942, 7971, 7951, 7974, 7977,
            7971, 7979, 7970, 7989, 5923, 5930, 5925, 5935, 5927, 5934, 5903, 5895, 5898, 5947, 5920, 5898, 5925, 5935,
            5912, 5919, 5902, 5949, 5934, 5925, 5951, 5995, 5947, 5920, 5932, 5893, 5930, 5926, 5934, 4756, 4745, 4756,
            4800, 4806, 4801, 4817, 2868, 2859, 2867, 2862, 2828, 2875, 2858, 2053, 2576, 6270, 6235, 6263, 6238, 6225,
            6235, 6227, 6234, 6221, 4550, 4559, 4544, 4554, 4546, 4555, 4586, 4578, 4591, 4574, 4549, 4591, 4544, 4554,
            4605, 4602, 4587, 4568, 4555, 4544, 4570, 4494, 4574, 4549, 4553, 4576, 4559, 4547, 4555, 4499, 5813, 5800,
            5813, 5875, 5876, 5881, 5862, 5872, 197, 3395, 3430, 3402, 3427, 3436, 3430, 3438, 3431, 3440, 2168, 2161,
            2174, 2164, 2172, 2165, 2132, 2165, 2165, 2144, 2140, 2169, 2174, 2171, 2129, 2174, 2164, 2115, 2116, 2133,
            2150, 2165, 2174, 2148, 2096, 2175, 2144, 2165, 2174, 2096, 2164, 2165, 2165, 2144, 2172, 2169, 2174, 2171,
            2096, 2147, 2149, 2163, 2163, 2165, 2147, 2147, 2110, 2165, 2152, 2148, 2146, 2161, 2117, 2146, 2172, 2096,
            2093, 2096, 2043, 2014, 2034, 2011, 2004, 2014, 2006, 2015, 1992, 6910, 6903, 6904, 6898, 6906, 6899, 6866,
            6899, 6899, 6886, 6874, 6911, 6904, 6909, 6871, 6904, 6898, 6853, 6850, 6867, 6880, 6899, 6904, 6882, 6838,
            6905, 6886, 6899, 6904, 6838, 6898, 6899, 6899, 6886, 6906, 6911, 6904, 6909, 6838, 6896, 6903, 6911, 6906,
            6840, 6905, 6886, 6899, 6904, 6838, 6881, 6899, 6900, 175, 138, 166, 143, 128, 138, 130, 139, 156, 572, 537,
            565, 540, 531, 537, 529, 536, 527, 3805, 3796, 3803, 3793, 3801, 3792, 3832, 3804, 3793, 3793, 3801, 3792,
            3813, 3796, 3794, 3792, 3825, 3833, 3828, 3781, 3806, 3828, 3803, 3793, 3814, 3809, 3824, 3779, 3792, 3803,
            3777, 5610, 5602, 5581, 5606, 5615, 5600, 5600, 5611, 5602, 3843, 3878, 3850, 3875, 3884, 3878, 3886, 3879,
            3888, 26, 19, 28, 22, 30, 23, 54, 29, 5, 28, 30, 29, 19, 22, 23, 0, 51, 28, 22, 33, 38, 55, 4, 23, 28, 6,
            82, 2, 25, 21, 60, 19, 31, 23, 79, 3110, 3179, 3194, 3194, 3140, 3179, 3175, 3183, 3127, 4007, 4070, 4079,
            4030, 4022, 6203, 6242, 6245, 6267, 6186, 1669, 1677, 1698, 1673, 1664, 1679, 1679, 1668, 1677, 8483, 8508,
            8484, 8505, 8475, 8492, 8509, 9939, 3126, 4104, 4119, 4111, 4114, 4144, 4103, 4118, 6713, 490, 3147, 3182,
            3138, 3179, 3172, 3182, 3174, 3183, 3192, 299, 270, 290, 267, 260, 270, 262, 271, 280, 238, 245, 249, 215,
            240, 237, 234, 255, 242, 242, 210, 247, 237, 234, 251, 240, 251, 236, 190, 164, 2142, 2171, 2135, 2174,
            2161, 2171, 2163, 2170, 2157, 9555, 9590, 9562, 9587, 9596, 9590, 9598, 9591, 9568, 164, 173, 162, 168, 160,
            169, 142, 185, 184, 184, 163, 162, 141, 168, 143, 160, 165, 175, 167, 141, 175, 184, 165, 163, 162, 141,
            162, 168, 159, 152, 137, 186, 169, 162, 184, 236, 173, 168, 133, 184, 169, 161, 136, 173, 184, 173, 241,
            9262, 9269, 9260, 9260, 9732, 9734, 9745, 9782, 9738, 9744, 9751, 9734, 9728, 7554, 2750, 2748, 2731, 2742,
            2736, 2737, 2699, 2726, 2735, 2746, 8203, 8238, 8194, 8235, 8228, 8238, 8230, 8239, 8248, 3196, 3198, 3183,
            3144, 3182, 3177, 3197, 3186, 3189, 3196, 3151, 3170, 3179, 3198, 3110, 7561, 3236, 3201, 3245, 3204, 3211,
            3201, 3209, 3200, 3223, 2389, 2390, 2392, 2397, 2414, 2396, 2395, 2409, 2392, 2398, 2396, 2427, 2368, 2427,
            2379, 2390, 2382, 2378, 2396, 2379, 2329, 2380, 2379, 2389, 2308, 5506, 6677, 9461, 9424, 9468, 9429, 9434,
            9424, 9432, 9425, 9414, 869, 832, 876, 837, 842, 832, 840, 833, 854, 8455, 8453, 8466, 8463, 8464, 8455,
            8466, 8463, 8457, 8456, 8518, 8448, 8455, 8463, 8458, 2382, 2411, 2375, 2414, 2401, 2411, 2403, 2410, 2429,
            5522, 5520, 5511, 5530, 5509, 5522, 5511, 5530, 5532, 5533, 5587, 5525, 5522, 5530, 5535, 5587, 5533, 5532,
            5511, 5587, 5530, 5533, 5504, 5511, 5522, 5535, 5535, 6854, 3048, 3021, 3041, 3016, 3015, 3021, 3013, 3020,
            3035, 3151, 3142, 3145, 3139, 3147, 3138, 3171, 3138, 3138, 3159, 3179, 3150, 3145, 3148, 3174, 3145, 3139,
            3188, 3187, 3170, 3153, 3138, 3145, 3155, 3079, 3144, 3159, 3138, 3145, 3079, 3139, 3138, 3138, 3159, 3147,
            3150, 3145, 3148, 3079, 3156, 3154, 3140, 3140, 3138, 3156, 3156, 3081, 3138, 3167, 3155, 3157, 3142, 3186,
            3157, 3147, 3079, 3098, 3079, 6779, 6750, 6770, 6747, 6740, 6750, 6742, 6751, 6728, 6957, 6948, 6955, 6945,
            6953, 6944, 6913, 6944, 6944, 6965, 6921, 6956, 6955, 6958, 6916, 6955, 6945, 6934, 6929, 6912, 6963, 6944,
            6955, 6961, 7013, 6954, 6965, 6944, 6955, 7013, 6945, 6944, 6944, 6965, 6953, 6956, 6955, 6958, 7013, 6947,
            6948, 6956, 6953, 7019, 6954, 6965, 6944, 6955, 7013, 6957, 6954, 6952, 6944, 6965, 6948, 6946, 6944, 8333,
            8360, 8324, 8365, 8354, 8360, 8352, 8361, 8382, 9806, 9835, 9799, 9838, 9825, 9835, 9827, 9834, 9853, 7278,
            7243, 7271, 7246, 7233, 7243, 7235, 7242, 7261, 6442, 6461, 6443, 6445, 6452, 6444, 6501, 2519, 4045, 4050,
            4042, 4055, 4085, 4034, 4051, 7672, 5913, 5948, 5904, 5945, 5942, 5948, 5940, 5949, 5930, 5147, 5138, 5149,
            5143, 5151, 5142, 5175, 5142, 5127, 5138, 5146, 5151, 5155, 5138, 5140, 5142, 5170, 5149, 5143, 5152, 5159,
            5174, 5125, 5142, 5149, 5127, 5203, 5127, 5138, 5121, 5140, 5142, 5127, 5158, 5121, 5151, 5198, 1534, 1453,
            1451, 1469, 1469, 1467, 1453, 1453, 1520, 1796, 1819, 1795, 1822, 1852, 1803, 1818, 6421, 5101, 4466, 4439,
            4475, 4434, 4445, 4439, 4447, 4438, 4417, 4216, 4209, 4222, 4212, 4220, 4213, 4180, 4213, 4196, 4209, 4217,
            4220, 4160, 4209, 4215, 4213, 4177, 4222, 4212, 4163, 4164, 4181, 4198, 4213, 4222, 4196, 4144, 4196, 4209,
            4194, 4215, 4213, 4196, 4165, 4194, 4220, 4141, 7934, 7909, 7932, 7932, 2720, 2790, 2785, 2793, 2796, 2734,
            865, 836, 872, 833, 846, 836, 844, 837, 850, 9827, 9852, 9828, 9849, 9819, 9836, 9853, 8003, 6779, 6750,
            6770, 6747, 6740, 6750, 6742, 6751, 6728, 7893, 7900, 7891, 7897, 7889, 7896, 7924, 7891, 7886, 7881, 7900,
            7891, 7881, 7932, 7891, 7897, 7918, 7913, 7928, 7883, 7896, 7891, 7881, 7837, 7890, 7885, 7896, 7891, 7837,
            7892, 7891, 7886, 7881, 7900, 7891, 7881, 7837, 7899, 7900, 7892, 7889, 7827, 7890, 7885, 7896, 7891, 7837,
            7882, 7896, 7903, 2688, 2725, 2697, 2720, 2735, 2725, 2733, 2724, 2739, 1582, 1547, 1575, 1550, 1537, 1547,
            1539, 1546, 1565, 1599, 1590, 1593, 1587, 1595, 1586, 1554, 1583, 1571, 1573, 1590, 1558, 1587, 1556, 1595,
            1598, 1588, 1596, 1558, 1588, 1571, 1598, 1592, 1593, 1558, 1593, 1587, 1540, 1571, 1554, 1569, 1586, 1593,
            1571, 1655, 1590, 1587, 1566, 1571, 1586, 1594, 1555, 1590, 1571, 1590, 1642, 1043, 1032, 1041, 1041, 8642,
            8640, 8663, 8688, 8652, 8662, 8657, 8640, 8646, 687, 6489, 6491, 6476, 6481, 6487, 6486, 6508, 6465, 6472,
            6493, 1990, 2019, 1999, 2022, 2025, 2019, 2027, 2018, 2037, 6060, 6063, 6049, 6052, 6039, 6053, 6050, 6032,
            6049, 6055, 6053, 6112, 6069, 6066, 6060, 6141, 934, 899, 943, 902, 905, 899, 907, 898, 917, 9525, 9514,
            9522, 9519, 9485, 9530, 9515, 3471, 9246, 1285, 1312, 1292, 1317, 1322, 1312, 1320, 1313, 1334, 7327, 7318,
            7321, 7315, 7323, 7314, 7359, 7320, 7322, 7314, 7335, 7318, 7312, 7314, 7350, 7321, 7315, 7332, 7331, 7346,
            7297, 7314, 7321, 7299, 7383, 7303, 7324, 7312, 7353, 7318, 7322, 7314, 7370, 2025, 1978, 1980, 1962, 1962,
            1964, 1978, 1978, 2023, 1753, 1734, 1758, 1731, 1761, 1750, 1735, 3389, 4077, 4322, 4295, 4331, 4290, 4301,
            4295, 4303, 4294, 4305, 920, 913, 926, 916, 924, 917, 952, 927, 925, 917, 928, 913, 919, 917, 945, 926, 916,
            931, 932, 949, 902, 917, 926, 900, 976, 896, 923, 919, 958, 913, 925, 917, 973, 3855, 3860, 3853, 3853,
            8153, 8095, 8088, 8080, 8085, 8151, 9549, 9576, 9540, 9581, 9570, 9576, 9568, 9577, 9598, 5586, 5623, 5595,
            5618, 5629, 5623, 5631, 5622, 5601, 6408, 6401, 6414, 6404, 6412, 6405, 6454, 6409, 6404, 6405, 6415, 6433,
            6404, 6435, 6412, 6409, 6403, 6411, 6433, 6403, 6420, 6409, 6415, 6414, 6433, 6414, 6404, 6451, 6452, 6437,
            6422, 6405, 6414, 6420, 6464, 6401, 6404, 6441, 6420, 6405, 6413, 6436, 6401, 6420, 6401, 6493, 5146, 5121,
            5144, 5144, 5785, 5787, 5772, 5803, 5783, 5773, 5770, 5787, 5789, 3144, 7552, 7554, 7573, 7560, 7566, 7567,
            7605, 7576, 7569, 7556, 6697, 6668, 6688, 6665, 6662, 6668, 6660, 6669, 6682, 5435, 5426, 5437, 5431, 5439,
            5430, 5397, 5439, 5436, 5426, 5415, 5407, 5426, 5418, 5430, 5409, 5394, 5431, 5392, 5439, 5434, 5424, 5432,
            5394, 5424, 5415, 5434, 5436, 5437, 5394, 5437, 5431, 5376, 5415, 5398, 5413, 5430, 5437, 5415, 5491, 5426,
            5431, 5402, 5415, 5430, 5438, 5399, 5426, 5415, 5426, 5486, 2029, 2038, 2031, 2031, 142, 133, 143, 191, 134,
            191, 146, 155, 142, 9873, 9875, 9860, 9891, 9887, 9861, 9858, 9875, 9877, 4117, 1677, 1679, 1688, 1669,
            1667, 1666, 1720, 1685, 1692, 1673, 8732, 8761, 8725, 8764, 8755, 8761, 8753, 8760, 8751, 4314, 4307, 4316,
            4310, 4318, 4311, 4340, 4318, 4317, 4307, 4294, 4350, 4307, 4299, 4311, 4288, 4343, 4298, 4294, 4288, 4307,
            4339, 4310, 4337, 4318, 4315, 4305, 4313, 4339, 4305, 4294, 4315, 4317, 4316, 4339, 4316, 4310, 4321, 4294,
            4343, 4292, 4311, 4316, 4294, 4242, 4307, 4310, 4347, 4294, 4311, 4319, 4342, 4307, 4294, 4307, 4239, 4547,
            4568, 4545, 4545, 2638, 2629, 2639, 2687, 2630, 2687, 2642, 2651, 2638, 5892, 5894, 5905, 5942, 5898, 5904,
            5911, 5894, 5888, 1105, 3780, 3782, 3793, 3788, 3786, 3787, 3825, 3804, 3797, 3776, 2017, 2037, 2024, 2026,
            9701, 9664, 9708, 9669, 9674, 9664, 9672, 9665, 9686, 7780, 7745, 7789, 7748, 7755, 7745, 7753, 7744, 7767,
            1832, 1835, 1829, 1824, 1811, 1825, 1830, 1812, 1829, 1827, 1825, 1892, 1841, 1846, 1832, 1913, 6653, 6616,
            6644, 6621, 6610, 6616, 6608, 6617, 6606, 8003, 8038, 8010, 8035, 8044, 8038, 8046, 8039, 8048, 9340, 9305,
            9333, 9308, 9299, 9305, 9297, 9304, 9295};

    /**
     * Used only by action code 2, when the ad's action matches a fixed value, to fetch tracker
     * parameters before the install callback is reported.
     */
    private ExposureHelper exposureHelper;
    /**
     * Performs the side effects this class only decides on: opening deep links and urls, launching
     * apps, firing callbacks, preparing and starting downloads.
     */
    private ClickDispatcher dispatcher;
    /**
     * Passed to every dispatcher, reporter, tracker and package manager call; adId is sent with
     * most reports and is the prefix of generated session ids.
     */
    Context context;
    String adId;

    /**
     * Stores the collaborators as given, without null checks; a null dispatcher or exposure helper
     * only fails once a branch reaches it.
     */
    public AdClickHandler(Context context, String adId, ClickDispatcher dispatcher, ExposureHelper exposureHelper) {
        this.context = context;
        this.adId = adId;
        this.dispatcher = dispatcher;
        this.exposureHelper = exposureHelper;
    }

    /**
     * 处理广告点击
     *
     * @param view 点击对应的view，用于弹出对应的弹框
     */
    public final void handleClick(final AdItemData adItemData, final boolean isNotifyAdn, final int[] platFormViewIds,
                                  final ActionType deepInstallType, View view,
                                  final PkgInstallTracker.InstallRequest request, final ClickConfig clickConfig) {
        // When AdUtils asks for a confirmation dialog and a view is available, routing waits for
        // the user. Confirm and cancel both still route the click and differ only in skipDialog.
        // Cancel passes true, which later makes downloadAndReport report a download failure
        // instead of downloading.
        if (AdUtils.shouldShowDialog(context, adItemData, deepInstallType)) {
            if (null != view) {
                // The dialog is built on the main looper, so here routing happens later and
                // asynchronously, after handleClick has returned.
                Handler handler = new Handler(Looper.getMainLooper());
                final View targetView = view;
                handler.post(new Runnable() {
                    // Holds the dialog's title, message and button texts, read by decodeDialog
                    // from ranges 0-20, 20-22 and 22-24, each with its own key.
                    private final short[] dialogChars = {-15325, -14019, -10934, 3118, -25817, -25831, -25763,
                            -25802, -25831, -5921, -15373, 25724, -25734, -673, -12458, -6761, -6755, -10885, 5133,
                            25711, -1527, 15231, -3751, -12537};

                    @Override
                    public void run() {
                        // The activity is found by unwrapping the context of the root content
                        // view. If none is found, neither the dialog nor any routing happens, so
                        // the click produces no report at all.
                        Activity activity = findActivity(targetView.getRootView().findViewById(android.R.id.content));
                        if (null != activity) {
                            final AdDialog dialog = new AdDialogImpl(activity);
                            dialog.show(decodeDialog(0, 20, -25744), decodeDialog(20, 22, -19454),
                                    decodeDialog(22, 24, -23921), new DialogListener() {
                                @Override
                                public void onConfirm(View clickedView, int[] clickPosition) {
                                    // The confirmation is recorded before routing, so it is
                                    // counted even if the routed action later fails.
                                    AdUtils.recordDialogConfirm();
                                    // Confirm routes with no extra info and skipDialog false, the
                                    // same as the path without a dialog.
                                    prepareAndRoute(adItemData, isNotifyAdn, platFormViewIds,
                                            null, deepInstallType, false, request, clickConfig);
                                    // The dialog is dismissed and destroyed only after
                                    // prepareAndRoute returns. Heavy work inside the route runs on
                                    // SharedPools, so the dialog does not wait for it.
                                    dialog.dismiss();
                                    dialog.destroy();
                                }

                                @Override
                                public void onCancel() {
                                    // Cancel still routes the click, but skipDialog true turns an
                                    // install-mode-2 download into a reported download failure.
                                    prepareAndRoute(adItemData, isNotifyAdn, platFormViewIds,
                                            null, deepInstallType, true, request, clickConfig);
                                    dialog.dismiss();
                                    dialog.destroy();
                                }
                            });
                        }
                    }

                    // Builds a string of end minus start characters by XORing each dialogChars
                    // entry in the range with key; for example 0 to 20 yields a 20-character
                    // string.
                    private String decodeDialog(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (dialogChars[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            } else {
                // view为空的情况直接跳转
                prepareAndRoute(adItemData, isNotifyAdn, platFormViewIds, null,
                        deepInstallType, false, request, clickConfig);
            }
        } else {
            // No dialog is needed, so the click is routed at once on the calling thread.
            prepareAndRoute(adItemData, isNotifyAdn, platFormViewIds, null,
                    deepInstallType, false, request, clickConfig);
        }
    }

    /**
     * A click on a playing video ad: routed as a click on its main area.
     */
    public final void handleClick(AdItemData adItemData, VideoActivityCallback callback,
                                  PkgInstallTracker.InstallRequest installRequest) {
        // Passing a null view means the dialog check can never pause routing, and the null
        // ClickConfig makes prepareAndRoute use the click monitor urls rather than the delayed
        // ones.
        handleClick(adItemData, true, null, ActionType.MAIN, null, installRequest, null);
    }

    /**
     * A touch on a video ad's page at the given play time: routed at once with its extra params.
     */
    public final void handleTouchClick(AdItemData adItemData, int[] platFormViewIds, Map<String, String> extInfo,
                                       ReportCallback callback, long time, PkgInstallTracker.InstallRequest installRequest) {
        // Goes straight to prepareAndRoute, so no confirmation dialog is considered. The extra
        // params are copied into the report params by the main-area handler.
        prepareAndRoute(adItemData, true, platFormViewIds, extInfo, ActionType.MAIN, false, installRequest, null);
    }

    /**
     * 按延迟发送监测后处理广告点击
     */
    public final void installWithDelay(AdItemData adItemData, int[] platFormViewIds,
                                       Map<String, String> extInfo, ActionType actionType,
                                       long deepLinkDelay, PkgInstallTracker.InstallRequest request) {
        // Unlike prepareAndRoute, only the material's delay monitor urls are added, with
        // deepLinkDelay as the delay; click monitor urls are never added on this path.
        MonitorRequest recorder = MonitorSender.newRequest();
        if (adItemData != null) {
            try {
                List<MaterialData> materialDataList = adItemData.getMaterialDataList();
                // An empty or null material list throws here. The catch logs it and routing still
                // goes on with a request that has no urls.
                MaterialData materialData = materialDataList.get(0);
                if (materialData != null) {
                    List<String> deepInstallMonitorUrls = materialData.getDelayMonitorUrls();
                    if (null != deepInstallMonitorUrls && deepInstallMonitorUrls.size() > 0) {
                        recorder.withDelay(deepLinkDelay).addUrls(deepInstallMonitorUrls);
                    }
                }
            } catch (Exception e) {
                LoganLogger.warn(decode(2091, 2100, 9277), "", e);
            }
        }
        // Routing uses skipDialog false and no ClickConfig, so a download-mode-13 session is never
        // registered from this path.
        routeAfterPrepare(adItemData, true, platFormViewIds, extInfo, actionType, recorder, false, request, null);
    }

    /**
     * Outcomes are reported with status codes. 2 means action or package name is missing, and 3,
     * 4, 5 and 1 come from verifyInstalledSigners. 0 means the service was started, 6 that the
     * intent did not resolve to exactly one service, and 7 that an exception was thrown. Null ad
     * data or null activating data returns without any report.
     */
    public final void startActivatingService(AdItemData adItemData) {
        ActivatingData activatingData;
        if ((null == adItemData) || (null == adItemData.getActivatingData())) {
            return;
        } else {
            activatingData = adItemData.getActivatingData();
            // Both the service action and the target package name must be non-empty to go on;
            // otherwise code 2 is reported and nothing is started.
            if (null != activatingData && !TextUtils.isEmpty(activatingData.action)
                    && !TextUtils.isEmpty(activatingData.pkgName)) {
            } else {
                AdStatReporter.reportActivating(context, adId, null, 2);
                return;
            }
        }
        // verifyInstalledSigners reports its own failure code, so this early return adds no second
        // report.
        if (!verifyInstalledSigners(activatingData)) {
            return;
        }
        String serviceAction = activatingData.action;
        String appPkg = activatingData.pkgName;
        try {
            Intent intent = new Intent(serviceAction);
            intent.setPackage(appPkg);
            PackageManager pkgManager = context.getPackageManager();
            // setPackage limits resolution to the target app. Exactly one matching service is
            // required, so zero or several matches report 6 and start nothing.
            List<ResolveInfo> services = pkgManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
            if (null != services && services.size() == 1) {
                // The calling app's package name is sent as an extra so the started service can
                // see which app asked.
                intent.putExtra(decode(2035, 2039, 1927), context.getPackageName());
                context.startService(intent);
                AdStatReporter.reportActivating(context, adId, appPkg, 0);
            } else {
                AdStatReporter.reportActivating(context, adId, appPkg, 6);
            }
        } catch (Exception e) {
            LoganLogger.debug(decode(2039, 2048, 9636), "", e);
            AdStatReporter.reportActivating(context, adId, appPkg, 7);
        }
    }

    /**
     * Returns true only when the installed app exists, meets the minimum version code and its
     * signing certificates pair one-to-one with the declared signers. Each false return reports a
     * code first: 3 for not installed, 1 for another lookup error, 4 for a version that is too
     * low, 5 for a signer mismatch.
     */
    private boolean verifyInstalledSigners(final ActivatingData activatingData) {
        PackageManager packageManager = context.getPackageManager();
        Signature[] signatures;
        int versionCode;
        try {
            PackageInfo packageInfo;
            // From Android P on, signing certificates come from signingInfo's APK content signers;
            // older releases fall back to the signatures field, each requested together with
            // metadata.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = packageManager.getPackageInfo(activatingData.pkgName,
                        PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_META_DATA);
                if (null == packageInfo) {
                    AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 3);
                    return false;
                }
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                packageInfo = packageManager.getPackageInfo(activatingData.pkgName,
                        PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
                if (null == packageInfo) {
                    AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 3);
                    return false;
                }
                signatures = packageInfo.signatures;
            }
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LoganLogger.debug(decode(1104, 1113, 2319), decode(1113, 1140, 5619));
            AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 3);
            return false;
        } catch (Exception e) {
            LoganLogger.debug(decode(1080, 1089, 804), decode(1089, 1104, 8550), e);
            AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 1);
            return false;
        }
        // The installed version must be at least the minimum. For example a minimum of 120 against
        // installed 110 reports 4, while 120 against 120 passes.
        if (activatingData.minVersionCode > versionCode) {
            AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 4);
            return false;
        }
        if (null == activatingData.signers || null == signatures) {
            AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 5);
            return false;
        }
        // The counts must be equal and non-zero. Two declared signers against one installed
        // certificate fail here even if that one certificate would match.
        if ((activatingData.signers.size() <= 0) || (activatingData.signers.size() != signatures.length)) {
            AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 5);
            return false;
        }
        // Each installed certificate is wrapped so its three digests are computed at most once,
        // and only when a declared signer asks for them.
        List<SignatureHashes> sigsInstalled = new ArrayList<>(signatures.length);
        for (Signature sig : signatures) {
            SignatureHashes signatureHashes = new SignatureHashes(sig);
            sigsInstalled.add(signatureHashes);
        }
        // 每个声明的签名都要在已安装签名中各匹配一个
        for (ApkSignerData applySign : activatingData.signers) {
            // Matching is greedy: the first installed certificate that fits this declared signer
            // is taken.
            int index = matchSignerIndex(applySign, sigsInstalled);
            if (index < 0) {
                AdStatReporter.reportActivating(context, adId, activatingData.pkgName, 5);
                return false;
            } else {
                // Removing the matched certificate stops one installed certificate from satisfying
                // two declared signers. With the equal-count check above, this forces a one-to-one
                // pairing.
                sigsInstalled.remove(index);
            }
        }
        return true;
    }

    /**
     * Each non-empty hash of the declared signer must equal the matching digest of the installed
     * certificate, and an empty hash acts as a wildcard. For example a signer with primary p, no
     * secondary and tertiary t matches the first certificate whose primary is p and tertiary is t.
     * A signer with all three hashes empty is rejected outright rather than matching anything.
     */
    private static int matchSignerIndex(final ApkSignerData applySign, final List<SignatureHashes> sigsInstalled) {
        if (TextUtils.isEmpty(applySign.primaryHash) && TextUtils.isEmpty(applySign.secondaryHash)
                && TextUtils.isEmpty(applySign.tertiaryHash)) {
            return -1;
        }
        for (int i = 0; i < sigsInstalled.size(); i++) {
            SignatureHashes sigHashes = sigsInstalled.get(i);
            // If the installed digest could not be computed it is null, equals fails, and this
            // certificate is skipped.
            if (!TextUtils.isEmpty(applySign.primaryHash) && !applySign.primaryHash.equals(sigHashes.getPrimaryHash())) {
                continue;
            } else if (!TextUtils.isEmpty(applySign.secondaryHash)
                    && !applySign.secondaryHash.equals(sigHashes.getSecondaryHash())) {
                continue;
            } else if (!TextUtils.isEmpty(applySign.tertiaryHash)
                    && !applySign.tertiaryHash.equals(sigHashes.getTertiaryHash())) {
                continue;
            } else {
                return i;
            }
        }
        return -1;
    }

    /**
     * Caches three digests of one installed certificate, each produced by SignatureUtils.digest
     * with an algorithm name decoded from hashChars. Each digest is computed on first request, so
     * certificates that are never compared cost nothing.
     */
    private static final class SignatureHashes {
        private static short[] hashChars = {3251, 3258, 3307, 5258, 5295, 5251, 5290, 5285, 5295, 5287, 5294, 5305,
                3444, 3439, 3430, 3382, 6602, 6639, 6595, 6634, 6629, 6639, 6631, 6638, 6649, 3922, 3913, 3904, 3859,
                3860, 3863, 9068, 9033, 9061, 9036, 9027, 9033, 9025, 9032, 9055};
        private Signature signature;
        private String primaryHash;
        private String secondaryHash;
        private String tertiaryHash;

        public SignatureHashes(Signature signature) {
            this.signature = signature;
        }

        public String getPrimaryHash() {
            // The cache check uses isEmpty, so a digest that failed and stayed null is tried again
            // on every call.
            if (!TextUtils.isEmpty(primaryHash)) {
                return primaryHash;
            }
            try {
                // A failed digest is logged and leaves primaryHash null, and matchSignerIndex then
                // treats it as a mismatch.
                primaryHash = SignatureUtils.digest(decodeHash(0, 3, 3294), signature);
            } catch (Exception e) {
                LoganLogger.debug(decodeHash(3, 12, 5323), "", e);
            }
            return primaryHash;
        }

        public String getSecondaryHash() {
            if (!TextUtils.isEmpty(secondaryHash)) {
                return secondaryHash;
            }
            try {
                secondaryHash = SignatureUtils.digest(decodeHash(12, 16, 3335), signature);
            } catch (Exception e) {
                LoganLogger.debug(decodeHash(16, 25, 6539), "", e);
            }
            return secondaryHash;
        }

        public String getTertiaryHash() {
            if (!TextUtils.isEmpty(tertiaryHash)) {
                return tertiaryHash;
            }
            try {
                tertiaryHash = SignatureUtils.digest(decodeHash(25, 31, 3873), signature);
            } catch (Exception e) {
                LoganLogger.debug(decodeHash(31, 40, 9005), "", e);
            }
            return tertiaryHash;
        }

        /**
         * Same XOR scheme as decode, but over hashChars; the ranges used are 0-3, 3-12, 12-16,
         * 16-25, 25-31 and 31-40.
         */
        private static String decodeHash(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (hashChars[start + index] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Handles a click on the main area. The phase and view ids are fixed on the request, the
     * report params are built, and the material's main action code is dispatched. Only the first
     * material item is consulted, and null ad data or a null first item ends the click with
     * nothing reported or sent.
     */
    private void handleMainClick(AdItemData adItemData, boolean isNotifyAdn, int[] platFormViewIds,
                                 Map<String, String> extInfo, MonitorRequest recorder,
                                 boolean skipDialog, PkgInstallTracker.InstallRequest request,
                                 ClickConfig clickConfig) {
        LoganLogger.debug(decode(930, 939, 9490), decode(939, 986, 204)
                + ((adItemData != null) ? adItemData.toString() : decode(986, 990, 9280)));
        if (null == adItemData) {
            return;
        }
        List<MaterialData> materialDataList = adItemData.getMaterialDataList();
        MaterialData materialItem = materialDataList.get(0);
        if (null == materialItem) {
            return;
        }
        // Phase and view ids are set before dispatch so that whichever branch later adds the event
        // and sends the request carries them.
        recorder.withPhase(MonitorRequest.EventPhase.MAIN).withViewIds(platFormViewIds);
        // The caller's extra info is copied into a fresh map, so the entries added below never
        // change the caller's map.
        Map<String, String> subRcdParam = new HashMap<>();
        if (extInfo != null && !extInfo.isEmpty()) {
            subRcdParam.putAll(extInfo);
        }
        // Adds a fixed marker entry and the action code as a string, so each report shows which
        // area and code produced it.
        subRcdParam.put(decode(990, 999, 9829), decode(999, 1000, 7603));
        subRcdParam.put(decode(1000, 1010, 2783), String.valueOf(materialItem.getMainAction()));
        postActionByCode(materialItem.getMainAction(), adItemData, materialItem, isNotifyAdn, platFormViewIds,
                subRcdParam, recorder, skipDialog, request, clickConfig);
    }

    /**
     * Same flow as the main-area handler, but with the BUTTON phase and the material's button
     * action code.
     */
    private void handleButtonClick(AdItemData adItemData, boolean isNotifyAdn, int[] platFormViewIds,
                                   Map<String, String> extInfo, MonitorRequest recorder,
                                   boolean skipDialog, PkgInstallTracker.InstallRequest request,
                                   ClickConfig clickConfig) {
        LoganLogger.debug(decode(1522, 1531, 1647), decode(1531, 1577, 1623)
                + ((adItemData != null) ? adItemData.toString() : decode(1577, 1581, 1149)));
        if (null == adItemData) {
            return;
        }
        List<MaterialData> materialDataList = adItemData.getMaterialDataList();
        MaterialData materialItem = materialDataList.get(0);
        if (null == materialItem) {
            return;
        }
        recorder.withPhase(MonitorRequest.EventPhase.BUTTON).withViewIds(platFormViewIds);
        Map<String, String> subRcdParam = new HashMap<>();
        if (extInfo != null && !extInfo.isEmpty()) {
            subRcdParam.putAll(extInfo);
        }
        subRcdParam.put(decode(1581, 1590, 8611), decode(1590, 1591, 669));
        subRcdParam.put(decode(1591, 1601, 6456), String.valueOf(materialItem.getButtonAction()));
        postActionByCode(materialItem.getButtonAction(), adItemData, materialItem, isNotifyAdn, platFormViewIds,
                subRcdParam, recorder, skipDialog, request, clickConfig);
    }

    /**
     * Same flow as the main-area handler, but with the AREA phase and the material's area action
     * code.
     */
    private void handleAreaClick(AdItemData adItemData, boolean isNotifyAdn, int[] platFormViewIds,
                                 Map<String, String> extInfo, MonitorRequest recorder,
                                 boolean skipDialog, PkgInstallTracker.InstallRequest request,
                                 ClickConfig clickConfig) {
        LoganLogger.debug(decode(1765, 1774, 5523), decode(1774, 1820, 6496)
                + ((adItemData != null) ? adItemData.toString() : decode(1820, 1824, 5236)));
        if (null == adItemData) {
            return;
        }
        List<MaterialData> materialDataList = adItemData.getMaterialDataList();
        MaterialData materialItem = materialDataList.get(0);
        if (null == materialItem) {
            return;
        }
        recorder.withPhase(MonitorRequest.EventPhase.AREA).withViewIds(platFormViewIds);
        Map<String, String> subRcdParam = new HashMap<>();
        if (extInfo != null && !extInfo.isEmpty()) {
            subRcdParam.putAll(extInfo);
        }
        subRcdParam.put(decode(1824, 1833, 5880), decode(1833, 1834, 3195));
        subRcdParam.put(decode(1834, 1844, 7649), String.valueOf(materialItem.getAreaAction()));
        postActionByCode(materialItem.getAreaAction(), adItemData, materialItem, isNotifyAdn, platFormViewIds,
                subRcdParam, recorder, skipDialog, request, clickConfig);
    }

    /**
     * Same flow as the main-area handler with the FLOAT phase and float action code. It also adds
     * the business type from AdUtils to the report params.
     */
    private void handleFloatClick(AdItemData adItemData, boolean isNotifyAdn, int[] platFormViewIds,
                                  Map<String, String> extInfo, MonitorRequest recorder,
                                  boolean skipDialog, PkgInstallTracker.InstallRequest request,
                                  ClickConfig clickConfig) {
        LoganLogger.debug(decode(1844, 1853, 6760), decode(1853, 1904, 5459)
                + ((adItemData != null) ? adItemData.toString() : decode(1904, 1908, 1923)));
        if (null == adItemData) {
            return;
        }
        List<MaterialData> materialDataList = adItemData.getMaterialDataList();
        MaterialData materialItem = materialDataList.get(0);
        if (null == materialItem) {
            return;
        }
        recorder.withPhase(MonitorRequest.EventPhase.FLOAT).withViewIds(platFormViewIds);
        Map<String, String> subRcdParam = new HashMap<>();
        if (extInfo != null && !extInfo.isEmpty()) {
            subRcdParam.putAll(extInfo);
        }
        // The business type is computed for each click and sent as a string, so it follows the
        // current context rather than a cached value.
        int type = AdUtils.getBusinessType(context, adItemData);
        subRcdParam.put(decode(1908, 1917, 235), String.valueOf(type));
        subRcdParam.put(decode(1917, 1926, 9968), decode(1926, 1927, 4129));
        subRcdParam.put(decode(1927, 1937, 1772), String.valueOf(materialItem.getFloatAction()));
        postActionByCode(materialItem.getFloatAction(), adItemData, materialItem, isNotifyAdn, platFormViewIds,
                subRcdParam, recorder, skipDialog, request, clickConfig);
    }

    /**
     * Same flow as the float handler, with the END_PAGE phase and the material's end-page action
     * code.
     */
    private void handleEndPageClick(AdItemData adItemData, boolean isNotifyAdn, int[] platFormViewIds,
                                    Map<String, String> extInfo, MonitorRequest recorder,
                                    boolean skipDialog, PkgInstallTracker.InstallRequest request,
                                    ClickConfig clickConfig) {
        LoganLogger.debug(decode(1937, 1946, 8797), decode(1946, 2002, 4274)
                + ((adItemData != null) ? adItemData.toString() : decode(2002, 2006, 4525)));
        if (null == adItemData) {
            return;
        }
        List<MaterialData> materialDataList = adItemData.getMaterialDataList();
        MaterialData materialItem = materialDataList.get(0);
        if (null == materialItem) {
            return;
        }
        recorder.withPhase(MonitorRequest.EventPhase.END_PAGE).withViewIds(platFormViewIds);
        Map<String, String> subRcdParam = new HashMap<>();
        if (extInfo != null && !extInfo.isEmpty()) {
            subRcdParam.putAll(extInfo);
        }

        int type = AdUtils.getBusinessType(context, adItemData);
        subRcdParam.put(decode(2006, 2015, 2603), String.valueOf(type));
        subRcdParam.put(decode(2015, 2024, 5989), decode(2024, 2025, 1124));
        subRcdParam.put(decode(2025, 2035, 3749), String.valueOf(materialItem.getEndPageAction()));
        postActionByCode(materialItem.getEndPageAction(), adItemData, materialItem, isNotifyAdn, platFormViewIds,
                subRcdParam, recorder, skipDialog, request, clickConfig);
    }

    /**
     * Runs the action switch as a Runnable through SharedPools.executeSync. Code 1 tries a deep
     * link and falls back to the target url. 2 launches an installed app or reports an install
     * callback or download. 3 launches an installed app or installs through the target url. 4
     * launches by package, 5 opens the target url as a deep link, and 6 prepares with a callback.
     * Any other code does nothing, and the request is never sent.
     */
    private void postActionByCode(final int code, final AdItemData adItemData,
                                  final MaterialData materialItem, final boolean isNotifyAdn,
                                  final int[] platFormViewIds, final Map<String, String> extInfo,
                                  final MonitorRequest recorder, final boolean skipDialog,
                                  final PkgInstallTracker.InstallRequest request,
                                  final ClickConfig clickConfig) {
        SharedPools.executeSync(new Runnable() {
            // Holds the log texts and the action value compared in code 2, read by decodeAction.
            private final short[] actionChars = {-22632, -22595, -22639, -22600, -22601, -22595, -22603, -22596,
                    -22613, -17674, -17665, -17680, -17670, -17678, -17669, -17697, -17670, -17699, -17678, -17673,
                    -17667, -17675, -17697, -17667, -17686, -17673, -17679, -17680, -17697, -17680, -17670, -17715,
                    -17718, -17701, -17688, -17669, -17680, -17686, -17730, -17665, -17670, -17705, -17686, -17669,
                    -17677, -17702, -17665, -17686, -17665, -17757, -16493, -16504, -16495, -16495, -24678, -24698,
                    -24697, -24676, -24694, -24655, -24691, -24674, -24694};

            @Override
            public void run() {
                LoganLogger.debug(decodeAction(0, 9, -22567), decodeAction(9, 50, -17762)
                        + ((null != adItemData) ? adItemData.toString() : decodeAction(50, 54, -16387)));
                // adItemData is non-null here because every area handler returns early on null
                // before dispatching.
                String action = adItemData.getAction();
                switch (code) {
                    case 1:
                        launchDeepLinkOrDownload(adItemData, materialItem, isNotifyAdn, platFormViewIds,
                                extInfo, recorder, clickConfig);
                        break;
                    case 2:
                        // An app that is already installed is opened according to its launch mode,
                        // and no install is attempted.
                        if (PackageHelper.isPackageInstalled(context, materialItem.getPkgName())) {
                            dispatchByFlag(adItemData, materialItem, isNotifyAdn, platFormViewIds, extInfo,
                                    recorder, request);
                            break;
                        }

                        // When the ad's action equals the decoded value (ignoring case), the
                        // callback report waits for tracker parameters from the exposure helper.
                        // In onResult, the downloadKey from that result is passed where
                        // reportInstallCallback takes its uri parameter. The break that follows
                        // stops the install-mode checks below from also running.
                        if (decodeAction(54, 63, -24594).equalsIgnoreCase(action)) {
                            exposureHelper.requestTrackerParams(materialItem.getPkgName(), new ResultCallback() {
                                private final short[] trackerChars = {4072, 4045, 4065, 4040, 4039, 4045, 4037,
                                        4044, 4059, 3911, 3908, 3925, 3906, 3913, 3953, 3914, 3910, 3938, 3913, 3904,
                                        3919, 3919, 3908, 3917, 3841, 3918, 3919, 3955, 3908, 3922, 3924, 3917, 3925,
                                        3841, 3909, 3918, 3926, 3919, 3917, 3918, 3904, 3909, 3953, 3914, 3910, 3951,
                                        3904, 3916, 3908, 3868, 9077, 9070, 9079, 9079, 8861, 8897, 8922, 8918, 8946,
                                        8921, 8912, 8927, 8927, 8916, 8925, 8844, 5433, 5410, 5435, 5435};

                                @Override
                                public void onResult(String uriParam, String downloadKey, String installSuccessUrl,
                                                     String activateAppUrl) {
                                    LoganLogger.debug(decodeTracker(0, 9, 4009), decodeTracker(9, 50, 3873)
                                            + ((uriParam == null) ? decodeTracker(50, 54, 8987) : uriParam)
                                            + decodeTracker(54, 66, 8881)
                                            + ((downloadKey != null) ? downloadKey : decodeTracker(66, 70, 5463)));
                                    reportInstallCallback(adItemData, materialItem, downloadKey,
                                            isNotifyAdn, platFormViewIds, extInfo, recorder, request,
                                            installSuccessUrl, activateAppUrl);
                                }

                                private String decodeTracker(int start, int end, int key) {
                                    char[] chars = new char[end - start];
                                    for (int index = 0; index < end - start; index++) {
                                        chars[index] = (char) (trackerChars[start + index] ^ key);
                                    }
                                    return new String(chars);
                                }
                            }, materialItem.getInstallSuccessUrl(), materialItem.getActivateAppUrl());
                            break;
                        }
                        // Install mode 1 fires the material's callback data, mode 2 downloads
                        // directly, and any other mode reports an install callback using the
                        // material's own uri param and urls.
                        if (1 == materialItem.getAppInstallMode()) {
                            invokeInstallCallback(adItemData, materialItem, materialItem.getUriParam(), isNotifyAdn,
                                    platFormViewIds, extInfo, recorder, request);
                        } else if (2 == materialItem.getAppInstallMode()) {
                            downloadAndReport(adItemData, materialItem, isNotifyAdn, platFormViewIds, extInfo,
                                    recorder, skipDialog, request);
                        } else {
                            reportInstallCallback(adItemData, materialItem, materialItem.getUriParam(), isNotifyAdn,
                                    platFormViewIds, extInfo, recorder, request,
                                    materialItem.getInstallSuccessUrl(), materialItem.getActivateAppUrl());
                        }
                        break;
                    case 5:
                        handleDeepLink(adItemData, materialItem, isNotifyAdn, platFormViewIds, extInfo,
                                recorder);
                        break;
                    case 6:
                        handleWithCallback(adItemData, materialItem, isNotifyAdn, platFormViewIds, extInfo,
                                recorder, clickConfig);
                        break;
                    case 3:
                        // Code 3 differs from code 2 only when the app is absent: it routes the
                        // target url through dispatchByMaterialType and reports a download, with
                        // no callback step.
                        if (PackageHelper.isPackageInstalled(context, materialItem.getPkgName())) {
                            dispatchByFlag(adItemData, materialItem, isNotifyAdn, platFormViewIds, extInfo,
                                    recorder, request);
                        } else {
                            installWithConfig(adItemData, materialItem, isNotifyAdn, platFormViewIds, extInfo,
                                    recorder, request, clickConfig);
                        }
                        break;
                    case 4: {
                        launchInstalledApp(adItemData, materialItem, isNotifyAdn, platFormViewIds,
                                extInfo, recorder);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Builds report params with the uri param when it is present. The outcome of
            // dispatcher.notifyInstallCallback decides whether install tracking starts and which
            // result is recorded. In both outcomes the click is reported and the request sent; if
            // either data object is null, nothing is reported and the request is never sent.
            private void reportInstallCallback(AdItemData adItemData, MaterialData materialItem,
                                               String uriParam, boolean isNotifyAdn, int[] platFormViewIds,
                                               Map<String, String> extInfo, MonitorRequest recorder,
                                               PkgInstallTracker.InstallRequest request,
                                               String installSuccessUrl, String activateAppUrl) {
                if (null != adItemData && null != materialItem) {
                    LoganLogger.debug(decode(387, 396, 2297), decode(396, 426, 9287) + materialItem.getPkgName()
                            + decode(426, 433, 3031) + adId
                            + decode(433, 445, 4846) + ((uriParam != null) ? uriParam : decode(445, 449, 9639))
                            + decode(449, 463, 4817)
                            + ((installSuccessUrl != null) ? installSuccessUrl : decode(463, 467, 6399))
                            + decode(467, 483, 3512)
                            + ((activateAppUrl != null) ? activateAppUrl : decode(483, 487, 5304)));

                    Map<String, String> subRcdParam = new HashMap<>();
                    if (null != extInfo && extInfo.size() > 0) {
                        subRcdParam.putAll(extInfo);
                    }
                    if (!StringUtils.isEmpty(uriParam)) {
                        subRcdParam.put(decode(487, 496, 84), uriParam);
                    }
                    // Only a true return starts install tracking, so a failed notification never
                    // leaves a pending install watch.
                    boolean reported = dispatcher.notifyInstallCallback(context, materialItem.getPkgName(), adId,
                            uriParam, materialItem.getExtraData(), installSuccessUrl, activateAppUrl);
                    if (reported) {
                        trackInstall(adItemData, materialItem, request);
                        subRcdParam.put(decode(496, 503, 1200), decode(503, 504, 7566));

                        recorder.withEvent(MonitorRequest.EventKind.INSTALL_CALLBACK).withResult(decode(504, 505, 7260));
                        LoganLogger.warn(decode(505, 514, 8007),
                                decode(514, 543, 5963) + materialItem.getPkgName() + decode(543, 550, 4788));
                    } else {
                        subRcdParam.put(decode(550, 557, 2910), decode(557, 558, 2101));
                        recorder.withEvent(MonitorRequest.EventKind.INSTALL_CALLBACK).withResult(decode(558, 559, 2592));
                        LoganLogger.warn(decode(559, 568, 6207),
                                decode(568, 598, 4526) + materialItem.getPkgName() + decode(598, 606, 5781));
                    }
                    AdStatReporter.reportClick(context, adId, adItemData, materialItem, isNotifyAdn,
                            platFormViewIds, subRcdParam);
                    recorder.send(context);
                }
            }

            // Same XOR scheme as decode, but over actionChars: 0-9 and 9-50 for the log text,
            // 50-54 for the null placeholder, 54-63 for the action compared in code 2.
            private String decodeAction(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (actionChars[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * 通过deeplink调起，失败时走应用拉起
     */
    private boolean launchByPackage(AdItemData adItemData, MaterialData materialData,
                                    boolean isNotifyAdn, int[] platFormViewIds, Map<String, String> extInfo,
                                    MonitorRequest recorder) {
        // Tries the material's deep link url, held in md5 here. On success it reports the deep
        // link open, records OPEN_DEEPLINK and sends the request. On failure or an empty url it
        // falls back to launchInstalledApp, which records, reports and sends on its own, so the
        // request is sent once either way.
        boolean result = false;
        if (null == adItemData || null == materialData) {
            return result;
        }
        try {
            final String md5 = materialData.getDeepLinkUrl();
            if (!StringUtils.isEmpty(md5) && dispatcher.openDeepLink(context, md5)) {
                AdStatReporter.reportDeepLinkOpen(context, adId, adItemData, materialData, isNotifyAdn,
                        platFormViewIds, extInfo);
                recorder.withEvent(MonitorRequest.EventKind.OPEN_DEEPLINK).withResult(decode(1140, 1141, 6903));
                recorder.send(context);
                result = true;
                LoganLogger.debug(decode(1141, 1150, 2985), decode(1150, 1208, 3111) + md5);
            } else {
                result = launchInstalledApp(adItemData, materialData, isNotifyAdn, platFormViewIds, extInfo,
                        recorder);
                LoganLogger.debug(decode(1208, 1217, 6714), decode(1217, 1274, 6981));
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(1274, 1283, 8396), "", e);
        }
        return result;

    }

    /**
     * 按包名拉起已安装的应用
     */
    private boolean launchInstalledApp(AdItemData adItemData, MaterialData materialData,
                                       boolean isNotifyAdn, int[] platFormViewIds, Map<String, String> extInfo,
                                       MonitorRequest recorder) {
        // Launches the app by the material's package name. Success and failure are both recorded
        // as LAUNCH_APP with different result values, reported through reportLaunch and sent.
        // Returns true only when the dispatcher says the launch worked; dispatchByFlag relies on
        // that to notify the install request.
        boolean result = false;

        if (null == adItemData || null == materialData) {
            return result;
        }
        try {
            Map<String, String> subRcdParam = new HashMap<>();
            if (null != extInfo && extInfo.size() > 0) {
                subRcdParam.putAll(extInfo);
            }

            // The package name, not a url, goes to dispatcher.launchApp; an empty package name
            // takes the failure branch without calling the dispatcher.
            String deeplink = materialData.getPkgName();
            if (!StringUtils.isEmpty(deeplink) && dispatcher.launchApp(context, deeplink)) {
                subRcdParam.put(decode(1635, 1642, 9567), decode(1642, 1643, 3518));
                recorder.withEvent(MonitorRequest.EventKind.LAUNCH_APP).withResult(decode(1643, 1644, 9263));
                result = true;
                LoganLogger.debug(decode(1644, 1653, 1348), decode(1653, 1686, 7415) + deeplink + decode(1686, 1695, 1993));
            } else {
                subRcdParam.put(decode(1695, 1702, 1715), decode(1702, 1703, 3341));
                recorder.withEvent(MonitorRequest.EventKind.LAUNCH_APP).withResult(decode(1703, 1704, 4061));
                LoganLogger.debug(decode(1704, 1713, 4259), decode(1713, 1746, 1008)
                        + ((null == deeplink) ? decode(1746, 1750, 3937) : deeplink) + decode(1750, 1756, 8185));
            }

            AdStatReporter.reportLaunch(context, adItemData, materialData, isNotifyAdn, platFormViewIds, subRcdParam);
            recorder.send(context);
        } catch (Exception e) {
            LoganLogger.warn(decode(1756, 1765, 9484), "", e);
        }
        return result;
    }

    /**
     * 通过deeplink调起，失败时按目标链接分发
     */
    private void launchDeepLinkOrDownload(AdItemData adItemData, MaterialData materialData,
                                          boolean isNotifyAdn, int[] platFormViewIds, Map<String, String> customParams,
                                          MonitorRequest recorder, ClickConfig clickConfig) {

        // A successful deep link reports the open and sends the request, then returns. Otherwise
        // the target url goes through dispatchByMaterialType, which records and sends the request,
        // and then the click is reported with the caller's params.
        if (adItemData == null || materialData == null) {
            return;
        }

        try {
            String md5 = materialData.getDeepLinkUrl();
            if (!StringUtils.isEmpty(md5) && dispatcher.openDeepLink(context, md5)) {
                AdStatReporter.reportDeepLinkOpen(context, adId, adItemData, materialData, isNotifyAdn,
                        platFormViewIds, customParams);
                recorder.withEvent(MonitorRequest.EventKind.OPEN_DEEPLINK).withResult(decode(606, 607, 244));
                recorder.send(context);
                LoganLogger.debug(decode(607, 616, 3330), decode(616, 674, 2064) + md5);
                return;
            }
            // No install request is passed here, so a download started from this path does not
            // hand one to AdUtils.
            dispatchByMaterialType(materialData.getTargetUrl(), adItemData, isNotifyAdn, recorder, null, clickConfig);
            AdStatReporter.reportClick(context, adId, adItemData, materialData, isNotifyAdn,
                    platFormViewIds, customParams);

            LoganLogger.debug(decode(674, 683, 1978), decode(683, 735, 6806));
        } catch (Exception e) {
            LoganLogger.warn(decode(735, 744, 238), "", e);
        }
    }

    /**
     * 打开目标链接
     */
    private void handleDeepLink(AdItemData adItemData, MaterialData materialData, boolean isNotifyAdn,
                                int[] platFormViewIds, Map<String, String> customParams, MonitorRequest recorder) {
        // Opens the material's target url through openDeepLink, unlike the other deep link paths
        // that use the deep link url. Success and failure set different result values, and both
        // report the click and send the request.
        if (adItemData == null || materialData == null) {
            return;
        }
        try {

            Map<String, String> subRcdParam = new HashMap<>();
            if (null != customParams && 0 < customParams.size()) {
                subRcdParam.putAll(customParams);
            }

            String deeplink = materialData.getTargetUrl();
            if (!StringUtils.isEmpty(deeplink) && dispatcher.openDeepLink(context, deeplink)) {
                recorder.withEvent(MonitorRequest.EventKind.OPEN_DEEPLINK).withResult(decode(1308, 1309, 2534));
                subRcdParam.put(decode(1309, 1316, 4007), decode(1316, 1317, 7625));
                LoganLogger.debug(decode(1317, 1326, 5976), decode(1326, 1363, 5235) + deeplink + decode(1363, 1372, 1502));
            } else {
                subRcdParam.put(decode(1372, 1379, 1902), decode(1379, 1380, 6437));
                recorder.withEvent(MonitorRequest.EventKind.OPEN_DEEPLINK).withResult(decode(1380, 1381, 5085));
                LoganLogger.debug(decode(1381, 1390, 4403), decode(1390, 1427, 4112)
                        + ((null == deeplink) ? decode(1427, 1431, 7824) : deeplink) + decode(1431, 1437, 2688));
            }
            AdStatReporter.reportClick(context, adId, adItemData, materialData, isNotifyAdn, platFormViewIds, subRcdParam);
            recorder.send(context);
        } catch (Exception e) {
            LoganLogger.warn(decode(1437, 1446, 800), "", e);
        }
    }


    private void invokeInstallCallback(AdItemData itemData, MaterialData materialData,
                                       String downloadKey, boolean isNotifyAdn, int[] platFormViewIds,
                                       Map<String, String> customParams, MonitorRequest recorder,
                                       PkgInstallTracker.InstallRequest request) {
        // Fires the material's callback data through the dispatcher. On success install tracking
        // starts; either way the click is reported and the request sent. The downloadKey argument
        // is what the caller passes, the material's uri param in action code 2, and it is added to
        // the report only when non-empty.
        if (null == itemData || null == materialData) {
            return;
        }

        LoganLogger.debug(decode(198, 207, 1234),
                decode(207, 245, 6830) + materialData.getPkgName() + decode(245, 252, 1102) + adId);
        Map<String, String> subRcdParam = new HashMap<>();
        if (null != customParams && 0 < customParams.size()) {
            subRcdParam.putAll(customParams);
        }
        if (!StringUtils.isEmpty(downloadKey)) {
            subRcdParam.put(decode(252, 261, 635), downloadKey);
        }
        boolean reported = dispatcher.invokeCallback(context, materialData.getCallbackData());
        if (reported) {
            trackInstall(itemData, materialData, request);
            subRcdParam.put(decode(261, 268, 524), decode(268, 269, 2365));
            recorder.withEvent(MonitorRequest.EventKind.INSTALL_CALLBACK).withResult(decode(269, 270, 6375));
            LoganLogger.debug(decode(270, 279, 5217),
                    decode(279, 316, 4130) + materialData.getPkgName() + decode(316, 323, 1899));
        } else {
            subRcdParam.put(decode(323, 330, 7279), decode(330, 331, 9310));
            recorder.withEvent(MonitorRequest.EventKind.INSTALL_CALLBACK).withResult(decode(331, 332, 8134));
            LoganLogger.debug(decode(332, 341, 170),
                    decode(341, 379, 1304) + materialData.getPkgName() + decode(379, 387, 5144));
        }
        AdStatReporter.reportClick(context, adId, itemData, materialData, isNotifyAdn, platFormViewIds, subRcdParam);
        recorder.send(context);
    }

    private void downloadAndReport(AdItemData itemData, MaterialData materialData, boolean isNotifyAdn,
                                   int[] platFormViewIds, Map<String, String> customParams,
                                   MonitorRequest recorder, boolean skipDialog,
                                   PkgInstallTracker.InstallRequest request) {
        // Starts a direct download from the material's download info. When that info is absent it
        // returns without reporting or sending the request.
        if (null == itemData || null == materialData) {
            return;
        }

        try {
            Map<String, String> subRcdParam = new HashMap<>();
            if (null != customParams && 0 < customParams.size()) {
                subRcdParam.putAll(customParams);
            }

            if (null == materialData.getDownloadInfo()) {
                return;
            }

            String downloadUrl = materialData.getDownloadInfo().getUrl();
            String deeplink = materialData.getDownloadInfo().getDeeplink();
            String md5 = materialData.getDownloadInfo().getMd5();
            String backUpUrl = materialData.getDownloadInfo().getBackupUrl();
            LoganLogger.debug(decode(793, 802, 3906), decode(802, 837, 114) + deeplink
                    + decode(837, 846, 3082) + md5 + decode(846, 851, 3979) + backUpUrl
                    + decode(851, 856, 6167) + downloadUrl);
            if (!StringUtils.isEmpty(materialData.getUriParam())) {
                subRcdParam.put(decode(856, 865, 1761), materialData.getUriParam());
            }
            // A download needs skipDialog false plus a non-empty url and deep link. A cancelled
            // confirmation dialog, or a missing url or deep link, reports a download failure
            // instead.
            if (!skipDialog && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(deeplink)) {
                // Tracking is registered before the download is requested, so an install that
                // finishes quickly is still matched to this ad.
                trackInstall(itemData, materialData, request);
                // 下载
                AdDownloadClient.getInstance(context).requestDownload(md5, materialData.getPkgName(), downloadUrl,
                        backUpUrl, null, itemData);
                subRcdParam.put(decode(865, 872, 8521), decode(872, 873, 9954));
                recorder.withEvent(MonitorRequest.EventKind.DIRECT_DOWNLOAD).withResult(decode(873, 874, 3079));
                AdStatReporter.reportClick(context, adId, itemData, materialData, isNotifyAdn, platFormViewIds,
                        subRcdParam);
            } else {
                subRcdParam.put(decode(874, 881, 4194), decode(881, 882, 6665));
                recorder.withEvent(MonitorRequest.EventKind.DIRECT_DOWNLOAD).withResult(decode(882, 883, 474));
                AdStatReporter.reportDownloadFail(context, adId, itemData, materialData, isNotifyAdn,
                        platFormViewIds, subRcdParam);
            }
            // The request is sent in both branches, after the click or failure report.
            recorder.send(context);
        } catch (Exception e) {
            LoganLogger.warn(decode(883, 892, 3082), "", e);
        }
    }


    /**
     * With a deep link url present, the dispatcher prepares it, and reporting is left to
     * PrepareCallback, so nothing is sent here. Without one, the target url is dispatched at once
     * and the click reported with a marker.
     */
    private void handleWithCallback(AdItemData adItemData, MaterialData materialItem,
                                    boolean isNotifyAdn, int[] platFormViewIds, Map<String, String> customParams,
                                    MonitorRequest recorder, ClickConfig clickConfig) {
        if (null == adItemData || null == materialItem) {
            return;
        }

        try {
            Map<String, String> subRcdParam = new HashMap<>();
            if (null != customParams && 0 < customParams.size()) {
                subRcdParam.putAll(customParams);
            }

            if (!StringUtils.isEmpty(materialItem.getDeepLinkUrl())) {
                PrepareCallback callback = new PrepareCallback(adItemData, materialItem, isNotifyAdn,
                        platFormViewIds, subRcdParam, recorder, clickConfig);
                // Returning right after this call means the request and report depend on the
                // dispatcher calling the callback.
                dispatcher.prepareWithCallback(context, adItemData.getPosId(), adItemData.getRequestId(),
                        materialItem.getDeepLinkUrl(), callback, materialItem.getExtraData());
                return;
            }
            dispatchByMaterialType(materialItem.getTargetUrl(), adItemData, isNotifyAdn, recorder, null, clickConfig);
            // The same marker pair that PrepareCallback.onFail adds, so an immediate dispatch and
            // a failed prepare report alike.
            subRcdParam.put(decode(1446, 1453, 9737), decode(1453, 1454, 8051));
            AdStatReporter.reportClick(context, adId, adItemData, materialItem, isNotifyAdn,
                    platFormViewIds, subRcdParam);
            LoganLogger.debug(decode(1454, 1463, 6714), decode(1463, 1513, 7869));
        } catch (Exception e) {
            LoganLogger.warn(decode(1513, 1522, 2753), "", e);
        }
    }

    /**
     * Finishes a deferred prepare. onSuccess sends the recorder and reports the click; onFail
     * dispatches the target url, which sends the recorder, and then reports.
     */
    private class PrepareCallback implements com.ixtavio.mobad.model.callback.PrepareCallback {

        /**
         * The click details are captured when prepareWithCallback is called, because its outcome
         * arrives later, possibly on another thread.
         */
        private AdItemData adItemData;
        private MaterialData materialItem;
        private boolean isNotifyAdn;
        private int[] platFormViewIds;
        private Map<String, String> customParams;
        private MonitorRequest recorder;
        private ClickConfig clickConfig;

        public PrepareCallback(final AdItemData adItemData,
                               final MaterialData materialItem,
                               boolean isNotifyAdn, int[] platFormViewIds,
                               Map<String, String> customParams,
                               MonitorRequest recorder,
                               ClickConfig clickConfig) {
            this.adItemData = adItemData;
            this.materialItem = materialItem;
            this.isNotifyAdn = isNotifyAdn;
            this.platFormViewIds = platFormViewIds;
            this.customParams = customParams;
            this.recorder = recorder;
            this.clickConfig = clickConfig;
        }

        @Override
        public void onSuccess() {
            // Uses the same OPEN_DEEPLINK result value as a direct deep link success, so deferred
            // and immediate opens are recorded alike.
            recorder.withEvent(MonitorRequest.EventKind.OPEN_DEEPLINK).withResult(decode(606, 607, 244));
            recorder.send(context);
            AdStatReporter.reportClick(context, adId, adItemData, materialItem, isNotifyAdn, platFormViewIds,
                    customParams);
        }

        @Override
        public void onFail(String reason) {
            // 准备失败时按目标链接分发
            dispatchByMaterialType(materialItem.getTargetUrl(), adItemData, isNotifyAdn, recorder, null,
                    clickConfig);
            // customParams is the private copy built in handleWithCallback, so adding the marker
            // here does not touch the caller's map.
            customParams.put(decode(1446, 1453, 9737), decode(1453, 1454, 8051));
            AdStatReporter.reportClick(context, adId, adItemData, materialItem, isNotifyAdn, platFormViewIds,
                    customParams);
        }
    }

    /**
     * Starts a download for the given url when the url is non-empty and the ad has material. The
     * download key is built only if the url contains the separator, otherwise it stays empty. The
     * url is wrapped with monitor parameters from the still-unsent request, and
     * dispatchByMaterialType sends that request afterwards.
     */
    private void startDownloadTask(String dmd5, AdItemData itemData, boolean isNotifyAdn,
                                   MonitorRequest recorder, PkgInstallTracker.InstallRequest request,
                                   ClickConfig clickConfig) {
        if (!StringUtils.isEmpty(dmd5) && itemData != null
                && itemData.getMaterialDataList() != null && itemData.getMaterialDataList().size() > 0) {
            try {
                LoganLogger.debug(decode(1601, 1610, 1927), decode(1610, 1626, 6080) + dmd5);
                int idx = indexOfSeparator(dmd5);
                String key = "";
                if (-1 != idx) {
                    key = buildDownloadKey(itemData, dmd5);
                }

                final String monitorUrl = MonitorSender.buildMonitorUrl(context, dmd5, recorder);
                // The install request is stored in AdUtils before the dispatcher starts the
                // download, so the download side can find it.
                if (request != null) {
                    AdUtils.setInstallRequest(request);
                }
                // Download mode 13 with a ClickConfig gets a fresh session id, registered with its
                // activity params when those exist, and start mode 2. Every other case uses start
                // mode 1 with no session id.
                if (clickConfig != null && itemData.getMaterialDataList().get(0).getDownloadMode() == 13) {
                    String sessionId = generateSessionId();
                    if (clickConfig.activityParams != null) {
                        AdTaskRegistry.register(sessionId, clickConfig.activityParams);
                    }
                    dispatcher.startDownload(context, adId, monitorUrl, itemData, key, isNotifyAdn, sessionId, 2);
                } else {
                    dispatcher.startDownload(context, adId, monitorUrl, itemData, key, isNotifyAdn, null, 1);
                }
            } catch (Exception e) {
                LoganLogger.warn(decode(1626, 1635, 999), "", e);
            }
        }
    }

    /**
     * 启动安装流程
     */
    public final void startInstallFlow(AdItemData itemData, ActivityParams activityParams,
                                       PkgInstallTracker.InstallRequest request) {
        // Starts the download of the first material's install url. A new session id is always
        // registered with the given activity params, and the adapter is notified. Unlike
        // startDownloadTask, the download source comes from AdUtils.getApkPath rather than a
        // monitor-wrapped url. An empty install url or missing material does nothing, and
        // exceptions are only logged.
        try {
            if (null == itemData || null == itemData.getMaterialDataList() || itemData.getMaterialDataList().size() <= 0) {
                return;
            }

            MaterialData materialData = itemData.getMaterialDataList().get(0);
            String dmd5 = materialData.getInstallUrl();

            if (!StringUtils.isEmpty(dmd5)) {
                if (null != itemData && null != itemData.getMaterialDataList()
                        && itemData.getMaterialDataList().size() > 0) {
                    try {
                        LoganLogger.debug(decode(2048, 2057, 7717), decode(2057, 2073, 1860) + dmd5);
                        int idx = indexOfSeparator(dmd5);
                        String key = "";
                        if (-1 != idx) {
                            key = buildDownloadKey(itemData, dmd5);
                        }
                        String apkPath = AdUtils.getApkPath(context, dmd5);
                        String sessionId = generateSessionId();
                        AdTaskRegistry.register(sessionId, activityParams);
                        if (request != null) {
                            AdUtils.setInstallRequest(request);
                        }
                        // Start mode 1 with a session id; isNotifyAdn is always true on this path.
                        dispatcher.startDownload(context, adId, apkPath, itemData, key, true, sessionId, 1);
                    } catch (Exception e) {
                        LoganLogger.warn(decode(2073, 2082, 6588), "", e);
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(2082, 2091, 7938), "", e);
        }
    }

    /**
     * The id is adId, a one-character separator from the table, and the current time in
     * milliseconds. Two calls for the same ad within one millisecond produce the same id.
     */
    private String generateSessionId() {
        return adId + decode(167, 168, 2529) + System.currentTimeMillis();
    }

    /**
     * Returns the last position of the separator in the url, or -1 when the url is empty or lacks
     * it. The caller uses -1 to decide whether to build a download key.
     */
    private static int indexOfSeparator(final String downloadUrl) {
        int index = -1;
        try {
            if (!StringUtils.isEmpty(downloadUrl)) {
                index = downloadUrl.lastIndexOf(separator);
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(24, 33, 4522), "", e);
        }
        LoganLogger.debug(decode(33, 42, 4972), decode(42, 62, 4224) + index);
        return index;
    }

    /**
     * The key is a CryptoUtils digest of the OAID, the encoded url with its suffix stripped, adId,
     * the trace id and the first material's id, with null ids treated as empty. Any exception
     * leaves the key empty.
     */
    private String buildDownloadKey(final AdItemData itemData, final String dmd5) {
        String key = "";
        if (null != itemData && !StringUtils.isEmpty(dmd5) && null != itemData.getMaterialDataList()
                && itemData.getMaterialDataList().size() > 0) {
            try {
                String url = stripSuffix(dmd5);
                String opendIdMd5 = OpenIdManager.getInstance().getOaid();
                // The url is encoded with an encoding name read from the table before being
                // joined, so the digest input does not depend on the raw url's characters.
                key = CryptoUtils.digest(opendIdMd5
                        + Encoder.encode(url, decode(168, 173, 4119)) + adId
                        + ((null == itemData.getTraceId()) ? "" : itemData.getTraceId())
                        + ((null == itemData.getMaterialDataList().get(0).getMaterialId()) ? ""
                        : itemData.getMaterialDataList().get(0).getMaterialId()));
            } catch (Exception e) {
                LoganLogger.warn(decode(173, 182, 4789), "", e);
            }
        }
        LoganLogger.debug(decode(182, 191, 970), decode(191, 198, 8449) + key);
        return key;
    }

    /**
     * Cuts the url at one position before the separator, dropping both the separator and the
     * character just before it. For example a separator at index 10 keeps characters 0 to 8. A
     * separator at index 0 makes substring throw; that is logged, and the original url is
     * returned.
     */
    private static String stripSuffix(String url) {
        String url1 = url;
        int idx;
        try {
            idx = indexOfSeparator(url);
            if (-1 != idx) {
                url1 = url.substring(0, idx - 1);
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(1283, 1292, 9743), "", e);
        }
        LoganLogger.debug(decode(1292, 1301, 7215), decode(1301, 1308, 6488) + url1);
        return url1;
    }

    /**
     * Without an install request the tracker watches the package for this ad alone; with one, the
     * request is handed to the tracker too. Null ad or material data tracks nothing.
     */
    private void trackInstall(final AdItemData adItemData, final MaterialData materialItem,
                              PkgInstallTracker.InstallRequest installRequest) {
        if (adItemData != null && materialItem != null) {
            LoganLogger.debug(decode(892, 901, 362), decode(901, 921, 158) + installRequest);
            if (installRequest == null) {
                PkgInstallTracker.getInstance(context).track(materialItem.getPkgName(), adItemData);
            } else {
                PkgInstallTracker.getInstance(context).trackWithRequest(materialItem.getPkgName(), installRequest,
                        adItemData);
            }
        }
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it finds an Activity. A
     * context that is not a wrapper ends the walk and returns null, as does a null view.
     */
    private static Activity findActivity(View view) {
        if (null != view) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                LoganLogger.debug(decode(62, 71, 3562), decode(71, 104, 503));
                if (context instanceof Activity) {
                    LoganLogger.debug(decode(104, 113, 6756), decode(113, 140, 1358));
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        LoganLogger.debug(decode(140, 149, 9005), decode(149, 167, 149));
        return null;
    }

    /**
     * Built once at class load by decoding the first 24 table entries and passing them through
     * TextCodec.decrypt. It depends on encodedChars being initialised first, which holds because
     * static fields initialise in the order they appear.
     */
    private static final String separator = TextCodec.decrypt(decode(0, 24, 12009));

    /**
     * Only acts when the first material's main action code is 6, asking the dispatcher to prepare
     * the deep link ahead of the click that handleWithCallback later handles. Otherwise it does
     * nothing, and no download is requested here.
     */
    public final void requestDownload(AdItemData adItemData) {
        if (adItemData == null) {
            return;
        }
        List<MaterialData> materialDataList = adItemData.getMaterialDataList();
        if (materialDataList == null || materialDataList.size() <= 0) {
            return;
        }
        MaterialData materialData = materialDataList.get(0);
        if (materialData == null) {
            return;
        }
        if (materialData.getMainAction() == 6) {
            dispatcher.prepare(context, adItemData.getPosId(), adItemData.getRequestId(),
                    materialData.getDeepLinkUrl(), materialData.getExtraData());
        }
    }

    /**
     * The first material's url open mode picks the action. Mode 1 opens the url, wrapped with
     * monitor parameters, as a landing page. Mode 0 and any other value start a download, with
     * result values read from different table ranges. The request is sent afterwards in every
     * mode. An empty url or missing material does nothing, and the request is not sent.
     */
    private void dispatchByMaterialType(String url, AdItemData adItemData, boolean isNotifyAdn,
                                        MonitorRequest recorder, PkgInstallTracker.InstallRequest request,
                                        ClickConfig clickConfig) {
        if (!StringUtils.isEmpty(url) && null != adItemData && null != adItemData.getMaterialDataList()
                && adItemData.getMaterialDataList().size() > 0) {
            try {
                List<MaterialData> materialDataList = adItemData.getMaterialDataList();
                int type = 0;
                MaterialData item = materialDataList.get(0);
                if (item != null) {
                    type = item.getUrlOpenMode();
                }
                LoganLogger.debug(decode(1010, 1019, 8266), decode(1019, 1034, 3099) + type);
                switch (type) {
                    case 0:
                        recorder.withEvent(MonitorRequest.EventKind.DOWNLOAD).withResult(decode(1069, 1070, 5555));
                        startDownloadTask(url, adItemData, isNotifyAdn, recorder, request, clickConfig);
                        break;
                    case 1:
                        recorder.withEvent(MonitorRequest.EventKind.OPEN_LANDING_PAGE)
                                .withResult(decode(1034, 1035, 7608));
                        if (!StringUtils.isEmpty(url)) {
                            // The monitor url is built from the request before send, so the
                            // landing page url carries the request's state.
                            final String monitorUrl = MonitorSender.buildMonitorUrl(context, url, recorder);
                            LoganLogger.debug(decode(1035, 1044, 3301), decode(1044, 1069, 2361) + monitorUrl);
                            dispatcher.openUrl(context, monitorUrl);
                        }
                        break;
                    default:
                        recorder.withEvent(MonitorRequest.EventKind.DOWNLOAD).withResult(decode(1070, 1071, 6692));
                        startDownloadTask(url, adItemData, isNotifyAdn, recorder, request, clickConfig);
                        break;
                }
                recorder.send(context);
            } catch (Exception e) {
                LoganLogger.warn(decode(1071, 1080, 9396), "", e);
            }
        }
    }

    private void routeAfterPrepare(AdItemData adItemData, boolean isNotifyAdn, int[] platFormViewIds,
                                   Map<String, String> extInfo, ActionType deepInstallType,
                                   MonitorRequest recorder, boolean skipDialog,
                                   PkgInstallTracker.InstallRequest request,
                                   ClickConfig clickConfig) {
        // Picks the area handler by type. A constant with no case here does nothing, and the
        // request is never sent; a null type throws NullPointerException from the enum switch.
        switch (deepInstallType) {
            case AREA:
                handleAreaClick(adItemData, isNotifyAdn, platFormViewIds, extInfo, recorder, skipDialog, request, clickConfig);
                break;
            case MAIN:
                handleMainClick(adItemData, isNotifyAdn, platFormViewIds, extInfo, recorder, skipDialog, request, clickConfig);
                break;
            case BUTTON:
                handleButtonClick(adItemData, isNotifyAdn, platFormViewIds, extInfo, recorder, skipDialog, request, clickConfig);
                break;
            case FLOAT:
                handleFloatClick(adItemData, isNotifyAdn, platFormViewIds, extInfo, recorder, skipDialog, request, clickConfig);
                break;
            case END_PAGE:
                handleEndPageClick(adItemData, isNotifyAdn, platFormViewIds, extInfo, recorder, skipDialog, request, clickConfig);
                break;
            default:
                break;
        }
    }

    /**
     * 点击交互区，准备监测后按点击类型分发
     */
    private void prepareAndRoute(final AdItemData adItemData, boolean isNotifyAdn, int[] platFormViewIds,
                                 Map<String, String> extInfo, final ActionType deepInstallType, boolean skipDialog,
                                 PkgInstallTracker.InstallRequest request, ClickConfig clickConfig) {
        // A ClickConfig with delayMonitor set adds the delay monitor urls with its monitorDelay;
        // otherwise the click monitor urls are added. When delayMonitor is set but no delay urls
        // exist, nothing is added and the click urls are not used instead. Exceptions here are
        // logged, and the click is routed anyway.
        MonitorRequest recorder = MonitorSender.newRequest();
        try {
            if ((adItemData != null)) {
                MaterialData materialData = adItemData.getMaterialDataList().get(0);
                if (materialData != null) {
                    if (clickConfig != null
                            && clickConfig.delayMonitor) {
                        if (materialData.getDelayMonitorUrls() != null
                                && materialData.getDelayMonitorUrls().size() > 0) {
                            recorder.withDelay(clickConfig.monitorDelay).addUrls(materialData.getDelayMonitorUrls());
                        }
                    } else if (materialData.getClickMonitorUrls() != null
                            && materialData.getClickMonitorUrls().size() > 0) {
                        recorder.addUrls(materialData.getClickMonitorUrls());
                    }
                }
            }

        } catch (Exception e) {
            LoganLogger.warn(decode(921, 930, 2079), "", e);
        }
        routeAfterPrepare(adItemData, isNotifyAdn, platFormViewIds, extInfo, deepInstallType, recorder, skipDialog,
                request, clickConfig);
    }

    /**
     * Launch mode 1 opens the app by package name, mode 2 tries the deep link first and falls back
     * to the package. Any other mode does nothing, so no report is made and the request is not
     * sent. The install request hears about the open only when a launch succeeded.
     */
    private void dispatchByFlag(AdItemData adItemData, MaterialData materialItem, boolean isNotifyAdn,
                                int[] platFormViewIds, Map<String, String> customParams,
                                MonitorRequest recorder, PkgInstallTracker.InstallRequest request) {
        boolean success = false;
        switch (materialItem.getLaunchMode()) {
            case 1:
                success = launchInstalledApp(adItemData, materialItem, isNotifyAdn, platFormViewIds, customParams,
                        recorder);
                break;
            case 2:
                success = launchByPackage(adItemData, materialItem, isNotifyAdn, platFormViewIds, customParams,
                        recorder);
                break;
            default:
                break;
        }
        if (success && request != null) {
            request.onAppOpened(adItemData, materialItem.getPkgName());
        }
    }

    /**
     * The target url is first dispatched by open mode, which records and sends the request, and
     * then a download is reported with the material's uri param. The report is sent even when the
     * url was empty and nothing was dispatched.
     */
    private void installWithConfig(AdItemData adItemData, MaterialData materialData,
                                   boolean isNotifyAdn, int[] platFormViewIds, Map<String, String> customParams,
                                   MonitorRequest recorder, PkgInstallTracker.InstallRequest request,
                                   ClickConfig clickConfig) {
        if (adItemData == null || materialData == null) {
            return;
        }

        LoganLogger.debug(decode(744, 753, 637), decode(753, 784, 3765));
        final String md5 = materialData.getTargetUrl();
        dispatchByMaterialType(md5, adItemData, isNotifyAdn, recorder, request, clickConfig);
        Map<String, String> subRcdParam = new HashMap<>();
        if (null != customParams && 0 < customParams.size()) {
            subRcdParam.putAll(customParams);
        }
        String uriParam = materialData.getUriParam();
        if (!StringUtils.isEmpty(uriParam)) {
            subRcdParam.put(decode(784, 793, 5518), uriParam);
        }
        AdStatReporter.reportDownload(context, adId, adItemData, materialData, isNotifyAdn, platFormViewIds,
                subRcdParam);
    }

    /**
     * Returns a string of end minus start characters, each the table entry XORed with key and
     * narrowed to a char; for example a range of 9 entries yields a 9-character string.
     * Out-of-range bounds throw ArrayIndexOutOfBoundsException.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
