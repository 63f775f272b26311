/*
 * Static helpers for a download engine. They turn stored chunk lists into root-and-child trees;
 * create, copy, move and delete download files; map raw exceptions to numbered DownloadException
 * codes that the retry checks later read; pull lengths, ranges and file names out of HTTP headers;
 * and answer process, thread and network questions. The two finishing paths,
 * startDownloadWithCallbacks and tryReuseExistingFile, share one flow: check the target file, move
 * the temp file into place through renameOrCopy and moveFile, verify it with FileVerifier, then
 * report to listeners. Process names and flags are cached in static fields on first use. The first
 * finishing path also keeps per-id state in two shared sparse arrays guarded by one lock.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.aidl.StatusListener;
import com.ss.android.socialbase.downloader.aidl.JsonCallback;
import com.ss.android.socialbase.downloader.constants.DownloadMode;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.DownloadHttpException;
import com.ss.android.socialbase.downloader.impls.DownloadStorageFactory;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.BufferedFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.network.HttpHeaderSource;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.impls.ProcessDownloadStub;
import com.ss.android.socialbase.downloader.report.DownloadReporter;
import com.ss.android.verify.FileVerifier;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONObject;

/**
 * Every member is static. The process-name caches are written without a lock, while the two per-id
 * arrays are only touched inside synchronized blocks on downloadingFlags.
 */
public class DownloadUtils {
    // XOR-encoded characters of all string constants, read by decodeString
    private static short[] encodedChars = {7597, 7593, 7647, 7655, 7592, 7587, 7593, 7598, 7587, 7593, 7595, 7647, 7655, 7592,
            7594, 7587, 7593, 7596, 7587, 7593, 7647, 7655, 7592, 1305, 1333, 1332, 1326, 1343, 1332, 1326, 1399, 1302,
            1343, 1332, 1341, 1326, 1330, 7337, 871, 886, 869, 868, 882, 823, 894, 889, 868, 867, 886, 889, 884, 882,
            823, 891, 882, 889, 880, 867, 895, 823, 881, 886, 894, 891, 882, 883, 823, 864, 894, 867, 895, 823, 6368,
            6385, 6372, 6392, 6320, 6393, 6371, 6320, 6314, 6325, 6371, 6332, 6320, 6368, 6385, 6372, 6392, 6320, 6393,
            6371, 6320, 6388, 6393, 6370, 6389, 6387, 6372, 6399, 6370, 6377, 6314, 6325, 6354, 6314, 563, 568, 544,
            569, 571, 568, 566, 563, 631, 548, 566, 545, 562, 519, 566, 547, 575, 631, 563, 574, 549, 562, 564, 547,
            568, 549, 558, 631, 564, 566, 569, 631, 569, 568, 547, 631, 564, 549, 562, 566, 547, 562, 563, 6742, 6749,
            6725, 6748, 6750, 6749, 6739, 6742, 6674, 6721, 6739, 6724, 6743, 6754, 6739, 6726, 6746, 6674, 6747, 6721,
            6674, 6748, 6749, 6726, 6674, 6742, 6747, 6720, 6743, 6737, 6726, 6749, 6720, 6731, 8465, 8448, 8469, 8457,
            8513, 8460, 8468, 8466, 8469, 8513, 8451, 8452, 8513, 8463, 8462, 8469, 8513, 8452, 8460, 8465, 8469, 8472,
            1064, 1028, 1029, 1055, 1038, 1029, 1055, 1094, 1071, 1026, 1048, 1051, 1028, 1048, 1026, 1055, 1026, 1028,
            1029, 6745, 6742, 6732, 6737, 6759, 6736, 6737, 6738, 6745, 6747, 6739, 6759, 6748, 6737, 6730, 6574, 6563,
            6584, 6549, 6564, 6571, 6567, 6575, 3389, 2081, 2167, 7915, 7869, 7915, 7869, 7915, 7869, 5700, 5727, 5714,
            5699, 5717, 5638, 5711, 5717, 5638, 5704, 5715, 5706, 5706, 6859, 6884, 6831, 6863, 6883, 6902, 6881, 6890,
            5994, 5960, 5960, 5966, 5979, 5983, 5894, 5998, 5957, 5960, 5956, 5967, 5954, 5957, 5964, 1547, 1542, 1543,
            1548, 1558, 1547, 1558, 1563, 2374, 2389, 2394, 2387, 2385, 2324, 2423, 2369, 2374, 2374, 2385, 2394, 2368,
            2427, 2386, 2386, 2375, 2385, 2368, 2318, 1059, 1094, 1133, 1127, 1100, 1125, 1125, 1136, 1126, 1143, 1081,
            1906, 1897, 1892, 1909, 1891, 1837, 1845, 1891, 1853, 2470, 2493, 2480, 2465, 2487, 2553, 2529, 2487, 2537,
            2529, 2487, 3082, 3129, 3126, 3135, 3133, 7038, 7031, 7032, 7026, 7034, 7027, 6978, 7027, 7035, 7014, 6981,
            7031, 7008, 7027, 6997, 7031, 7034, 7034, 7028, 7031, 7029, 7037, 6966, 7039, 7026, 6956, 6639, 6653, 6634,
            6649, 6618, 6645, 6640, 6649, 6621, 6639, 6600, 6653, 6638, 6651, 6649, 6632, 6610, 6653, 6641, 6649, 6588,
            6632, 6653, 6638, 6651, 6649, 6632, 6610, 6653, 6641, 6649, 6588, 6645, 6639, 6588, 6312, 6305, 6323, 6368,
            6305, 6318, 6319, 6324, 6312, 6309, 6322, 6368, 6323, 6305, 6317, 6309, 6368, 6324, 6305, 6323, 6315, 6368,
            6313, 6323, 6368, 6323, 6305, 6326, 6313, 6318, 6311, 6368, 6324, 6309, 6317, 6320, 6368, 6310, 6313, 6316,
            6309, 6526, 6508, 6523, 6504, 6489, 6504, 6496, 6525, 6475, 6500, 6497, 6504, 6494, 6521, 6508, 6521, 6520,
            6526, 6464, 6508, 6525, 6445, 6525, 6520, 6521, 6445, 6500, 6505, 6455, 3297, 3316, 3303, 3314, 3312, 3297,
            3283, 3324, 3321, 3312, 3253, 3312, 3309, 3324, 3302, 3297, 653, 668, 660, 649, 703, 656, 661, 668, 729,
            663, 662, 653, 729, 668, 641, 656, 650, 653, 729, 725, 729, 653, 664, 651, 670, 668, 653, 703, 656, 661,
            668, 729, 668, 641, 656, 650, 653, 650, 729, 664, 663, 669, 729, 660, 669, 716, 729, 666, 657, 668, 666,
            658, 729, 655, 664, 661, 656, 669, 5561, 5531, 5524, 5597, 5518, 5594, 5513, 5531, 5516, 5535, 5594, 5518,
            5522, 5535, 5594, 5518, 5535, 5527, 5514, 5594, 5534, 5525, 5517, 5524, 5526, 5525, 5531, 5534, 5535, 5534,
            5594, 5532, 5523, 5526, 5535, 5586, 5599, 5513, 5589, 5599, 5513, 5587, 5594, 5518, 5525, 5594, 5518, 5522,
            5535, 5594, 5518, 5531, 5512, 5533, 5535, 5518, 5594, 5532, 5523, 5526, 5535, 5586, 5599, 5513, 5589, 5599,
            5513, 5587, 5594, 5528, 5535, 5529, 5531, 5519, 5513, 5535, 5594, 5518, 5535, 5527, 5514, 5564, 5523, 5526,
            5535, 5594, 5523, 5513, 5594, 5524, 5525, 5518, 5594, 5535, 5506, 5523, 5513, 5518, 5594, 5531, 5524, 5534,
            5594, 5518, 5531, 5512, 5533, 5535, 5518, 5594, 5532, 5523, 5526, 5535, 5594, 5523, 5513, 5594, 5535, 5506,
            5523, 5513, 5518, 5594, 5528, 5519, 5518, 5594, 5527, 5534, 5583, 5594, 5516, 5535, 5512, 5523, 5532, 5507,
            5594, 5523, 5524, 5516, 5531, 5526, 5523, 5534, 5594, 5568, 5599, 5513, 2088, 2105, 2097, 2092, 2074, 2101,
            2096, 2105, 2172, 2101, 2095, 2172, 2098, 2099, 2088, 2172, 2105, 2084, 2101, 2095, 2088, 2172, 2109, 2098,
            2104, 2172, 2088, 2109, 2094, 2107, 2105, 2088, 2172, 2106, 2101, 2096, 2105, 2172, 2101, 2095, 2172, 2105,
            2084, 2101, 2095, 2088, 2172, 2110, 2089, 2088, 2172, 2097, 2104, 2153, 2172, 2090, 2105, 2094, 2101, 2106,
            2085, 2172, 2101, 2098, 2090, 2109, 2096, 2101, 2104, 2160, 2172, 2104, 2105, 2096, 2105, 2088, 2105, 2172,
            2088, 2109, 2094, 2107, 2105, 2088, 2172, 2106, 2101, 2096, 2105, 2172, 2106, 2109, 2101, 2096, 2105, 2104,
            7035, 7034, 7027, 7034, 7019, 7034, 6975, 7019, 7038, 7021, 7032, 7034, 7019, 6991, 7038, 7019, 7031, 6975,
            7033, 7030, 7027, 7034, 6975, 7034, 7015, 7030, 7020, 7019, 7034, 7035, 6975, 7016, 7030, 7019, 7031, 6975,
            7026, 7035, 6954, 6975, 7036, 7031, 7034, 7036, 7028, 6975, 7030, 7025, 7017, 7038, 7027, 7030, 7035, 6975,
            7020, 7019, 7038, 7019, 7018, 7020, 6949, 5492, 5462, 5465, 5392, 5443, 5399, 5444, 5462, 5441, 5458, 5399,
            5443, 5471, 5458, 5399, 5443, 5458, 5466, 5447, 5399, 5459, 5464, 5440, 5465, 5467, 5464, 5462, 5459, 5458,
            5459, 5399, 5457, 5470, 5467, 5458, 5407, 5394, 5444, 5400, 5394, 5444, 5406, 5399, 5443, 5464, 5399, 5443,
            5471, 5458, 5399, 5443, 5462, 5445, 5456, 5458, 5443, 5399, 5457, 5470, 5467, 5458, 5407, 5394, 5444, 5400,
            5394, 5444, 5406, 5399, 5461, 5458, 5460, 5462, 5442, 5444, 5458, 5399, 5443, 5458, 5466, 5447, 5489, 5470,
            5467, 5458, 5399, 5470, 5444, 5399, 5465, 5464, 5443, 5399, 5458, 5455, 5470, 5444, 5443, 9966, 9953, 9968,
            9943, 9966, 9953, 9956, 9965, 9943, 9978, 9965, 9958, 9961, 9957, 9965, 9943, 9966, 9961, 9953, 9956, 9965,
            9964, 1523, 1489, 1502, 1431, 1476, 1424, 1475, 1489, 1478, 1493, 1424, 1476, 1496, 1493, 1424, 1476, 1493,
            1501, 1472, 1424, 1492, 1503, 1479, 1502, 1500, 1503, 1489, 1492, 1493, 1492, 1424, 1494, 1497, 1500, 1493,
            1432, 1429, 1475, 1439, 1429, 1475, 1433, 1424, 1476, 1503, 1424, 1476, 1496, 1493, 1424, 1476, 1489, 1474,
            1495, 1493, 1476, 1424, 1494, 1497, 1500, 1493, 1432, 1429, 1475, 1439, 1429, 1475, 1433, 5853, 5846, 5838,
            5847, 5845, 5846, 5848, 5853, 5862, 5855, 5840, 5847, 5840, 5834, 5841, 5862, 5850, 5841, 5852, 5850, 5842,
            5862, 5837, 5837, 5844, 5853, 5772, 4647, 4661, 4642, 4657, 4626, 4669, 4664, 4657, 4629, 4647, 4608, 4661,
            4646, 4659, 4657, 4640, 4634, 4661, 4665, 4657, 4724, 4640, 4668, 4646, 4667, 4643, 4661, 4662, 4664, 4657,
            4724, 5270, 5252, 5267, 5248, 5283, 5260, 5257, 5248, 5284, 5270, 5297, 5252, 5271, 5250, 5248, 5265, 5291,
            5252, 5256, 5248, 271, 285, 266, 281, 314, 277, 272, 281, 317, 271, 296, 285, 270, 283, 281, 264, 306, 285,
            273, 281, 348, 264, 285, 270, 283, 281, 264, 306, 285, 273, 281, 348, 277, 271, 348, 3147, 3162, 3154, 3151,
            3193, 3158, 3155, 3162, 3103, 3153, 3152, 3147, 3103, 3162, 3143, 3158, 3148, 3147, 1981, 1960, 1979, 1966,
            1964, 1981, 1935, 1952, 1957, 1964, 2025, 1964, 1969, 1952, 1978, 1981, 185, 168, 160, 189, 139, 164, 161,
            168, 237, 163, 162, 185, 237, 168, 181, 164, 190, 185, 237, 225, 237, 185, 172, 191, 170, 168, 185, 139,
            164, 161, 168, 237, 168, 181, 164, 190, 185, 190, 237, 172, 163, 169, 237, 160, 169, 248, 237, 174, 165,
            168, 174, 166, 237, 187, 172, 161, 164, 169, 2909, 2888, 2907, 2894, 2892, 2909, 2927, 2880, 2885, 2892,
            2825, 2887, 2886, 2909, 2825, 2892, 2897, 2880, 2906, 2909, 2458, 2447, 2460, 2441, 2443, 2458, 2472, 2439,
            2434, 2443, 2510, 2443, 2454, 2439, 2461, 2458, 8330, 8347, 8339, 8334, 8376, 8343, 8338, 8347, 8414, 8347,
            8326, 8343, 8333, 8330, 8414, 8402, 8414, 8330, 8351, 8332, 8345, 8347, 8330, 8376, 8343, 8338, 8347, 8414,
            8347, 8326, 8343, 8333, 8330, 8333, 8414, 8351, 8336, 8346, 8414, 8339, 8346, 8395, 8414, 8349, 8342, 8347,
            8349, 8341, 8414, 8328, 8351, 8338, 8343, 8346, 1980, 1966, 1977, 1962, 1929, 1958, 1955, 1962, 1934, 1980,
            1947, 1966, 1981, 1960, 1962, 1979, 1921, 1966, 1954, 1962, 2037, 2031, 150, 151, 158, 151, 134, 151, 210,
            134, 147, 128, 149, 151, 134, 162, 147, 134, 154, 210, 148, 155, 158, 151, 210, 151, 138, 155, 129, 134,
            151, 150, 210, 133, 155, 134, 154, 210, 159, 150, 199, 210, 145, 154, 151, 145, 153, 210, 155, 156, 132,
            147, 158, 155, 150, 210, 129, 134, 147, 134, 135, 129, 200, 5340, 5374, 5361, 5304, 5355, 5311, 5356, 5374,
            5353, 5370, 5311, 5355, 5367, 5370, 5311, 5355, 5370, 5362, 5359, 5311, 5371, 5360, 5352, 5361, 5363, 5360,
            5374, 5371, 5370, 5371, 5311, 5369, 5366, 5363, 5370, 5303, 5306, 5356, 5296, 5306, 5356, 5302, 5311, 5355,
            5360, 5311, 5355, 5367, 5370, 5311, 5355, 5374, 5357, 5368, 5370, 5355, 5311, 5369, 5366, 5363, 5370, 5303,
            5306, 5356, 5296, 5306, 5356, 5302, 5299, 5311, 5355, 5370, 5362, 5359, 5311, 5369, 5366, 5363, 5370, 5311,
            5366, 5356, 5311, 5370, 5351, 5366, 5356, 5355, 5285, 5311, 5306, 5371, 4340, 4351, 4327, 4350, 4348, 4351,
            4337, 4340, 4303, 4342, 4345, 4350, 4345, 4323, 4344, 4303, 4339, 4344, 4341, 4339, 4347, 4303, 4324, 4324,
            4349, 4340, 4261, 1821, 1807, 1816, 1803, 1832, 1799, 1794, 1803, 1839, 1821, 1850, 1807, 1820, 1801, 1803,
            1818, 1824, 1807, 1795, 1803, 1870, 1818, 1798, 1820, 1793, 1817, 1807, 1804, 1794, 1803, 1870, 7769, 7755,
            7772, 7759, 7788, 7747, 7750, 7759, 7787, 7769, 7806, 7755, 7768, 7757, 7759, 7774, 7780, 7755, 7751, 7759,
            1581, 1569, 1598, 1591, 1544, 1575, 1570, 1579, 1544, 1596, 1569, 1571, 1547, 1590, 1575, 1597, 1594, 1544,
            1575, 1570, 1579, 1561, 1575, 1594, 1574, 1565, 1583, 1571, 1579, 1536, 1583, 1571, 1579, 1652, 1646, 1579,
            1590, 1575, 1597, 1594, 1544, 1575, 1570, 1579, 1652, 7116, 7064, 7053, 7070, 7051, 7049, 7064, 7082, 7045,
            7040, 7049, 7126, 5292, 5305, 5290, 5311, 5309, 5292, 5256, 5305, 5292, 5296, 5368, 5310, 5297, 5300, 5309,
            5368, 5309, 5280, 5297, 5291, 5292, 5291, 5368, 5306, 5293, 5292, 5368, 5307, 5305, 5302, 5375, 5292, 5368,
            5308, 5309, 5300, 5309, 5292, 5309, 8134, 8164, 8171, 8098, 8177, 8101, 8166, 8170, 8181, 8188, 8101, 8177,
            8173, 8160, 8101, 8160, 8189, 8172, 8182, 8177, 8101, 8163, 8172, 8169, 8160, 8109, 8096, 8182, 8106, 8096,
            8182, 8108, 8101, 8177, 8170, 8101, 8177, 8173, 8160, 8101, 8177, 8164, 8183, 8162, 8160, 8177, 8101, 8163,
            8172, 8169, 8160, 8109, 8096, 8182, 8106, 8096, 8182, 8108, 4821, 8270, 8275, 8287, 8281, 8266, 8308, 8287,
            8259, 8281, 8260, 8287, 8287, 8263, 8270, 8308, 8261, 8270, 8287, 8308, 8280, 8283, 8270, 8270, 8271, 7619,
            6331, 6304, 6317, 6332, 6314, 2973, 2961, 2960, 2960, 2971, 2973, 2954, 2967, 2952, 2967, 2954, 2951, 9510,
            9479, 9489, 9494, 9483, 9484, 9475, 9494, 9483, 9485, 9484, 9538, 9541, 1345, 1350, 1282, 1295, 1300, 1283,
            1285, 1298, 1289, 1300, 1311, 1350, 1285, 1287, 1288, 1288, 1289, 1298, 1350, 1284, 1283, 1350, 1285, 1300,
            1283, 1287, 1298, 1283, 1282, 2911, 2899, 2892, 2885, 2938, 2901, 2896, 2905, 2822, 2844, 2895, 2894, 2911,
            2938, 2901, 2896, 2905, 2822, 5517, 5577, 5576, 5598, 5593, 5611, 5572, 5569, 5576, 5527, 9304, 9337, 9327,
            9320, 9333, 9330, 9341, 9320, 9333, 9331, 9330, 9276, 9275, 9036, 9035, 8974, 8979, 8962, 8984, 8991, 8984,
            9035, 8969, 8990, 8991, 9035, 8962, 8984, 9035, 8985, 8974, 8970, 8975, 9030, 8964, 8965, 8967, 8978, 9035,
            8970, 8965, 8975, 9035, 8975, 8974, 8967, 8974, 8991, 8974, 9035, 8973, 8970, 8962, 8967, 8974, 8975, 1057,
            1037, 1042, 1051, 1060, 1035, 1038, 1031, 9971, 9937, 9926, 9920, 9932, 9933, 9927, 9930, 9943, 9930, 9932,
            9933, 9859, 9957, 9922, 9930, 9935, 9926, 9927, 3458, 3469, 3484, 3515, 3459, 3457, 3472, 3515, 3468, 3472,
            3472, 3476, 3515, 3478, 3457, 3479, 3476, 3515, 3468, 3457, 3461, 3456, 3515, 3469, 3459, 3466, 3467, 3478,
            3457, 3515, 3463, 3461, 3479, 3457, 71, 17, 76, 22, 7, 15, 18, 1546, 8536, 8535, 8525, 8528, 8550, 8529,
            8528, 8531, 8536, 8538, 8530, 8550, 8541, 8528, 8523, 5908, 5907, 5902, 5922, 5913, 5912, 5902, 5918, 1987,
            2018, 2036, 2035, 2030, 2025, 2022, 2035, 2030, 2024, 2025, 1959, 1952, 3904, 3911, 3842, 3871, 3854, 3860,
            3859, 3860, 3911, 3845, 3858, 3859, 3911, 3854, 3860, 3911, 3846, 3911, 3843, 3854, 3861, 3842, 3844, 3859,
            3848, 3861, 3870, 9840, 9815, 9823, 9818, 9811, 9810, 9750, 9794, 9817, 9750, 9813, 9817, 9798, 9807, 9750,
            9808, 9795, 9818, 9818, 9750, 9813, 9817, 9816, 9794, 9811, 9816, 9794, 9797, 9750, 9808, 9796, 9817, 9819,
            9750, 9745, 4185, 4190, 4106, 4113, 4190, 4185, 8642, 8645, 8608, 8605, 8597, 8576, 8582, 8593, 8576, 8577,
            8645, 8585, 8576, 8587, 8578, 8593, 8589, 8671, 8645, 6233, 6200, 6170, 6157, 6156, 6168, 6165, 6211, 6233,
            8860, 8848, 8849, 8849, 8858, 8860, 8843, 8854, 8841, 8854, 8843, 8838, 4577, 4586, 4599, 4588, 4585, 4583,
            4582, 6691, 6661, 6678, 6681, 6660, 6673, 6674, 6661, 6746, 6706, 6681, 6676, 6680, 6675, 6686, 6681, 6672,
            9500, 9515, 9535, 9531, 9515, 9533, 9530, 9515, 9514, 9582, 9500, 9519, 9504, 9513, 9515, 9582, 9472, 9505,
            9530, 9582, 9501, 9519, 9530, 9511, 9533, 9512, 9511, 9519, 9516, 9506, 9515, 9898, 9862, 9863, 9885, 9868,
            9863, 9885, 9924, 9915, 9864, 9863, 9870, 9868, 6723, 6744, 6741, 6724, 6738, 6657, 6665, 6781, 6725, 6666,
            6664, 6668, 6665, 6781, 6725, 6666, 6664, 6670, 6781, 6725, 6666, 9743, 9758, 9741, 9740, 9754, 9823, 9756,
            9744, 9745, 9739, 9754, 9745, 9739, 9810, 9747, 9754, 9745, 9752, 9739, 9751, 9823, 9753, 9741, 9744, 9746,
            9823, 9756, 9744, 9745, 9739, 9754, 9745, 9739, 9810, 9741, 9758, 9745, 9752, 9754, 9823, 9753, 9758, 9750,
            9747, 9754, 9755, 9823, 9936, 9938, 9925, 9944, 9927, 9944, 9925, 9928, 8164, 8134, 8155, 8151, 8145, 8135,
            8135, 2071, 2069, 2056, 2052, 2050, 2068, 2068, 2089, 2054, 2058, 2050, 2119, 2138, 2119, 3841, 3840, 3849,
            3840, 3857, 3840, 3875, 3852, 3849, 3840, 3935, 3909, 6101, 9259, 9333, 9342, 9318, 9343, 9341, 9342, 9328,
            9333, 9332, 9315, 2519, 2517, 2508, 2527, 2556, 2515, 2518, 2527, 2443, 2432, 2458, 2505, 2504, 2521, 2432,
            5510, 5570, 5571, 5589, 5586, 5532, 7893, 7895, 7886, 7901, 7934, 7889, 7892, 7901, 7818, 7810, 7832, 7883,
            7882, 7899, 7810, 4683, 4623, 4622, 4632, 4639, 4689, 9051, 9040, 9041, 9037, 9038, 9053, 8128, 8139, 8138,
            8150, 8149, 8134, 2112, 2121, 2104, 5181, 5180, 5166, 5189, 5200, 741, 766, 755, 738, 756, 679, 750, 756,
            679, 745, 754, 747, 747, 7281, 7214, 7212, 7217, 7229, 7281, 6838, 6906, 6900, 6909, 6901, 6896, 6903, 6908,
            3537, 3531, 3543, 3477, 3456, 3456, 3469, 3457, 3477, 3465, 3510, 3476, 3465, 3461, 3459, 3477, 3477, 1441,
            1443, 1458, 1510, 1462, 1460, 1449, 1445, 1443, 1461, 1461, 1416, 1447, 1451, 1443, 1510, 1531, 1510, 9291,
            9291, 9298, 9307, 9226, 9247, 9308, 9303, 9306, 9308, 9300, 9247, 9308, 9296, 9307, 9306, 9247, 9218, 9247,
            4394, 4390, 5796, 5798, 5815, 5859, 5797, 5802, 5807, 5798, 5859, 5806, 5799, 5878, 5859, 5798, 5809, 5809,
            5804, 5809, 4032, 4047, 4042, 4035, 3974, 4040, 4041, 4050, 3974, 4035, 4062, 4047, 4053, 4050, 3165, 3165,
            3140, 3149, 3100, 3081, 3165, 3144, 3150, 3081, 3161, 3144, 3163, 3162, 3148, 3163, 3081, 3148, 3163, 3163,
            3142, 3163, 3823, 3823, 3830, 3839, 3758, 3771, 3821, 3838, 3817, 3816, 3826, 3828, 3829, 3771, 3829, 3828,
            3823, 3771, 3816, 3822, 3819, 3819, 3828, 3817, 3823, 2668, 2661, 2612, 2593, 2660, 2668, 2673, 2677, 2680,
            4129, 4136, 4217, 4204, 4130, 4131, 4152, 4204, 4129, 4141, 4152, 4143, 4132, 9419, 9410, 9363, 9350, 9419,
            9415, 9426, 9413, 9422, 4123, 4096, 4101, 4096, 4097, 4121, 4096, 4174, 4107, 4124, 4124, 4097, 4124, 7659,
            7671, 7661, 7664, 7656, 7678, 7677, 7667, 7674, 7615, 7672, 7674, 7659, 7634, 7660, 7672, 7615, 7674, 7661,
            7661, 7664, 7661, 3200, 3241, 3321, 3308, 3304, 3236, 7512, 7493, 7489, 7497, 7436, 7491, 7513, 7512, 6596,
            6649, 6653, 6645, 6589, 6655, 6629, 6628, 1705, 1724, 1724, 1705, 1707, 1696, 1701, 1709, 1702, 1724, 1779,
            1684, 1723, 1762, 1710, 1697, 1700, 1709, 1702, 1705, 1701, 1709, 1684, 1723, 1762, 1781, 1684, 1723, 1762,
            1770, 1760, 1683, 1686, 1770, 1685, 1762, 1761, 1770, 5072, 5061, 5061, 5072, 5074, 5081, 5084, 5076, 5087,
            5061, 5002, 5101, 5058, 5019, 5079, 5080, 5085, 5076, 5087, 5072, 5084, 5076, 5101, 5058, 5019, 5004, 5101,
            5058, 5019, 5017, 5023, 5019, 5016, 3982, 3978, 3977, 7308, 7333, 7352, 7336, 7331, 7342, 7342, 7343, 7332,
            7084, 7085, 7076, 7085, 7100, 7085, 7052, 7073, 7098, 7041, 7086, 7053, 7077, 7096, 7100, 7089, 7144, 7079,
            7078, 7144, 7100, 7072, 7098, 7085, 7081, 7084, 7154, 7144, 5869, 5868, 5861, 5868, 5885, 5868, 5837, 5856,
            5883, 5824, 5871, 5836, 5860, 5881, 5885, 5872, 5801, 5883, 5868, 5885, 5884, 5883, 5863, 5801, 5871, 5864,
            5861, 5882, 5868, 9149, 9142, 9127, 9124, 9148, 9121, 9144, 9203, 9149, 9148, 9127, 9203, 9138, 9125, 9138,
            9146, 9151, 9138, 9137, 9151, 9142, 6154, 6199, 6188, 6186, 6207, 6203, 6182, 6176, 6177, 6255, 6182, 6177,
            6255, 6188, 6176, 6177, 6177, 6186, 6188, 6203, 5068};
    /**
     * Log tag used by most log calls here; it is decoded in the static block, so it is null until
     * the class finishes initializing.
     */
    private static String TAG;
    private static final Pattern RANGE_PATTERN;
    /**
     * Filled by getCurrentProcessName. A null or empty value counts as not cached, so a failed
     * lookup is retried on the next call.
     */
    private static String cachedProcessName;
    /**
     * Lazily set by isMainProcess; null means not computed yet. Once set it never changes, even if
     * it was computed from a failed name lookup.
     */
    private static Boolean mainProcessFlag;
    /**
     * Lazily set by isDownloadProcess, with the same null-means-unset rule as mainProcessFlag.
     */
    private static Boolean packageProcessFlag;
    /**
     * Download id mapped to TRUE while startDownloadWithCallbacks is finishing that id;
     * notifyCallbacks removes the entry. The object is also the lock for downloadListeners.
     */
    private static volatile SparseArray<Boolean> downloadingFlags;
    /**
     * Listeners whose startDownloadWithCallbacks call found their id already in progress;
     * notifyCallbacks reports the outcome to them.
     */
    private static volatile SparseArray<List<StatusListener>> downloadListeners;
    /**
     * Lowercase digits, so bytesToHex and md5 produce lowercase hex.
     */
    private static final char[] HEX_DIGITS;
    /**
     * Compiled on first use by extractFileName; it is tried before dispositionPattern.
     */
    private static Pattern fileNamePattern;
    /**
     * Second pattern tried by extractFileName when fileNamePattern finds nothing; also compiled on
     * first use.
     */
    private static Pattern dispositionPattern;

    static {
        // encodedChars is declared and initialized above this block, so its array exists when
        // these decodes run; moving the block above that field would make decodeString read a null
        // array.
        TAG = decodeString(2822,2823,5032);
        RANGE_PATTERN = Pattern.compile(decodeString(0,23,7555));
        cachedProcessName = null;
        // Both arrays are created here and never replaced, so synchronizing on downloadingFlags
        // always locks the same object.
        downloadingFlags = new SparseArray<Boolean>();
        downloadListeners = new SparseArray<List<StatusListener>>();
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        fileNamePattern = null;
        dispositionPattern = null;
    }


    /**
     * Links a flat chunk list into trees. A root chunk is filed by its getGroupId(); a non-root
     * chunk looks for its root under its getStatus() value. Children met before their root wait in
     * an orphan list that is attached when the root arrives, so input order does not matter:
     * [child(status 3), root(group 3), child(status 3)] gives one root with both children. Null
     * entries are skipped, and orphans whose root never appears are left out of a non-empty
     * result.
     */
    public static List<DownloadChunk> buildChunkTree(List<DownloadChunk> chunkList) {
        SparseArray<DownloadChunk> groupToParentChunk = new SparseArray<DownloadChunk>();
        SparseArray<List<DownloadChunk>> groupToOrphanChunks = new SparseArray<List<DownloadChunk>>();

        for (DownloadChunk chunk : chunkList) {
            if (chunk == null) continue;

            if (chunk.isRoot()) {
                // A second root with the same group id replaces the first here, so only the later
                // one reaches the result.
                groupToParentChunk.put(chunk.getGroupId(), chunk);

                List<DownloadChunk> orphans = groupToOrphanChunks.get(chunk.getGroupId());
                if (orphans != null) {
                    for (DownloadChunk orphan : orphans) {
                        orphan.setParent(chunk);
                    }
                    // The waiting list itself becomes the root's sub-chunk list; children that
                    // arrive later for this group are appended through parent.getSubChunks().
                    chunk.setSubChunks(orphans);
                }
            } else {
                DownloadChunk parent = groupToParentChunk.get(chunk.getStatus());
                if (parent != null) {
                    List<DownloadChunk> children = parent.getSubChunks();
                    if (children == null) {
                        children = new ArrayList<DownloadChunk>();
                        parent.setSubChunks(children);
                    }
                    chunk.setParent(parent);
                    children.add(chunk);
                } else {
                    List<DownloadChunk> orphans = groupToOrphanChunks.get(chunk.getStatus());
                    if (orphans == null) {
                        orphans = new ArrayList<DownloadChunk>();
                        groupToOrphanChunks.put(chunk.getStatus(), orphans);
                    }
                    orphans.add(chunk);
                }
            }
        }

        List<DownloadChunk> result = new ArrayList<DownloadChunk>();
        // SparseArray keeps its keys sorted, so the roots come out in ascending group id.
        for (int i = 0; i < groupToParentChunk.size(); i++) {
            result.add(groupToParentChunk.get(groupToParentChunk.keyAt(i)));
        }
        // An empty result means no chunk was a root; the caller then gets its own list back, not
        // an empty one.
        return result.isEmpty() ? chunkList : result;
    }

    /**
     * Deletes dirPath/fileName when it exists; empty arguments make it a no-op and a failed delete
     * is ignored.
     */
    public static void deleteFileIfExists(String dirPath, String fileName) {
        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName)) {
            File file = new File(dirPath, fileName);
            if (file.exists()) {
                Log.e(TAG, decodeString(2305,2317,3941) + dirPath + decodeString(2317,2318,6138) + fileName);
                file.delete();
            }

        }
    }

    /**
     * File.delete only removes an empty directory, so this returns false for a non-empty
     * directory, a plain file, a missing path and an empty path. The current thread is logged so
     * the deleting caller shows up in logs.
     */
    private static boolean deleteDirectory(String path) {
        Log.w(TAG, decodeString(2724,2752,7112) + Thread.currentThread());
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                if (!file.delete()) {
                    Log.w(TAG, decodeString(2752,2781,5769));
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when info is set and newName is non-empty and differs from the current name. Both
     * files sit in the save directory. The file under the current name is deleted first, giving
     * code 1037 if that fails. Then moveFile is called with the file under newName as source and
     * the file under the current name as target, and a false result becomes code 1001. moveFile
     * copies and leaves its source in place.
     */
    public static void renameTargetFile(DownloadInfo info, String newName) throws DownloadException {
        if (info != null && !TextUtils.isEmpty(newName) && !newName.equals(info.getName())) {
            String newPath = info.getSavePath();
            File newFile = new File(newPath, newName);
            String oldPath = info.getSavePath();
            String oldFileName = info.getName();
            File oldFile = new File(oldPath, oldFileName);
            Log.e(TAG, decodeString(1604,1649,1614) + newFile.getPath() + decodeString(1649,1661,7148) + oldFile.getPath());
            if (oldFile.exists() && !oldFile.delete()) {
                String message = decodeString(1661,1700,5336);
                throw new DownloadException(1037, message);
            } else if (!moveFile(newFile, oldFile)) {
                String errorMsg = String.format(decodeString(1700,1758,8069), new Object[]{newPath, newName, oldPath, oldFileName});
                throw new DownloadException(1001, errorMsg);
            }
        }
    }

    /**
     * Returns a writer for dirPath/fileName, creating the directory chain and an empty file when
     * needed; an existing file is opened as is. Error codes: 1021 for an empty argument, 1035 when
     * the target path is a directory, 1031 when the directory path is taken by a non-directory,
     * 1030 when mkdirs fails and 1036 when an IOException occurs while creating.
     */
    public static BufferedFileWriter createDownloadFile(String dirPath, String fileName, int retryCount) throws DownloadException {
        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName)) {
            File file = new File(dirPath, fileName);
            if (file.exists() && file.isDirectory()) {
                String errorMsg = String.format(decodeString(72,106,6288), new Object[]{dirPath, file.isDirectory()});
                DownloadException fileError = new DownloadException(1035, new IOException(errorMsg));
                throw fileError;
            } else {
                if (!file.exists()) {
                    try {
                        File dir = new File(dirPath);
                        if (!dir.exists() || !dir.isDirectory()) {
                            // The directory path exists but is not a directory; that entry is
                            // deleted before failing, so a later call can create the directory.
                            if (dir.exists()) {
                                dir.delete();
                                String errorMsg = decodeString(149,183,6706);
                                throw new DownloadException(1031, errorMsg);
                            }

                            if (!dir.mkdirs()) {
                                String errorMsg = decodeString(106,149,599);
                                throw new DownloadException(1030, errorMsg);
                            }
                        }

                        // The boolean result is ignored; if another caller created the file in
                        // between, the writer below simply opens it.
                        file.createNewFile();
                    } catch (IOException e) {
                        DownloadException storageError = new DownloadException(1036, e);
                        throw storageError;
                    }
                }

                return new BufferedFileWriter(file, retryCount);
            }
        } else {
            String errorMsg = decodeString(183,205,8545);
            throw new DownloadException(1021, new IOException(errorMsg));
        }
    }

    /**
     * Returns the number after the first separator, or -1 when input is null, contains no
     * separator, or the piece after it is not a valid long. Only the second piece is parsed, and
     * anything after a second separator is ignored. The separator goes to String.split, so it is
     * read as a regular expression.
     */
    public static long parseTrailingLong(String input) {
        if (input == null) {
            return -1L;
        }

        String[] parts = input.split(decodeString(37,38,7302));
        if (parts.length >= 2) {
            try {
                return Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                Logger.warn(TAG, decodeString(38,72,791) + input);
            }
        }

        return -1L;
    }

    /**
     * Removes leftovers named in the download's settings. First, a file named by one JSON key is
     * deleted from the save directory. Then directories are pruned: the save path and the name
     * built by getFileNameFromConfig are walked upward together while their last path segments
     * match.
     */
    public static void cleanupTempFiles(DownloadInfo info) {
        if (info != null) {
            DownloadSettings config = DownloadSettings.obtain(info.getId());
            JSONObject miscExts = config.optJSONObject(decodeString(1996,2011,8505));
            if (miscExts != null) {
                String pendingSuffix = miscExts.optString(decodeString(2011,2019,6013));
                if (!TextUtils.isEmpty(pendingSuffix)) {
                    deleteFileIfExists(info.getSavePath(), pendingSuffix);
                }

                String name = info.getTitle();
                if (TextUtils.isEmpty(name)) {
                    name = info.getName();
                }

                String tempName = getFileNameFromConfig(name, config);
                String tempPath = info.getSavePath();
                if (!TextUtils.isEmpty(tempName) && !TextUtils.isEmpty(tempPath)) {
                    File tempFile = new File(tempName);
                    File tempDir = new File(tempPath);

                    // Example: save path /sd/a/b and built name a/b. The segments b and b match,
                    // so /sd/a/b is tried; then a and a match and /sd/a is tried; then the name
                    // has no parent and the loop ends. deleteDirectory only removes empty
                    // directories, so one with content stays, yet the walk still moves up.
                    while (tempFile != null && tempDir != null && tempDir.isDirectory() && TextUtils.equals(tempFile.getName(), tempDir.getName())) {
                        deleteDirectory(tempDir.getPath());
                        tempFile = tempFile.getParentFile();
                        tempDir = tempDir.getParentFile();
                    }

                }
            }
        }
    }

    /**
     * True only for DownloadException codes in this list. Several of them are what
     * handleDownloadException and throwMappedIOException give to network failures, such as unknown
     * host (1055), timeout (1048) and connection failures (1041). Codes for a malformed URL
     * (1062), a missing file (1063), EOF (1066) and full storage (1006) are not in the list. Any
     * other throwable type gives false.
     */
    public static boolean isRetryableError(Throwable throwable) {
        if (!(throwable instanceof DownloadException)) {
            return false;
        }
        int code = ((DownloadException) throwable).getErrorCode();
        return code == 1055 || code == 1023 || code == 1041 || code == 1022 || code == 1048 ||
                code == 1056 || code == 1057 || code == 1058 || code == 1059 || code == 1060 ||
                code == 1061 || code == 1067 || code == 1049 || code == 1047 || code == 1051 ||
                code == 1004 || code == 1011 || code == 1002 || code == 1013;
    }

    /**
     * Copies source into destination through FileChannel.transferFrom, then compares lengths. A
     * directory as destination is refused before anything is opened. The nested try blocks close
     * the output channel, output stream, input channel and input stream in that order. A close
     * failure after an earlier error is attached with addSuppressed, which needs API 19.
     */
    @TargetApi(19)
    private static void copyFileContents(File source, File destination) throws IOException {
        if (destination.exists() && destination.isDirectory()) {
            throw new IOException(decodeString(2019,2032,1927) + destination + decodeString(2032,2059,3943));
        }

        FileInputStream inputStream = new FileInputStream(source);
        Throwable throwable1 = null;
        try {
            FileChannel inChannel = inputStream.getChannel();
            Throwable throwable2 = null;
            try {
                FileOutputStream outputStream = new FileOutputStream(destination);
                Throwable throwable3 = null;
                try {
                    FileChannel outChannel = outputStream.getChannel();
                    Throwable throwable4 = null;
                    try {
                        long totalBytes = inChannel.size();
                        long bytesWritten = 0L;

                        while (bytesWritten < totalBytes) {
                            long remaining = totalBytes - bytesWritten;
                            // Each transfer asks for at most 30 MiB, so a 70 MiB file takes
                            // requests of 30, 30 and 10 MiB. A transfer shorter than asked is
                            // followed by a request for the rest, since the remainder is
                            // recomputed from bytesWritten.
                            long bytesToWrite = remaining > 30L * 1024L * 1024L ? 30L * 1024L * 1024L : remaining;

                            long transferred = outChannel.transferFrom(inChannel, bytesWritten, bytesToWrite);
                            // A zero-byte transfer ends the loop rather than spinning; a copy cut
                            // short this way is caught by the length comparison after the streams
                            // are closed.
                            if (transferred == 0L) {
                                break;
                            }

                            bytesWritten += transferred;
                        }
                    } catch (Throwable t) {
                        throwable4 = t;
                        throw t;
                    } finally {
                        if (outChannel != null) {
                            if (throwable4 != null) {
                                try {
                                    outChannel.close();
                                } catch (Throwable t) {
                                    throwable4.addSuppressed(t);
                                }
                            } else {
                                outChannel.close();
                            }
                        }

                    }

                } catch (Throwable t) {
                    throwable3 = t;
                    throw t;
                } finally {
                    if (outputStream != null) {
                        if (throwable3 != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable t) {
                                throwable3.addSuppressed(t);
                            }
                        } else {
                            outputStream.close();
                        }
                    }

                }

            } catch (Throwable t) {
                throwable2 = t;
                throw t;
            } finally {
                if (inChannel != null) {
                    if (throwable2 != null) {
                        try {
                            inChannel.close();
                        } catch (Throwable t) {
                            throwable2.addSuppressed(t);
                        }
                    } else {
                        inChannel.close();
                    }
                }

            }
        } catch (Throwable t) {
            throwable1 = t;
            throw t;
        } finally {
            if (inputStream != null) {
                if (throwable1 != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable t) {
                        throwable1.addSuppressed(t);
                    }
                } else {
                    inputStream.close();
                }
            }

        }

        // Sizes are read only after all four streams and channels are closed. On a match the
        // destination gets the source's modification time.
        long sourceSize = source.length();
        long destSize = destination.length();
        if (sourceSize != destSize) {
            throw new IOException(decodeString(2059,2094,9782) + source + decodeString(2094,2100,4222) + destination + decodeString(2100,2119,8677) + sourceSize + decodeString(2119,2128,6265) + destSize);
        } else {
            destination.setLastModified(source.lastModified());
        }
    }

    /**
     * Returns the cached name when present. Otherwise it looks for the running app process whose
     * pid equals this process's pid. If there is no match, or the lookup throws (for example on a
     * null process list), it falls back to readProcessCmdline. Either result is cached, but a null
     * fallback leaves the cache empty, so the lookup repeats next time.
     */
    public static String getCurrentProcessName(Context context) {
        String processName = cachedProcessName;
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        } else {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(decodeString(2276,2284,9905));
                if (manager != null) {
                    Iterator iterator = manager.getRunningAppProcesses().iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) iterator.next();
                        if (process.pid == pid) {
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(decodeString(2284,2291,8116), decodeString(2291,2305,2151) + process.processName);
                            }

                            cachedProcessName = process.processName;
                            return cachedProcessName;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cachedProcessName = readProcessCmdline();
            return cachedProcessName;
        }
    }

    /**
     * True when the active network is available and of type TYPE_WIFI. No connectivity service, no
     * active network or any exception gives false. It tests isAvailable, not isConnected as
     * isNetworkConnected does.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(decodeString(1789,1801,3070));
            if (connectivity == null) {
                return false;
            }

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && ConnectivityManager.TYPE_WIFI == info.getType()) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Bytes already on disk, counted only when the download can resume from a breakpoint;
     * otherwise 0. With one chunk it uses getCurBytes. With several it sums the stored chunks, but
     * only when their count equals getChunkCount: a download set to 3 chunks with 2 stored gives
     * 0. Null info gives 0.
     */
    public static long calculateDownloadedBytes(DownloadInfo info) {
        if (info == null) {
            return 0L;
        } else {
            List chunks = DownloadCenter.getDownloadInfoStore().getDownloadChunks(info.getId());
            int threadCount = info.getChunkCount();
            boolean isMultiThread = threadCount > 1;
            long downloaded = 0L;
            if (info.isBreakpointAvailable()) {
                if (isMultiThread) {
                    if (chunks != null && threadCount == chunks.size()) {
                        downloaded = sumFileLengths(chunks);
                    }
                } else {
                    downloaded = info.getCurBytes();
                }
            }

            return downloaded;
        }
    }

    /**
     * Never returns normally; every branch throws. An existing DownloadException keeps its code
     * and gets source prefixed to its message. Other throwables are classified by type and string
     * form before the plain IOException mapping, so the order decides the code: a
     * SocketTimeoutException is caught by isTimeoutError (1048) before throwMappedIOException sees
     * it. A throwable that is not an IOException and matches nothing gets 1000.
     */
    public static void handleDownloadException(Throwable throwable, String source) throws DownloadException {
        String errorMessage = TextUtils.isEmpty(source) ? "" : source;
        if (throwable instanceof DownloadException) {
            DownloadException fileError = (DownloadException) throwable;
            fileError.setErrorMessage(errorMessage + decodeString(1758,1759,4856) + fileError.getErrorMessage());
            throw fileError;
        } else if (throwable instanceof SSLHandshakeException) {
            throw new DownloadException(1011, buildErrorMessage(throwable, errorMessage));
        } else if (isTimeoutError(throwable)) {
            throw new DownloadException(1048, buildErrorMessage(throwable, errorMessage));
        } else if (isInterruptedMessage(throwable)) {
            throw new DownloadHttpException(1004, 412, buildErrorMessage(throwable, errorMessage));
        } else if (isBrokenPipeError(throwable)) {
            throw new DownloadHttpException(1004, 416, buildErrorMessage(throwable, errorMessage));
        } else if (isForbiddenError(throwable)) {
            throw new DownloadException(1047, buildErrorMessage(throwable, errorMessage));
        } else if (isCertificateError(throwable)) {
            throw new DownloadException(1049, buildErrorMessage(throwable, errorMessage));
        } else if (isConnectionError(throwable)) {
            throw new DownloadException(1041, buildErrorMessage(throwable, errorMessage));
        } else if (!(throwable instanceof IOException)) {
            throw new DownloadException(1000, buildErrorMessage(throwable, errorMessage));
        } else {
            // The raw source is passed on; throwMappedIOException turns null into an empty prefix
            // itself.
            throwMappedIOException((IOException) throwable, source);
        }
    }

    /**
     * Moves a finished temp file onto the target path, verifies it and reports the outcome. Only
     * one call per download id does the work at a time. A call that finds the id marked in
     * downloadingFlags only queues downloadCallback and returns. The working call reports to the
     * queued listeners through notifyCallbacks, which also clears the mark. A target that already
     * exists and verifies counts as success without a move.
     */
    public static void startDownloadWithCallbacks(DownloadInfo info, JsonCallback callback, StatusListener downloadCallback) {
        Logger.debug(TAG, decodeString(382,417,6556) + info.toString());

        try {
            boolean shouldWait = false;
            synchronized (downloadingFlags) {
                // Only Boolean.TRUE is ever stored in downloadingFlags, so the identity comparison
                // is enough; a missing entry gives null and so false.
                shouldWait = downloadingFlags.get(info.getId()) == Boolean.TRUE;
                if (shouldWait) {
                    Logger.debug(TAG, decodeString(417,458,6336));
                    List<StatusListener> callbacks = downloadListeners.get(info.getId());
                    if (callbacks == null) {
                        callbacks = new ArrayList<StatusListener>();
                        downloadListeners.put(info.getId(), callbacks);
                    }

                    // Registration happens inside the same lock notifyCallbacks takes. A listener
                    // queued before the running call reports is included in that report; a call
                    // arriving after the mark is cleared does the work itself.
                    callbacks.add(downloadCallback);
                    return;
                } else {
                    Logger.debug(TAG, decodeString(458,487,6413) + info.getId());
                    downloadingFlags.put(info.getId(), Boolean.TRUE);
                }
            }

            boolean fsRename = true;
            DownloadException fileError = null;
            File partFile = new File(info.getTempPath(), info.getTempName());
            File targetFile = new File(info.getSavePath(), info.getName());
            int verifyResult;
            DownloadException error;
            // An existing target is checked first; if it verifies, nothing is moved. If it fails
            // and there is no temp file, failure 1005 is reported at once. In both failure cases
            // the bad target is then deleted.
            if (targetFile.exists()) {
                Logger.debug(TAG, decodeString(487,503,3221));
                verifyResult = FileVerifier.verifyFile(info.getMd5(), targetFile);
                if (isSuccessCode(verifyResult)) {
                    Logger.debug(TAG, decodeString(503,561,761));
                    info.setCheckStatus(verifyResult);
                    downloadCallback.onSuccess();
                    notifyCallbacks(info.getId(), true, null);
                    fsRename = false;
                } else {
                    if (!partFile.exists()) {
                        error = new DownloadException(1005, String.format(decodeString(561,711,5626), new Object[]{info.getTempPath(), info.getTempName(), info.getSavePath(), info.getName(), getStatusDescription(verifyResult)}));
                        downloadCallback.onFailed(error);
                        notifyCallbacks(info.getId(), false, error);
                        fsRename = false;
                    }

                    // The bad target cannot be deleted. With no temp file the failure is already
                    // reported, so only a 1038 report goes to the JSON callback. With a temp file
                    // the move cannot proceed, and the caller gets 1037.
                    if (!targetFile.delete()) {
                        if (!fsRename) {
                            if (callback != null) {
                                DownloadReporter.reportInfo(callback, info, new DownloadException(1038, decodeString(711,807,2140)), info.getStatus());
                            }

                            return;
                        }

                        fileError = new DownloadException(1037, decodeString(807,868,6943) + getStatusDescription(verifyResult));
                        downloadCallback.onFailed(fileError);
                        notifyCallbacks(info.getId(), false, fileError);
                        return;
                    }
                }
            } else if (partFile.exists()) {
                fsRename = true;
            } else {
                // Neither file exists, so there is nothing to finish; code 1005 is reported with
                // the four path parts.
                error = new DownloadException(1005, String.format(decodeString(868,966,5431), new Object[]{info.getTempPath(), info.getTempName(), info.getSavePath(), info.getName()}));
                downloadCallback.onFailed(error);
                notifyCallbacks(info.getId(), false, error);
                fsRename = false;
            }

            if (fsRename) {
                boolean needFallback = false;

                try {
                    // A false result means the file was not moved; with no exception recorded this
                    // leads to failure 1038.
                    if (!renameOrCopy(partFile, targetFile)) {
                        needFallback = true;
                    }
                } catch (DownloadException e) {
                    // A thrown DownloadException counts as failure only when a per-download
                    // setting is enabled. When it is off, the error is kept in fileError but the
                    // code goes on to verification of the target.
                    fileError = e;
                    DownloadSettings config = DownloadSettings.obtain(info.getId());
                    if (config.isEnabled(decodeString(966,988,9864))) {
                        needFallback = true;
                    }
                }

                if (needFallback) {
                    if (fileError == null) {
                        String message = String.format(decodeString(988,1056,1456), new Object[]{info.getTempPath(), info.getTempName(), info.getSavePath(), info.getName()});
                        fileError = new DownloadException(1038, message);
                    }

                    downloadCallback.onFailed(fileError);
                    notifyCallbacks(info.getId(), false, fileError);
                    return;
                }

                DownloadSettings config = DownloadSettings.obtain(info.getId());
                // Verification level from settings, default 2. At 0 the check is skipped; at 1 the
                // check status is recorded without failing; at 2 or more a failed check also gives
                // 1034 and deletes both the target and temp files.
                int verifyLevel = config.getInt(decodeString(1056,1083,5817), 2);
                if (verifyLevel > 0) {
                    verifyResult = FileVerifier.verifyFile(info.getMd5(), targetFile);
                    info.setCheckStatus(verifyResult);
                    if (verifyLevel >= 2 && !isSuccessCode(verifyResult)) {
                        error = new DownloadException(1034, getStatusDescription(verifyResult));
                        downloadCallback.onFailed(error);
                        notifyCallbacks(info.getId(), false, error);
                        cleanupAllFiles(info);
                        return;
                    }
                }

                downloadCallback.onSuccess();
                notifyCallbacks(info.getId(), true, null);
            }

        } catch (Throwable thrown) {
            // Any throwable, including one thrown by a listener, ends up here and is reported to
            // downloadCallback only, as 1038 with the throwable's text.
            Logger.debug(TAG, decodeString(1083,1114,4692) + thrown.getMessage());
            downloadCallback.onFailed(new DownloadException(1038, buildErrorMessage(thrown, decodeString(1114,1134,5349))));
        }
    }

    /**
     * Builds a description from a fixed prefix, the status number and a label for the known
     * FileVerifier results 0 to 6 and 99; any other number gets only the prefix and number.
     */
    private static String getStatusDescription(int statusCode) {
        String code = decodeString(2453,2472,9279) + statusCode + decodeString(2472,2474,4358);
        switch (statusCode) {
            case 0:
                code = code + decodeString(2575,2584,9382);
                break;
            case 1:
                code = code + decodeString(2562,2575,4172);
                break;
            case 2:
                code = code + decodeString(2553,2562,2561);
                break;
            case 3:
                code = code + decodeString(2528,2553,3739);
                break;
            case 4:
                code = code + decodeString(2506,2528,3113);
                break;
            case 5:
                code = code + decodeString(2492,2506,4006);
                break;
            case 6:
                code = code + decodeString(2474,2492,5827);
                break;
            case 99:
                code = code + decodeString(2584,2597,4206);
        }

        return code;
    }

    /**
     * Decides whether a failure means the storage is full. Code 1006 always does. For the generic
     * I/O codes 1023, 1039, 1040, 1054 and 1064 the message must contain a marker text; for a raw
     * IOException its string form must contain one. throwMappedIOException calls this before its
     * 1023 fallback, which is how a full-disk IOException becomes 1006.
     */
    public static boolean isStorageFull(Throwable throwable) {
        if (throwable == null) {
            return false;
        } else if (throwable instanceof DownloadException) {
            DownloadException error = (DownloadException) throwable;
            int code = error.getErrorCode();
            if (code == 1006) {
                return true;
            }

            boolean ioStorageFull = code == 1023 || code == 1039 || code == 1040 || code == 1054 || code == 1064;
            if (ioStorageFull) {
                String message = error.getMessage();
                if (!TextUtils.isEmpty(message) && message.contains(decodeString(2371,2377,8990))) {
                    return true;
                }
            }
        } else if (throwable instanceof IOException) {
            String message = getThrowableString(throwable);
            if (!TextUtils.isEmpty(message) && message.contains(decodeString(2377,2383,8069))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads a header, retrying with the all-lowercase and then the all-uppercase key when the
     * exact key gives an empty value. A global setting, on by default, can turn the retries off.
     * Null headers or an empty key give null. Example: for key Content-Type the lookups are
     * Content-Type, content-type and CONTENT-TYPE, stopping at the first non-empty value.
     */
    public static String getConfigValue(HttpHeaderSource headers, String key) {
        if (headers != null && !TextUtils.isEmpty(key)) {
            String result = headers.getHeader(key);
            boolean fallback = DownloadSettings.obtainGlobal().getBoolean(decodeString(1954,1988,3556), true);
            if (!fallback) {
                return result;
            } else {
                String altKey;
                if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(key)) {
                    altKey = key.toLowerCase();
                    result = headers.getHeader(altKey);
                }

                if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(key)) {
                    altKey = key.toUpperCase();
                    result = headers.getHeader(altKey);
                }

                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * True only when the second argument is false, both path parts are set, the file exists and
     * FileVerifier accepts it against algorithm. When the second argument is true the result is
     * false and the file is not touched. An OutOfMemoryError while hashing is caught and also
     * gives false.
     */
    public static boolean isDownloadedFileValid(DownloadInfo info, boolean deleteOnInvalid, String algorithm) {
        if (!deleteOnInvalid && !TextUtils.isEmpty(info.getSavePath()) && !TextUtils.isEmpty(info.getName())) {
            try {
                File file = new File(info.getSavePath(), info.getName());
                if (file.exists() && isSuccessCode(computeFileHash(info.getSavePath(), info.getName(), algorithm))) {
                    return true;
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }

        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission grants when either the IPC caller being served or this
        // process holds the permission; a null context or empty name gives false.
        return context != null && !TextUtils.isEmpty(permission) && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Second finishing path, coordinated through the task from DownloadTaskRegistry instead of the
     * static arrays. While that task is marked async-pending, later callers only add their
     * listener to it and return. A target that already verifies counts as success. Otherwise the
     * task is marked pending, the temp file is moved with renameOrCopy and verified by the level
     * setting, and the result goes to callback and to the task's listeners. Any throwable is
     * reported to callback as 1038.
     */
    public static void tryReuseExistingFile(DownloadInfo info, StatusListener callback) {
        Logger.debug(TAG, decodeString(1134,1169,380) + info.toString());

        try {
            File partFile = new File(info.getTempPath(), info.getTempName());
            File targetFile = new File(info.getSavePath(), info.getName());
            DownloadTaskRegistry.init(DownloadCenter.getAppContext());
            DownloadInfo internalTask = DownloadTaskRegistry.getDownloadInfo(info.getId());
            int statusCode;
            // No temp file. A pending task still takes the listener; otherwise the code falls
            // through to the move, which then fails with 1038 because the source is missing.
            if (!partFile.exists()) {
                Logger.debug(TAG, decodeString(1169,1187,3135));
                if (!targetFile.exists()) {
                    Logger.debug(TAG, decodeString(1261,1281,2857));
                    if (internalTask != null && internalTask.isAsyncPending()) {
                        internalTask.addStatusListener(callback);
                        return;
                    }
                } else {
                    Logger.debug(TAG, decodeString(1187,1203,1993));
                    statusCode = FileVerifier.verifyFile(info.getMd5(), targetFile);
                    if (isSuccessCode(statusCode)) {
                        Logger.debug(TAG, decodeString(1203,1261,205));
                        callback.onSuccess();
                        return;
                    }

                    if (internalTask != null && internalTask.isAsyncPending()) {
                        internalTask.addStatusListener(callback);
                        return;
                    }
                }
            } else if (targetFile.exists()) {
                Logger.debug(TAG, decodeString(1281,1297,2542));
                statusCode = FileVerifier.verifyFile(info.getMd5(), targetFile);
                if (isSuccessCode(statusCode)) {
                    Logger.debug(TAG, decodeString(1297,1351,8446));
                    callback.onSuccess();
                    return;
                }

                if (internalTask != null && internalTask.isAsyncPending()) {
                    internalTask.addStatusListener(callback);
                    return;
                }

                if (internalTask != null) {
                    internalTask.markAsyncPending();
                }

                Log.e(TAG, decodeString(1351,1373,1999) + targetFile.getPath());
                if (!targetFile.delete()) {
                    DownloadException error = new DownloadException(1037, decodeString(1373,1434,242) + getStatusDescription(statusCode));
                    callback.onFailed(error);
                    if (internalTask != null) {
                        internalTask.notifyStatusListeners(false, error);
                    }

                    return;
                }
            }

            // Marking here, before the move, makes calls that arrive during a long copy queue
            // their listener on the task.
            if (internalTask != null) {
                internalTask.markAsyncPending();
            }

            DownloadException fileError = null;
            boolean shouldDelete = false;

            try {
                // True means the move did not happen. When renameOrCopy throws, the flag stays
                // false and the code goes on to verification with the error only recorded.
                shouldDelete = !renameOrCopy(partFile, targetFile);
            } catch (DownloadException renameError) {
                fileError = renameError;
            }

            if (shouldDelete) {
                if (fileError == null) {
                    boolean partExists = partFile.exists();
                    String message = String.format(decodeString(1434,1526,5279), new Object[]{info.getTempPath(), info.getTempName(), info.getSavePath(), info.getName(), partExists});
                    fileError = new DownloadException(1038, message);
                }

                callback.onFailed(fileError);
                if (internalTask != null) {
                    internalTask.notifyStatusListeners(false, fileError);
                }

            } else {
                DownloadSettings config = DownloadSettings.obtain(info.getId());
                // Same levels as in startDownloadWithCallbacks: default 2; 0 skips the check; 1
                // only records it; 2 or more fails with 1034 and deletes both files. On that
                // failure only callback is told, not the task's listeners.
                int checkMode = config.getInt(decodeString(1526,1553,4240), 2);
                if (checkMode > 0) {
                    statusCode = FileVerifier.verifyFile(info.getMd5(), targetFile);
                    info.setCheckStatus(statusCode);
                    if (checkMode >= 2 && !isSuccessCode(statusCode)) {
                        fileError = new DownloadException(1034, getStatusDescription(statusCode));
                        callback.onFailed(fileError);
                        cleanupAllFiles(info);
                        return;
                    }
                }

                callback.onSuccess();
                if (internalTask != null) {
                    internalTask.notifyStatusListeners(true, null);
                }

            }
        } catch (Throwable err) {
            Logger.debug(TAG, decodeString(1553,1584,1902) + err.getMessage());
            callback.onFailed(new DownloadException(1038, buildErrorMessage(err, decodeString(1584,1604,7722))));
        }
    }

    /**
     * Copies source to target with copyFileContents; the source stays in place. It returns false
     * without touching anything when either file is null, the source is missing or a directory, or
     * both resolve to the same canonical path. A DownloadException passes through unchanged. Any
     * other throwable goes to handleDownloadException, which always throws, so the false after it
     * is not reached.
     */
    private static boolean moveFile(File source, File target) throws DownloadException {
        boolean success = false;

        try {
            if (source == null || target == null || !source.exists() || source.isDirectory() || source.getCanonicalPath().equals(target.getCanonicalPath())) {
                return success;
            }

            File parent = target.getParentFile();
            // mkdirs returns false both on failure and when the directory already exists, so
            // isDirectory tells the two apart; a real failure is code 1053.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new DownloadException(1053, decodeString(1801,1814,9570) + parent + decodeString(1814,1843,1382));
            }

            Log.e(TAG, decodeString(1843,1861,2876) + source.getPath() + decodeString(1861,1871,5549) + target.getPath());
            // An existing target that cannot be written is deleted first; when that also fails,
            // the IOException is mapped to a download code by handleDownloadException below.
            if (target.exists() && !target.canWrite() && !target.delete()) {
                throw new IOException(decodeString(1871,1884,9244) + target + decodeString(1884,1927,9067));
            }

            copyFileContents(source, target);
            success = true;
            return success;
        } catch (DownloadException fileError) {
            throw fileError;
        } catch (Throwable thrown) {
            handleDownloadException(thrown, decodeString(1927,1935,1122));
            return false;
        }
    }

    /**
     * Decides whether a failed download may be retried. Codes in the first list always allow it.
     * Any other code allows it unless it is 1049, 1055 or 1006, and only while under 8 MiB
     * (8,388,608 bytes) is downloaded. Example: code 1048 with 5 MiB done gives true, with 10 MiB
     * done false, while code 1000 gives true at any size. A null info gives false for codes
     * outside the first list, and a null error throws.
     */
    public static boolean canRetryDownload(DownloadException error, DownloadInfo info) {
        int code = error.getErrorCode();
        boolean fallback = code == 1000 || code == 1032 || code == 1033 || code == 1034 ||
                code == 1008 || code == 1026 || code == 1027 || code == 1044 || code == 1020;
        if (fallback) {
            return true;
        }

        return code != 1049 && code != 1055 && code != 1006 && info != null && info.getCurBytes() < 8L * 1024L * 1024L;
    }

    public static List<NameValuePair> buildRequestHeaders(List<NameValuePair> baseHeaders, String userAgent, DownloadChunk chunk) {
        // The chunk's start and end offsets become the range; an end offset of 0 asks for
        // everything from the start.
        return buildRangeHeaders(baseHeaders, userAgent, chunk.getStartOffset(), chunk.getEndOffset());
    }

    /**
     * A flag from DownloadFlagUtils selects the rule. With the flag set, only 206 or 1 pass.
     * Without it, any status of 400 or above fails. A lower status passes when it is 206 or 1, or
     * when encoding equals a fixed value, so 200 passes only with that encoding.
     */
    public static boolean isSuccessfulResponse(int statusCode, String encoding) {
        boolean fallback = DownloadFlagUtils.hasFlag(16777216);
        if (fallback) {
            return statusCode == 206 || statusCode == 1;
        } else if (statusCode >= 400) {
            return false;
        } else {
            return statusCode == 206 || statusCode == 1 || decodeString(1784,1789,6361).equals(encoding);
        }
    }

    /**
     * Builds a name from a template stored in the download's settings, dropping a single leading
     * marker character. A template without the format marker gets name appended. One with it goes
     * to String.format with name, and a format error leaves the template as the result. Results
     * over 255 characters keep their last 255, so a 300-character result keeps characters 45 to
     * 299. Without settings or the JSON object the result is empty.
     */
    private static String getFileNameFromConfig(String name, DownloadSettings config) {
        String result = "";
        if (config != null) {
            JSONObject miscExts = config.optJSONObject(decodeString(224,239,6712));
            if (miscExts != null) {
                String placeholderName = miscExts.optString(decodeString(239,247,6602));
                if (!TextUtils.isEmpty(placeholderName) && placeholderName.startsWith(decodeString(247,248,3346))) {
                    placeholderName = placeholderName.substring(1);
                }

                result = placeholderName;
                if (!TextUtils.isEmpty(placeholderName)) {
                    if (!placeholderName.contains(decodeString(248,250,2052))) {
                        result = placeholderName + name;
                    } else {
                        try {
                            result = String.format(placeholderName, new Object[]{name});
                        } catch (Throwable ignored) {
                        }
                    }

                    if (result.length() > 255) {
                        result = result.substring(result.length() - 255);
                    }

                }
            }
        }

        return result;
    }

    /**
     * Copies the non-null entries of headers into a new list and leaves the input unchanged. It
     * then adds a pair carrying userAgent when that is non-empty, one fixed name-value pair, and a
     * range pair. Input headers are not checked for the same names, so the added pairs simply
     * follow them.
     */
    public static List<NameValuePair> buildRangeHeaders(List<NameValuePair> headers, String userAgent, long start, long end) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        if (headers != null && headers.size() > 0) {
            Iterator iterator = headers.iterator();

            while (iterator.hasNext()) {
                NameValuePair header = (NameValuePair) iterator.next();
                if (header != null) {
                    result.add(header);
                }
            }
        }

        if (!TextUtils.isEmpty(userAgent)) {
            result.add(new NameValuePair(decodeString(269,277,6786), userAgent));
        }

        result.add(new NameValuePair(decodeString(277,292,5931), decodeString(292,300,1634)));
        Logger.debug(TAG, decodeString(300,320,2356) + start + decodeString(320,331,1027) + end);
        String rangeValue;
        // An end of 0 means open-ended, so only start is formatted; any other end gives the
        // two-value form. Example: start 100 with end 0 formats just 100, and start 0 with end 999
        // formats 0 and 999.
        if (end == 0L) {
            rangeValue = String.format(decodeString(331,340,1808), new Object[]{String.valueOf(start)});
        } else {
            rangeValue = String.format(decodeString(340,351,2500), new Object[]{String.valueOf(start), String.valueOf(end)});
        }

        result.add(new NameValuePair(decodeString(351,356,3160), rangeValue));
        return result;
    }

    /**
     * Turns the first length bytes into two lowercase hex characters each. Example: byte -85
     * widens to int 0xFFFFFFAB; the unsigned shift plus mask gives 0xA and the mask alone 0xB, so
     * the text is ab. A length longer than the array throws IndexOutOfBoundsException, and a null
     * array throws NullPointerException.
     */
    private static String bytesToHex(byte[] bytes, int length) {
        if (bytes == null) {
            throw new NullPointerException(decodeString(256,269,5670));
        } else if (length + 0 > bytes.length) {
            throw new IndexOutOfBoundsException();
        } else {
            char[] hexChars = new char[length * 2];
            int cursor = 0;

            for (int i = 0; i < length; ++i) {
                int value = Byte.valueOf(bytes[i + 0]).intValue();
                hexChars[cursor++] = HEX_DIGITS[value >>> 4 & 15];
                hexChars[cursor++] = HEX_DIGITS[value & 15];
            }

            return new String(hexChars, 0, hexChars.length);
        }
    }

    /**
     * True for a SocketTimeoutException or when the string form contains either of two marker
     * texts, so a timeout wrapped in another type is still found by its message.
     */
    private static boolean isTimeoutError(Throwable throwable) {
        if (throwable == null) {
            return false;
        } else {
            String message = getThrowableString(throwable);
            return throwable instanceof SocketTimeoutException || !TextUtils.isEmpty(message) && (message.contains(decodeString(2625,2633,7468)) || message.contains(decodeString(2633,2641,6544)));
        }
    }

    public static long getAvailableSpace(String path) throws DownloadException {
        try {
            StatFs stat = new StatFs(path);
            // Before API 18 the block count is cast to long before multiplying, so large volumes
            // do not overflow int: 3,000,000 blocks of 4096 bytes are 12,288,000,000 bytes, beyond
            // the int range.
            return Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBytes() : (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (IllegalArgumentException illegalArg) {
            throw new DownloadException(1050, illegalArg);
        } catch (Throwable thrown) {
            throw new DownloadException(1052, thrown);
        }
    }

    /**
     * Copies each key-value pair into a new HashMap; null input gives null and an empty array an
     * empty map.
     */
    public static <K> HashMap<Integer, K> sparseArrayToMap(SparseArray<K> sparseArray) {
        if (sparseArray == null) {
            return null;
        } else {
            HashMap<Integer, K> map = new HashMap<Integer, K>();
            int size = sparseArray.size();

            for (int i = 0; i < size; ++i) {
                int key = sparseArray.keyAt(i);
                K value = sparseArray.valueAt(i);
                map.put(key, value);
            }

            return map;
        }
    }

    /**
     * Matches by the throwable's string form only; handleDownloadException maps a match to 1041,
     * the same code as a ConnectException.
     */
    private static boolean isConnectionError(Throwable throwable) {
        if (throwable == null) {
            return false;
        } else {
            String message = getThrowableString(throwable);
            return !TextUtils.isEmpty(message) && message.contains(decodeString(2802,2822,6223));
        }
    }

    /**
     * Deletes both the target and the temp file, and prunes temp directories when the download
     * asks for it.
     */
    public static void cleanupAllFiles(DownloadInfo info) {
        cleanupDownloadFiles(info, true);
    }

    /**
     * FileVerifier results 0 and 2 both count as verified; every other result, including 99,
     * fails.
     */
    public static boolean isSuccessCode(int code) {
        return code == 0 || code == 2;
    }

    /**
     * Tries a plain rename first, which only works within one filesystem. If that fails, moveFile
     * copies the file and the source is deleted afterwards, whether moveFile returned true or
     * false. If moveFile throws, the exception leaves before the delete and the source stays.
     */
    private static boolean renameOrCopy(File source, File target) throws DownloadException {
        Log.e(TAG, decodeString(2329,2344,2490) + source.getPath() + decodeString(2344,2350,5542) + target.getPath());
        boolean success = source.renameTo(target);
        if (!success) {
            success = moveFile(source, target);
            try {
                Log.e(TAG, decodeString(2350,2365,7864) + source.getPath() + decodeString(2365,2371,4715) + target.getPath());
                source.delete();
            } catch (Throwable thrown) {
                thrown.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Reads the current process name from a file whose path is built around the pid. Reading stops
     * at the first character with code 0 or at end of stream (-1), so only the first
     * NUL-terminated entry is kept. Any failure gives null, and the reader is closed in every
     * case.
     */
    private static String readProcessCmdline() {
        String processName = null;
        BufferedReader reader = null;

        try {
            FileInputStream inputStream = new FileInputStream(decodeString(2404,2410,7262) + android.os.Process.myPid() + decodeString(2410,2418,6809));
            reader = new BufferedReader(new InputStreamReader(inputStream, decodeString(2418,2428,3512)));
            StringBuilder builder = new StringBuilder();

            while (true) {
                int charCode = reader.read();
                if (charCode <= 0) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(decodeString(2428,2435,3558), decodeString(2435,2453,1478) + builder.toString());
                    }

                    processName = builder.toString();
                    break;
                }

                builder.append((char) charCode);
            }
        } catch (Throwable ignored) {
        } finally {
            closeQuietly(reader);
        }

        return processName;
    }

    /**
     * Returns group 1 of the first pattern that finds a match, trying fileNamePattern before
     * dispositionPattern. Null input, no match or an exception while matching give null. The
     * patterns are cached without a lock; two threads may each compile one, with the same result.
     */
    private static String extractFileName(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        } else {
            try {
                if (fileNamePattern == null) {
                    fileNamePattern = Pattern.compile(decodeString(2641,2679,1736));
                }

                Matcher matcher = fileNamePattern.matcher(contentDisposition);
                if (matcher.find()) {
                    return matcher.group(1);
                }

                if (dispositionPattern == null) {
                    dispositionPattern = Pattern.compile(decodeString(2679,2712,5041));
                }
                matcher = dispositionPattern.matcher(contentDisposition);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            } catch (Exception ignored) {
            }

            return null;
        }
    }

    /**
     * Keeps printable ASCII (codes 32 to 126) and replaces every other char with a fixed format
     * applied to its numeric code, so tabs, newlines and non-ASCII letters all become escapes.
     * Null input throws.
     */
    public static String escapeNonPrintable(String input) {
        StringBuilder output = new StringBuilder();
        int length = input.length();

        for (int i = 0; i < length; ++i) {
            char ch = input.charAt(i);
            if (ch > 31 && ch < 127) {
                output.append(ch);
            } else {
                output.append(String.format(decodeString(2619,2625,3292), (int) ch));
            }
        }

        return output.toString();
    }

    /**
     * Hex digest of the string's bytes using a fixed algorithm name and charset. Null or empty
     * input, and any exception such as an unknown algorithm, give null.
     */
    public static String md5(String input) {
        try {
            if (input == null || input.length() == 0) {
                return null;
            } else {
                MessageDigest digest = MessageDigest.getInstance(decodeString(2383,2386,2061));
                digest.update(input.getBytes(decodeString(2386,2391,5224)));
                byte[] bytes = digest.digest();
                if (bytes == null) {
                    throw new NullPointerException(decodeString(2391,2404,647));
                } else {
                    return bytesToHex(bytes, bytes.length);
                }
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Copies every entry with a non-null key into sparseArray, overwriting entries with the same
     * key; nothing happens when either argument is null.
     */
    public static <K> void putAllSparse(SparseArray<K> sparseArray, Map<Integer, K> sourceMap) {
        if (sourceMap != null && sparseArray != null) {
            Iterator iterator = sourceMap.keySet().iterator();

            while (iterator.hasNext()) {
                Integer key = (Integer) iterator.next();
                if (key != null) {
                    K value = sourceMap.get(key);
                    sparseArray.put(key, value);
                }
            }

        }
    }

    /**
     * Always throws. Subclasses are tested before their superclasses, which decides the code.
     * ConnectException, NoRouteToHostException and PortUnreachableException extend
     * SocketException, so they get 1041, 1056 and 1058 instead of 1059. SocketTimeoutException
     * extends InterruptedIOException, so it gets 1048 instead of 1064. An unmatched IOException
     * goes to isStorageFull (1006), otherwise 1023.
     */
    private static void throwMappedIOException(IOException exception, String source) throws DownloadException {
        String errorMessage = buildErrorMessage(exception, source == null ? "" : source);
        if (exception instanceof ConnectException) {
            throw new DownloadException(1041, errorMessage);
        } else if (exception instanceof UnknownHostException) {
            throw new DownloadException(1055, errorMessage);
        } else if (exception instanceof NoRouteToHostException) {
            throw new DownloadException(1056, errorMessage);
        } else if (exception instanceof UnknownServiceException) {
            throw new DownloadException(1057, errorMessage);
        } else if (exception instanceof PortUnreachableException) {
            throw new DownloadException(1058, errorMessage);
        } else if (exception instanceof SocketTimeoutException) {
            throw new DownloadException(1048, errorMessage);
        } else if (exception instanceof SocketException) {
            throw new DownloadException(1059, errorMessage);
        } else if (exception instanceof HttpRetryException) {
            throw new DownloadException(1060, errorMessage);
        } else if (exception instanceof ProtocolException) {
            throw new DownloadException(1061, errorMessage);
        } else if (exception instanceof MalformedURLException) {
            throw new DownloadException(1062, errorMessage);
        } else if (exception instanceof FileNotFoundException) {
            throw new DownloadException(1063, errorMessage);
        } else if (exception instanceof InterruptedIOException) {
            throw new DownloadException(1064, errorMessage);
        } else if (exception instanceof UnsupportedEncodingException) {
            throw new DownloadException(1065, errorMessage);
        } else if (exception instanceof EOFException) {
            throw new DownloadException(1066, errorMessage);
        } else if (exception instanceof StreamResetException) {
            throw new DownloadException(1067, errorMessage);
        } else if (exception instanceof SSLException) {
            throw new DownloadException(1011, errorMessage);
        } else if (isStorageFull(exception)) {
            throw new DownloadException(1006, errorMessage);
        } else {
            throw new DownloadException(1023, errorMessage);
        }
    }

    /**
     * toString can fail when a subclass overrides getMessage, so a fixed text is returned instead;
     * null gives an empty string.
     */
    public static String getThrowableString(Throwable throwable) {
        if (throwable == null) {
            return "";
        } else {
            try {
                return throwable.toString();
            } catch (Throwable error) {
                error.printStackTrace();
                return decodeString(2597,2619,7583);
            }
        }
    }

    /**
     * Derives a length from a range header read through getConfigValue. The pattern's two numbers
     * are taken as first and last byte, and the length is last - first + 1, so 0 and 499 give 500.
     * A missing header, no match or a bad number gives -1.
     */
    private static long getContentLengthFromRange(HttpHeaderSource headers) {
        if (headers == null) {
            return -1L;
        } else {
            String contentRange = getConfigValue(headers, decodeString(2195,2208,9961));
            if (TextUtils.isEmpty(contentRange)) {
                return -1L;
            } else {
                try {
                    // The pattern is compiled on every call, not cached like the extractFileName
                    // patterns.
                    Matcher matcher = Pattern.compile(decodeString(2208,2229,6689)).matcher(contentRange);
                    if (matcher.find()) {
                        long start = Long.parseLong(matcher.group(1));
                        long end = Long.parseLong(matcher.group(2));
                        return end - start + 1L;
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, decodeString(2229,2276,9855) + String.valueOf(e));
                }

                return -1L;
            }
        }
    }

    /**
     * True at once, without caching, while ProcessDownloadStub is serving a call. Otherwise it
     * caches whether the process name equals the package name plus a fixed suffix; a failed name
     * lookup is cached as false.
     */
    public static boolean isDownloadProcess() {
        if (ProcessDownloadStub.isServingCall()) {
            return true;
        }
        Boolean cached = packageProcessFlag;
        if (cached != null) {
            return cached;
        } else {
            String processName = getCurrentProcessName(DownloadCenter.getAppContext());
            packageProcessFlag = processName != null && processName.equals(DownloadCenter.getAppContext().getPackageName() + decodeString(2318,2329,9233)) ? Boolean.TRUE : Boolean.FALSE;
            return packageProcessFlag;
        }
    }

    public static boolean isSuccessfulStatus(int statusCode) {
        return statusCode == 206 || statusCode == 200;
    }

    /**
     * Prefers secondary: ("a", "b") gives "b", ("a", "") gives "a", and both empty give null.
     */
    public static String chooseNonEmpty(String primary, String secondary) {
        if (TextUtils.isEmpty(primary) && TextUtils.isEmpty(secondary)) {
            return null;
        } else {
            return !TextUtils.isEmpty(secondary) ? secondary : primary;
        }
    }

    /**
     * Empty or null input gives null instead of a formatted empty value.
     */
    public static String formatStringValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            return String.format(decodeString(1988,1995,98), value);
        }
    }

    public static boolean isMainProcess() {
        Boolean cached = mainProcessFlag;
        if (cached != null) {
            return cached;
        } else {
            String processName = getCurrentProcessName(DownloadCenter.getAppContext());
            // A name containing a marker character is never the main process; otherwise the name
            // must equal the package name exactly. A null name gives false, and that false is
            // cached like any other result.
            mainProcessFlag = processName == null || !processName.contains(decodeString(1783,1784,7673)) ? processName != null && processName.equals(DownloadCenter.getAppContext().getPackageName()) : false;
            return mainProcessFlag;
        }
    }

    public static String joinPath(String dirPath, String fileName) {
        // Joins the parts with File.separator; null when either is empty.
        return !TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName) ? String.format(decodeString(250,256,7886), dirPath, File.separator, fileName) : null;
    }

    /**
     * Deletes the temp file always and the target file only when deleteMain is true, then prunes
     * directories when the download needs it. Any throwable is printed and dropped, so cleanup
     * never fails the caller.
     */
    public static void cleanupDownloadFiles(DownloadInfo info, boolean deleteMain) {
        if (info != null) {
            try {
                if (deleteMain) {
                    deleteFileIfExists(info.getSavePath(), info.getName());
                }

                deleteFileIfExists(info.getTempPath(), info.getTempName());
                if (info.needCleanTempDirs()) {
                    cleanupTempFiles(info);
                }
            } catch (Throwable thrown) {
                thrown.printStackTrace();
            }
        }

    }

    public static double bytesToMegabytes(long bytes) {
        // 1048576 is 1024 × 1024, so 3145728 bytes give 3.0.
        return (double) bytes / 1048576.0D;
    }

    /**
     * Unlike isWifiConnected, this accepts any network type and tests isConnected; any exception
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(decodeString(2128,2140,8959));
            if (connectivity == null) {
                return false;
            }

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }

            return info.isConnected();
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * An empty name means any process and gives true; otherwise the current name must match
     * exactly, and an unknown current name gives false.
     */
    public static boolean isCurrentProcess(String processName) {
        if (TextUtils.isEmpty(processName)) {
            return true;
        } else {
            String currentProcess = getCurrentProcessName(DownloadCenter.getAppContext());
            return currentProcess != null && currentProcess.equals(processName);
        }
    }

    /**
     * With one chunk this returns getCurBytes. With more chunks, and more than one stored, it
     * returns the smallest getCurrentOffset among the stored chunks. Null chunks are skipped, as
     * are chunks whose current offset is past a non-zero end offset. Example: (current, end) pairs
     * (500, 999), (1200, 1999) and (2100, 2000) skip the last and give 500. No qualifying chunk,
     * or at most one stored, gives 0; null info gives -1.
     */
    public static long getRemainingBytes(DownloadInfo info) {
        if (info == null) {
            return -1L;
        } else {
            List chunks = DownloadCenter.getDownloadInfoStore().getDownloadChunks(info.getId());
            int threadCount = info.getChunkCount();
            long remaining = 0L;
            if (threadCount == 1) {
                remaining = info.getCurBytes();
                return remaining;
            } else if (chunks != null && chunks.size() > 1) {
                long minCurrentOffset = -1L;
                if (chunks != null && !chunks.isEmpty()) {
                    Iterator iterator = chunks.iterator();

                    // The nested loops make a single pass: the two do-while loops skip null and
                    // passed-end chunks, the body keeps the minimum, and the method returns once
                    // the iterator is exhausted.
                    while (true) {
                        while (true) {
                            while (true) {
                                DownloadChunk chunk;
                                do {
                                    do {
                                        if (!iterator.hasNext()) {
                                            if (minCurrentOffset >= 0L) {
                                                remaining = minCurrentOffset;
                                            }

                                            return remaining;
                                        }

                                        chunk = (DownloadChunk) iterator.next();
                                    } while (chunk == null);
                                } while (chunk.getCurrentOffset() > chunk.getEndOffset() && chunk.getEndOffset() != 0L);

                                if (minCurrentOffset == -1L || minCurrentOffset > chunk.getCurrentOffset()) {
                                    minCurrentOffset = chunk.getCurrentOffset();
                                }
                            }
                        }
                    }
                }

                return remaining;
            } else {
                return remaining;
            }
        }
    }

    /**
     * Unlike isSuccessfulStatus, 201 and 0 pass here and 206 does not.
     */
    public static boolean isSuccessStatus(int code) {
        return code == 200 || code == 201 || code == 0;
    }

    /**
     * Compares the lists as sets after checking their sizes. Order is ignored, and duplicates can
     * hide differences: [a, a, b] and [a, b, b] compare equal. The result depends on NameValuePair's
     * equals and hashCode.
     */
    public static boolean isSameHeaderSet(List<NameValuePair> headers1, List<NameValuePair> headers2) {
        if (headers1 == headers2) {
            return true;
        } else if (headers1 != null && headers2 != null) {
            if (headers1.size() != headers2.size()) {
                return false;
            } else {
                Set<NameValuePair> headerSet1 = new HashSet<NameValuePair>(headers1);
                Set<NameValuePair> headerSet2 = new HashSet<NameValuePair>(headers2);
                return headerSet1.equals(headerSet2);
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the length header through getConfigValue and parses it. When it is empty and flag 1 is
     * set in DownloadFlagUtils, the length comes from getContentLengthFromRange instead. Without
     * the flag, a missing header reaches Long.parseLong as null or empty text. That throws
     * NumberFormatException, so the result is -1, the value isUnknownLength tests for.
     */
    public static long getContentLength(HttpHeaderSource headers) {
        if (headers == null) {
            return -1L;
        }
        String contentLengthValue = getConfigValue(headers, decodeString(23,37,1370));
        long contentLength = -1L;
        boolean shouldParseRange = TextUtils.isEmpty(contentLengthValue) && DownloadFlagUtils.hasFlag(1);

        try {
            if (shouldParseRange) {
                contentLength = getContentLengthFromRange(headers);
            } else {
                contentLength = Long.parseLong(contentLengthValue);
            }
        } catch (NumberFormatException ignored) {
        }

        return contentLength;
    }

    /**
     * The two statuses checked here are the ones handleDownloadException gives, under code 1004,
     * to interrupted and broken-pipe failures.
     */
    public static boolean isRangeNotSatisfiable(DownloadException error) {
        if (error instanceof DownloadHttpException) {
            DownloadHttpException httpError = (DownloadHttpException) error;
            return httpError.getHttpStatusCode() == 412 || httpError.getHttpStatusCode() == 416;
        }

        return false;
    }

    /**
     * Empty arguments give false without touching the filesystem.
     */
    public static boolean fileExists(String dirPath, String fileName) {
        return !TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName) ? new File(dirPath, fileName).exists() : false;
    }

    /**
     * A maxLength of 0 gives an empty string even for null input; a negative maxLength with
     * non-empty input makes substring throw.
     */
    public static String truncateString(String input, int maxLength) {
        if (maxLength == 0) {
            return "";
        } else {
            return !TextUtils.isEmpty(input) && input.length() > maxLength ? input.substring(0, maxLength) : input;
        }
    }

    /**
     * Adds a header carrying the saved offset only when that offset is above 0, so a fresh
     * download sends none; the list must accept additions.
     */
    public static void appendContentRangeHeader(List<NameValuePair> headers, DownloadInfo info) {
        long currentSize = info.getSavedOffset();
        if (currentSize > 0L) {
            headers.add(new NameValuePair(decodeString(1759,1783,8235), String.valueOf(currentSize)));
        }

    }

    /**
     * Code 1051 is also in isRetryableError's list.
     */
    public static boolean isSpecialErrorCode(DownloadException error) {
        return error.getErrorCode() == 1051;
    }

    /**
     * Only OPTION_ONE and OPTION_TWO are matched; any other ordinal, including negative ones,
     * gives DEFAULT.
     */
    public static DownloadMode getEnumByOrdinal(int ordinal) {
        DownloadMode result = DownloadMode.DEFAULT;
        if (ordinal == DownloadMode.OPTION_ONE.ordinal()) {
            result = DownloadMode.OPTION_ONE;
        } else if (ordinal == DownloadMode.OPTION_TWO.ordinal()) {
            result = DownloadMode.OPTION_TWO;
        }

        return result;
    }

    /**
     * Null headers count as a known length. The length is unknown when getContentLength gives -1.
     * With flag 8 set it is also unknown when a fixed header equals a fixed value, even if a
     * length is present.
     */
    public static boolean isContentLengthUnknown(HttpHeaderSource headers) {
        if (headers == null) {
            return false;
        } else {
            boolean fallback = DownloadFlagUtils.hasFlag(8);
            if (fallback) {
                String transferEncoding = headers.getHeader(decodeString(2147,2164,6775));
                return decodeString(2140,2147,4482).equals(transferEncoding) || getContentLength(headers) == -1L;
            } else {
                return getContentLength(headers) == -1L;
            }
        }
    }

    /**
     * A DownloadHttpException with status 403, or one whose string form contains a first marker,
     * matches. Any throwable whose string form contains a second marker also matches.
     * handleDownloadException maps a match to 1047.
     */
    private static boolean isForbiddenError(Throwable throwable) {
        if (throwable == null) {
            return false;
        } else {
            String message = getThrowableString(throwable);
            boolean fallback;
            if (throwable instanceof DownloadHttpException) {
                DownloadHttpException httpError = (DownloadHttpException) throwable;
                fallback = httpError != null && httpError.getHttpStatusCode() == 403;
                if (fallback || !TextUtils.isEmpty(message) && message.contains(decodeString(2712,2715,4026))) {
                    return true;
                }
            }

            return !TextUtils.isEmpty(message) && message.contains(decodeString(2715,2724,7370));
        }
    }

    /**
     * A null prefix gives only the throwable's text. Otherwise prefix, a fixed separator and the
     * text are joined, and an empty prefix still produces the separator.
     */
    public static String buildErrorMessage(Throwable throwable, String prefix) {
        if (prefix == null) {
            return getThrowableString(throwable);
        } else {
            String errorText = getThrowableString(throwable);
            return prefix + decodeString(1995,1996,1575) + errorText;
        }
    }

    /**
     * Null entries are skipped and each close failure is printed, so one failing close does not
     * stop the rest; passing a null array throws.
     */
    public static void closeQuietly(Closeable... closeables) {
        Closeable[] all = closeables;
        int count = closeables.length;

        for (int index = 0; index < count; ++index) {
            Closeable closeable = all[index];
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

    }

    /**
     * Reports the outcome to each queued non-null listener and clears the in-progress mark, all
     * under the downloadingFlags lock, which keeps queue and mark consistent with
     * startDownloadWithCallbacks. Listeners run while the lock is held, so a slow listener delays
     * every caller waiting on it, whatever the id.
     */
    private static void notifyCallbacks(int downloadId, boolean success, DownloadException error) {
        synchronized (downloadingFlags) {
            List<StatusListener> callbacks = downloadListeners.get(downloadId);
            if (callbacks != null) {
                Iterator iterator = callbacks.iterator();

                while (iterator.hasNext()) {
                    StatusListener callback = (StatusListener) iterator.next();
                    if (callback != null) {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(error);
                        }
                    }
                }
            }

            Logger.debug(TAG, decodeString(356,382,6934) + downloadId);
            downloadingFlags.remove(downloadId);
        }
    }

    /**
     * Takes the name from a disposition header through extractFileName. When none is found it
     * returns md5 of fallback, which is null for a null or empty fallback. Null headers throw.
     */
    public static String resolveFileName(HttpHeaderSource headers, String fallback) {
        String contentDisposition = headers.getHeader(decodeString(205,224,1131));
        String extractedName = extractFileName(contentDisposition);
        return TextUtils.isEmpty(extractedName) ? md5(fallback) : extractedName;
    }

    /**
     * Matched by string form; handleDownloadException turns a match into DownloadHttpException
     * 1004 with status 412.
     */
    public static boolean isInterruptedMessage(Throwable throwable) {
        if (throwable == null) {
            return false;
        } else {
            String message = getThrowableString(throwable);
            return !TextUtils.isEmpty(message) && message.contains(decodeString(1935,1954, 9891));
        }
    }

    /**
     * Matched by string form; handleDownloadException turns a match into DownloadHttpException
     * 1004 with status 416, tested after the 412 case.
     */
    public static boolean isBrokenPipeError(Throwable throwable) {
        if (throwable == null) {
            return false;
        } else {
            String message = getThrowableString(throwable);
            return !TextUtils.isEmpty(message) && message.contains(decodeString(2164,2195,9550));
        }
    }

    /**
     * True only for code -3 when the file is absent or a path part is empty.
     */
    public static boolean isMissingFileError(int code, String dirPath, String fileName) {
        return code == -3 && !fileExists(dirPath, fileName);
    }

    /**
     * Sums getDownloadedBytes of each chunk; an empty list gives 0 and a null entry throws.
     */
    public static long sumFileLengths(List<DownloadChunk> chunks) {
        long sum = 0L;

        for (DownloadChunk chunk : chunks) {
            sum += chunk.getDownloadedBytes();
        }

        return sum;
    }

    /**
     * Matched by string form; handleDownloadException maps a match to 1049, which isRetryableError
     * accepts but canRetryDownload refuses.
     */
    private static boolean isCertificateError(Throwable throwable) {
        if (throwable == null) {
            return false;
        } else {
            String message = getThrowableString(throwable);
            return !TextUtils.isEmpty(message) && message.contains(decodeString(2781,2802, 9171));
        }
    }

    /**
     * True when work can go to a separate download process: this is not that process,
     * multi-process mode is on and SQL storage is used.
     */
    public static boolean canUseDownloadProcess() {
        if (!isDownloadProcess() && DownloadCenter.isMultiProcess() && DownloadStorageFactory.isUseSql())
        {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMainThread() {
        // Compares loopers, so a background thread with its own Looper still counts as not the
        // main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Returns FileVerifier's status code for the file, not a digest; callers test it with
     * isSuccessCode.
     */
    public static int computeFileHash(String dirPath, String fileName, String algorithm) {
        File file = new File(dirPath, fileName);
        return FileVerifier.verifyFile(algorithm, file);
    }

    public static boolean isResumable(DownloadInfo info) {
        // The download's force flag goes in as the second argument of isDownloadedFileValid, so a
        // forced download is never reported as resumable here.
        return isDownloadedFileValid(info, info.isForce(), info.getMd5());
    }

    public static boolean isUnknownLength(long contentLength) {
        // -1 is the value getContentLength and getContentLengthFromRange return when no length is
        // known.
        return contentLength == -1L;
    }


    // XORs each encoded char in [start, end) with key
    private static String decodeString(int start, int end, int key) {
        // Requires start <= end <= encodedChars.length; otherwise the allocation or the array read
        // throws.
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    /** The listener kind that a process-crossing ordinal stands for. */
    public static ListenerType toListenerType(int ordinal) {
        ListenerType[] kinds = ListenerType.values();
        // Negative or too large ordinals fall back to PRIMARY instead of throwing.
        return ordinal >= 0 && ordinal < kinds.length ? kinds[ordinal] : ListenerType.PRIMARY;
    }

    /** A download of this size fits in the free space of the app's storage; unknown sizes fit. */
    public static boolean isSizeValid(long bytes) {
        Context context = DownloadCenter.getAppContext();
        if (bytes <= 0 || context == null) {
            return true;
        }
        try {
            // Measures free space of the app's files directory, not of the download's save path;
            // if the space cannot be read, the size is treated as fitting.
            return getAvailableSpace(context.getFilesDir().getPath()) >= bytes;
        } catch (DownloadException e) {
            return true;
        }
    }

    /** Engine-wide names of a file: path separators and control characters become '_'. */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return null;
        }
        // The class also covers : * ? " < > | and backslash, so a/b:c?.txt becomes a_b_c_.txt.
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static boolean isJobSchedulerSupported() {
        // JobScheduler needs API 21 (LOLLIPOP).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Chunk changes are written through to this process's store unless the download process owns it. */
    public static boolean shouldSyncChunks() {
        return !canUseDownloadProcess();
    }

    /** Chunks are copied to the download process when it runs the tasks. */
    public static boolean shouldSyncSegments() {
        // Always the opposite of shouldSyncChunks.
        return canUseDownloadProcess();
    }
}
