/*
 * Keeps one client that passes ad download requests to DownloadService through a bound Messenger
 * and hands the service's status replies to per-request listeners. requestDownload records a
 * PendingRequest under its id and adds the id to its group's key list. If no service Messenger
 * exists yet, it binds and queues the request until onServiceConnected sends it. Replies arrive on
 * the main thread through replyMessenger; dispatchStatus updates the request and calls its
 * listeners and ad reporting, and a package-install listener closes out a whole group once that
 * package is installed. The service is unbound when no request is left in an active status, and
 * resetAll clears all state.
 */
package com.ixtavio.mobad.cmn.service.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.path.FilePathHelper;
import com.ixtavio.mobad.cmn.report.AdStatReporter;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.report.ApkInstaller;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallListener;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallManager;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.service.DownloadService;
import com.ixtavio.mobad.service.monitor.MonitorSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton with a private constructor: callers obtain it through getInstance, and it is never
 * replaced once made.
 */
public final class AdDownloadClient {

    /**
     * Character table shared by every decode call in this class. A slice from start up to, but not
     * including, end becomes one string when each entry is XORed with the given key.
     */
    private static short[] encodedStrings = {5695, 5652, 5644, 5653, 5655, 5652, 5658, 5663, 5662, 5641, 5686, 5660, 5641, 4367,
            4352, 4357, 4361, 4354, 4376, 4428, 4383, 4376, 4365, 4376, 4377, 4383, 4438, 9396, 9448, 9469, 9450, 9467,
            9469, 9462, 9452, 9378, 7201, 7288, 7295, 7265, 7223, 133, 174, 182, 175, 173, 174, 160, 165, 164, 179, 140,
            166, 179, 9549, 9544, 9544, 9576, 9539, 9563, 9538, 9536, 9539, 9549, 9544, 9545, 9566, 9576, 9545, 9536,
            9549, 9557, 9484, 9537, 9576, 9545, 9536, 9549, 9557, 9576, 9539, 9563, 9538, 9536, 9539, 9549, 9544, 9592,
            9549, 9567, 9543, 9568, 9541, 9567, 9560, 9484, 9567, 9541, 9558, 9545, 9494, 6633, 6594, 6618, 6595, 6593,
            6594, 6604, 6601, 6600, 6623, 6624, 6602, 6623, 6071, 6070, 6061, 6064, 6079, 6048, 6045, 6070, 6062, 6071,
            6069, 6070, 6072, 6077, 6076, 6059, 6032, 6071, 6058, 6061, 6072, 6069, 6069, 6076, 6077, 6037, 6064, 6058,
            6061, 6076, 6071, 6076, 6059, 6137, 6057, 6066, 6078, 6039, 6072, 6068, 6076, 6115, 8524, 8551, 8575, 8550,
            8548, 8551, 8553, 8556, 8557, 8570, 8517, 8559, 8570, 9662, 9621, 9613, 9620, 9622, 9621, 9627, 9630, 9631,
            9608, 9655, 9629, 9608, 4674, 4693, 4691, 4703, 4674, 4692, 4724, 4703, 4679, 4702, 4700, 4703, 4689, 4692,
            4729, 4702, 4675, 4676, 4689, 4700, 4700, 4707, 4708, 4725, 4678, 4693, 4702, 4676, 4721, 4702, 4692, 4733,
            4703, 4702, 4697, 4676, 4703, 4674, 4624, 4689, 4692, 4729, 4676, 4693, 4701, 4724, 4689, 4676, 4689, 4675,
            4618, 2139, 2160, 2152, 2161, 2163, 2160, 2174, 2171, 2170, 2157, 2130, 2168, 2157, 1365, 1364, 1359, 1362,
            1373, 1346, 1407, 1364, 1356, 1365, 1367, 1364, 1370, 1375, 1374, 1353, 1394, 1365, 1352, 1359, 1370, 1367,
            1367, 1374, 1375, 1399, 1362, 1352, 1359, 1374, 1365, 1374, 1353, 1307, 1366, 1390, 1353, 1367, 1391, 1364,
            1407, 1364, 1356, 1365, 1367, 1364, 1370, 1375, 1407, 1370, 1359, 1370, 1398, 1370, 1355, 1281, 5507, 5570,
            5631, 5572, 5576, 5601, 5582, 5570, 5578, 5627, 5568, 5626, 5597, 5571, 5602, 5582, 5599, 5525, 3202, 3241,
            3249, 3240, 3242, 3241, 3239, 3234, 3235, 3252, 3211, 3233, 3252, 4281, 4242, 4234, 4243, 4241, 4242, 4252,
            4249, 4248, 4239, 4272, 4250, 4239, 9683, 9668, 9666, 9678, 9683, 9669, 9701, 9678, 9686, 9679, 9677, 9678,
            9664, 9669, 9698, 9678, 9676, 9681, 9677, 9668, 9685, 9668, 9714, 9717, 9700, 9687, 9668, 9679, 9685, 9696,
            9679, 9669, 9708, 9678, 9679, 9672, 9685, 9678, 9683, 9601, 9664, 9669, 9704, 9685, 9668, 9676, 9701, 9664,
            9685, 9664, 9682, 9627, 8415, 8403, 8401, 8338, 8403, 8396, 8403, 8399, 8338, 8401, 8403, 8414, 8413, 8408,
            8338, 8413, 8415, 8392, 8405, 8403, 8402, 8338, 8405, 8402, 8405, 8392, 6380, 6370, 6398, 6360, 6371, 6376,
            6384, 6377, 6379, 6376, 6374, 6371, 6360, 6387, 6374, 6388, 6380, 6388, 3342, 3328, 3356, 3386, 3350, 3341,
            3338, 3346, 3386, 3339, 3338, 3345, 3340, 3331, 3340, 3334, 3332, 3345, 3340, 3338, 3339, 6515, 6525, 6497,
            6471, 6516, 6519, 6527, 6471, 6519, 6504, 6525, 6518, 2414, 2400, 2428, 2394, 2423, 2400, 2406, 2410, 2411,
            2411, 2417, 2400, 2406, 2417, 8229, 8206, 8214, 8207, 8205, 8206, 8192, 8197, 8196, 8211, 8236, 8198, 8211,
            3172, 3169, 3169, 3137, 3178, 3186, 3179, 3177, 3178, 3172, 3169, 3168, 3191, 3109, 3191, 3168, 3190, 3184,
            3177, 3185, 3135, 6618, 6614, 6546, 6553, 6529, 6552, 6554, 6553, 6551, 6546, 6578, 6551, 6530, 6551, 6604,
            5594, 5617, 5609, 5616, 5618, 5617, 5631, 5626, 5627, 5612, 5587, 5625, 5612, 4881, 4884, 4884, 4916, 4895,
            4871, 4894, 4892, 4895, 4881, 4884, 4885, 4866, 4944, 4864, 4891, 4887, 4926, 4881, 4893, 4885, 4938, 9166,
            9111, 9104, 9102, 9176, 7895, 7830, 7839, 7886, 7873, 9213, 9136, 9121, 9121, 9119, 9136, 9148, 9140, 9195,
            1608, 1606, 1626, 1660, 1622, 1617, 1615, 3961, 3959, 3947, 3917, 3938, 3961, 3957, 3917, 3964, 3955, 3967,
            3959, 2500, 2506, 2518, 2544, 2510, 2527, 2500, 2544, 2498, 2507, 2458, 8162, 8172, 8176, 8150, 8168, 8185,
            8185, 8150, 8167, 8168, 8164, 8172, 4049, 4090, 4066, 4091, 4089, 4090, 4084, 4081, 4080, 4071, 4056, 4082,
            4071, 7458, 7433, 7441, 7432, 7434, 7433, 7431, 7426, 7427, 7444, 7467, 7425, 7444, 6398, 6395, 6395, 6363,
            6384, 6376, 6385, 6387, 6384, 6398, 6395, 6394, 6381, 6335, 6386, 6346, 6381, 6387, 6347, 6384, 6363, 6384,
            6376, 6385, 6387, 6384, 6398, 6395, 6363, 6398, 6379, 6398, 6354, 6398, 6383, 6309, 445, 508, 449, 506, 502,
            479, 496, 508, 500, 453, 510, 452, 483, 509, 476, 496, 481, 427, 607, 628, 620, 629, 631, 628, 634, 639,
            638, 617, 598, 636, 617, 4259, 4280, 4244, 4287, 4280, 4274, 4229, 4275, 4260, 4256, 4287, 4277, 4275, 4255,
            4272, 4248, 4275, 4275, 4274, 4342, 4277, 4279, 4280, 4227, 4280, 4276, 4287, 4280, 4274, 4332, 5564, 5527,
            5519, 5526, 5524, 5527, 5529, 5532, 5533, 5514, 5557, 5535, 5514, 4564, 4607, 4583, 4606, 4604, 4607, 4593,
            4596, 4597, 4578, 4573, 4599, 4578, 2758, 2755, 2755, 2787, 2760, 2768, 2761, 2763, 2760, 2758, 2755, 2787,
            2758, 2771, 2758, 2794, 2758, 2775, 2695, 2775, 2764, 2752, 2793, 2758, 2762, 2754, 2714, 9175, 9164, 9173,
            9173, 8079, 8150, 8145, 8143, 8094, 537, 600, 608, 583, 601, 609, 602, 625, 602, 578, 603, 601, 602, 596,
            593, 625, 596, 577, 596, 632, 596, 581, 539, 582, 604, 591, 592, 520, 8691, 8664, 8640, 8665, 8667, 8664,
            8662, 8659, 8658, 8645, 8698, 8656, 8645, 9470, 9429, 9421, 9428, 9430, 9429, 9435, 9438, 9439, 9416, 9463,
            9437, 9416, 8669, 8650, 8652, 8640, 8669, 8651, 8683, 8640, 8664, 8641, 8643, 8640, 8654, 8651, 8700, 8667,
            8654, 8669, 8667, 8700, 8699, 8682, 8665, 8650, 8641, 8667, 8686, 8641, 8651, 8674, 8640, 8641, 8646, 8667,
            8640, 8669, 8591, 8654, 8651, 8678, 8667, 8650, 8642, 8683, 8654, 8667, 8654, 8668, 8597, 7526, 7501, 7509,
            7500, 7502, 7501, 7491, 7494, 7495, 7504, 7535, 7493, 7504, 9981, 9942, 9934, 9943, 9941, 9942, 9944, 9949,
            9948, 9931, 9972, 9950, 9931, 898, 919, 901, 925, 982, 914, 921, 897, 920, 922, 921, 919, 914, 982, 923,
            913, 900, 982, 986, 899, 920, 948, 927, 920, 914, 933, 915, 900, 896, 927, 917, 915, 9277, 9238, 9230, 9239,
            9237, 9238, 9240, 9245, 9244, 9227, 9268, 9246, 9227, 676, 655, 663, 654, 652, 655, 641, 644, 645, 658, 685,
            647, 658, 787, 824, 800, 825, 827, 824, 822, 819, 818, 805, 794, 816, 805, 8786, 8784, 8769, 8817, 8794,
            8770, 8795, 8793, 8794, 8788, 8785, 8800, 8775, 8793, 8825, 8796, 8774, 8769, 8725, 8773, 8798, 8786, 8827,
            8788, 8792, 8784, 8712, 2696, 2752, 2763, 2771, 2762, 2760, 2763, 2757, 2752, 2801, 2774, 2760, 2792, 2765,
            2775, 2768, 2698, 2775, 2765, 2782, 2753, 2713, 6912, 6939, 6914, 6914, 1548, 1575, 1599, 1574, 1572, 1575,
            1577, 1580, 1581, 1594, 1541, 1583, 1594, 8718, 8729, 8733, 8720, 8720, 8709, 8796, 8718, 8729, 8731, 8725,
            8719, 8712, 8729, 8718, 8748, 8727, 8731, 8757, 8722, 8719, 8712, 8733, 8720, 8720, 8766, 8750, 8797, 8797,
            8797, 4312, 4339, 4331, 4338, 4336, 4339, 4349, 4344, 4345, 4334, 4305, 4347, 4334, 9643, 9660, 9656, 9653,
            9653, 9632, 9721, 9644, 9655, 9643, 9660, 9662, 9648, 9642, 9645, 9660, 9643, 9609, 9650, 9662, 9616, 9655,
            9642, 9645, 9656, 9653, 9653, 9627, 9611, 9720, 9720, 9720, 9730, 9769, 9777, 9768, 9770, 9769, 9767, 9762,
            9763, 9780, 9739, 9761, 9780, 8415, 8393, 8408, 8332, 8386, 8409, 8385, 8415, 8332, 8337, 9478, 9482, 9561,
            9538, 9541, 9565, 9482, 9540, 9541, 9566, 9539, 9548, 9539, 9545, 9547, 9566, 9539, 9541, 9540, 9482, 9495,
            1785, 1746, 1738, 1747, 1745, 1746, 1756, 1753, 1752, 1743, 1776, 1754, 1743, 7928, 7919, 7911, 7909, 7932,
            7919, 7886, 7909, 7933, 7908, 7910, 7909, 7915, 7918, 7878, 7907, 7929, 7934, 7919, 7908, 7919, 7928, 554,
            513, 537, 512, 514, 513, 527, 522, 523, 540, 547, 521, 540, 2166, 2151, 2163, 2165, 2147, 2114, 2153, 2161,
            2152, 2154, 2153, 2151, 2146, 2147, 2164, 2086, 2163, 2164, 2154, 2108, 8580, 8586, 8598, 8624, 8602, 8605,
            8579, 3345, 3386, 3362, 3387, 3385, 3386, 3380, 3377, 3376, 3367, 3352, 3378, 3367, 4729, 4690, 4682, 4691,
            4689, 4690, 4700, 4697, 4696, 4687, 4720, 4698, 4687, 5264, 5269, 5269, 5301, 5278, 5254, 5279, 5277, 5278,
            5264, 5269, 5309, 5272, 5250, 5253, 5268, 5279, 5268, 5251, 5329, 5272, 5279, 5253, 5268, 5251, 4512, 4491,
            4499, 4490, 4488, 4491, 4485, 4480, 4481, 4502, 4521, 4483, 4502, 9394, 9398, 9382, 9393, 9402, 9351, 9388,
            9396, 9389, 9391, 9388, 9378, 9383, 9443, 9392, 9399, 9378, 9399, 9398, 9392, 9465, 4144, 4204, 4217, 4206,
            4223, 4217, 4210, 4200, 4134, 441, 402, 394, 403, 401, 402, 412, 409, 408, 399, 432, 410, 399, 2127, 2125,
            2114, 2127, 2121, 2112, 2152, 2115, 2139, 2114, 2112, 2115, 2125, 2120, 2121, 2142, 2060, 2137, 2142, 2112,
            2070, 3681, 3695, 3699, 3669, 3711, 3704, 3686, 823, 796, 772, 797, 799, 796, 786, 791, 790, 769, 830, 788,
            769, 2682, 2641, 2633, 2640, 2642, 2641, 2655, 2650, 2651, 2636, 2675, 2649, 2636, 4487, 4480, 4509, 4506,
            4495, 4482, 4482, 4522, 4481, 4505, 4480, 4482, 4481, 4495, 4490, 4491, 4508, 4527, 4510, 4485, 4558, 4539,
            4508, 4482, 4563, 4600, 4563, 4555, 4562, 4560, 4563, 4573, 4568, 4569, 4558, 4593, 4571, 4558};

    /**
     * Created once by getInstance under lock. resetAll clears the client's maps and connection but
     * keeps this object.
     */
    private static AdDownloadClient instance;
    /**
     * The keys of DownloadService's status messages (status code, id, message), read from the
     * reply handler's table when the client is made.
     */
    static String[] replyKeys;
    /**
     * Messenger to DownloadService, set in onServiceConnected and set to null on disconnect or by
     * disconnectService. While it is null, download requests are queued, and pause and cancel are
     * ignored without a message.
     */
    private Messenger serviceMessenger;
    /**
     * Set as replyTo on download requests and on the what 7 message, so the service's status
     * replies reach the handler built in the constructor.
     */
    private Messenger replyMessenger;
    /**
     * Request per id. An entry lives until a cancel reply (104), an install event for its group, a
     * getStatus call that finds its finished file gone, or resetAll.
     */
    private ConcurrentHashMap<String, PendingRequest> pendingRequests = new ConcurrentHashMap();
    /**
     * Group to the ids requested under it. The group is the same value getStatus checks as an
     * installed package name and that the install listener receives, so one install event reaches
     * every id of the group.
     */
    private ConcurrentHashMap<String, List<String>> groupKeys = new ConcurrentHashMap();
    /**
     * Requests made while serviceMessenger was null; onServiceConnected sends and removes them.
     * The copy-on-write list lets the flush loop remove entries while it iterates over its own
     * snapshot.
     */
    private List<PendingRequest> waitingRequests = new CopyOnWriteArrayList();
    private Context appContext;
    private ServiceConnection serviceConnection;
    private final int maxPending = 100;
    private static final byte[] lock = new byte[0];
    /**
     * Set by the first configure call; every later call returns without changing anything.
     */
    private boolean configured = false;
    /**
     * Id returned by PkgInstallManager for the install listener. The value -1 means none is
     * registered; registerInstallListener checks it so that only one listener exists until
     * resetAll unregisters it.
     */
    private static int pkgInstallTaskId = -1;
    /**
     * Static settings sent as extras in every bind intent. configure changes them, so only a call
     * made before a bind affects what that bind sends.
     */
    private static int downloadMode = 3;
    private static boolean wifiOnly = true;
    private static boolean forceDownload = false;

    /**
     * Only the first call's context is used, and it is reduced to its application context; the
     * contexts of later callers are ignored.
     */
    public static AdDownloadClient getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdDownloadClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call takes effect. mode, downloadOnWifi and forceDownloadMode are stored in
     * the statics that bindDownloadService puts into the intent, so they reach the service only on
     * the next bind.
     */
    public void configure(int mode, boolean downloadOnWifi, boolean forceDownloadMode) {
        if (configured) {
            return;
        }
        LoganLogger.debug(decode(1160, 1173, 9798), decode(1173, 1183, 8364) + mode + decode(1183, 1204, 9514) + downloadOnWifi);
        this.downloadMode = mode;
        this.wifiOnly = downloadOnWifi;
        this.forceDownload = forceDownloadMode;
        configured = true;
    }

    private AdDownloadClient(Context context) {
        // The reply handler runs on the main looper, so dispatchStatus and every listener callback
        // run on the main thread, whatever thread sent the request.
        this.replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            {
                // Instance initializer of the handler. It fills the outer static replyKeys with
                // the same three entries that handleMessage reads, so replyKeys is set as soon as
                // the client is constructed.
                replyKeys = new String[]{decode(0, 11, 26684), decode(11, 25, 26248), decode(25, 39, 31839)};
            }
            private static short[] encodedStrings = {26711, 26713, 26693, 26723, 26700, 26713, 26702, 26719, 26713, 26706, 26696,
                    26339, 26349, 26353, 26327, 26363, 26349, 26362, 26366, 26349, 26362, 26327, 26365, 26362, 26340,
                    31796, 31802, 31782, 31744, 31802, 31789, 31789, 31792, 31789, 31744, 31804, 31792, 31803, 31802};

            @Override
            public final void handleMessage(Message msg) {
                // Messages without a Bundle are dropped before any key is read.
                if (msg == null || msg.getData() == null) {
                    return;
                }
                Bundle data = msg.getData();
                int what = msg.what;
                // Bundle.getInt yields 0 when the key is absent, so a reply without a status code
                // is dispatched with code 0.
                int statusCode = data.getInt(decode(0, 11, 26684));
                String id = data.getString(decode(11, 25, 26248));
                // Whats 101 to 107 are statuses. Only 106 carries a message string; the others
                // pass null, and any other what is ignored.
                switch (what) {
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 107:
                        dispatchStatus(what, statusCode, id, null);
                        break;
                    case 106:
                        String message = data.getString(decode(25, 39, 31839));
                        dispatchStatus(what, statusCode, id, message);
                        break;
                }
            }

            // Decodes an XOR-obfuscated string from this class's table.
            private static String decode(int start, int end, int key) {
                // Each output char is the table entry at start plus index, XORed with key. end is
                // exclusive, so decode(0, 11, k) yields 11 chars.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        // Callbacks for the bind made in bindDownloadService. They run on the main thread, as
        // Android delivers ServiceConnection callbacks there.
        this.serviceConnection = new ServiceConnection() {
            private static short[] encodedStrings = {-23474, -23451, -23427, -23452, -23450, -23451, -23445, -23442, -23441, -23432,
                    -23481, -23443, -23432, -20813, -20814, -20849, -20807, -20818, -20822, -20811, -20801, -20807,
                    -20833, -20813, -20814, -20814, -20807, -20801, -20824, -20807, -20808, -21759, -21718, -21710,
                    -21717, -21719, -21718, -21724, -21727, -21728, -21705, -21752, -21726, -21705, -23432, -23431,
                    -23484, -23438, -23451, -23455, -23426, -23436, -23438, -23469, -23426, -23452, -23436, -23432,
                    -23431, -23431, -23438, -23436, -23453, -23438, -23437};

            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                LoganLogger.debug(decode(0, 13, -23542), decode(13, 31, -20772));
                // Wraps the service's binder; from here on, requests go out directly instead of
                // being queued.
                serviceMessenger = new Messenger(service);
                LoganLogger.debug(AdDownloadClient.decode(41, 54, 193), AdDownloadClient.decode(54, 101, 9516) + waitingRequests.size());
                List<PendingRequest> waitingRequestList = waitingRequests;
                // First sends every request queued while unbound. Each one is removed after
                // sending, whether or not the send succeeded.
                if (waitingRequestList != null && waitingRequestList.size() > 0) {
                    for (PendingRequest pendingRequest : waitingRequestList) {
                        sendPendingRequest(pendingRequest);
                        waitingRequests.remove(pendingRequest);
                    }
                }

                // Then resends every known request whose last status is 102 or 107, so downloads
                // that were paused or in progress continue on the new connection. The values are
                // copied first so the loop works on a fixed snapshot.
                Collection allRequests = pendingRequests.values();
                List requests = new ArrayList(allRequests);
                Iterator itr = requests.iterator();
                while (itr.hasNext()) {
                    PendingRequest pendingRequest = (PendingRequest) itr.next();
                    if (pendingRequest.status == 102 || pendingRequest.status == 107) {
                        sendPendingRequest(pendingRequest);
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                LoganLogger.debug(decode(31, 44, -21691), decode(44, 65, -23529));
                // Clears the Messenger so new requests queue again, then binds at once with the
                // rebind flag set to true in the intent.
                serviceMessenger = null;
                bindDownloadService(true);
            }

            // Decodes an XOR-obfuscated string from this class's table.
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        };
        // Kept as the application context, which outlives any Activity passed to getInstance. It
        // is used for binding, file paths, installs and reporting.
        this.appContext = context.getApplicationContext();
    }

    private void bindDownloadService(boolean rebind) {
        // The intent carries the action and the three configure settings from the table keys, plus
        // whether this bind follows a lost connection.
        Intent intent = new Intent(this.appContext, DownloadService.class);
        intent.setAction(decode(398, 424, 8380));
        intent.putExtra(decode(424, 442, 6279), downloadMode);
        intent.putExtra(decode(442, 463, 3429), wifiOnly);
        intent.putExtra(decode(463, 475, 6424), forceDownload);
        intent.putExtra(decode(475, 489, 2309), rebind);
        // The service is passed to startServiceSafely before bindService. bindService with
        // BIND_AUTO_CREATE then delivers the Messenger to onServiceConnected.
        AdUtils.startServiceSafely(this.appContext, intent);
        this.appContext.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean sendPendingRequest(PendingRequest pendingRequest) {
        boolean result = false;

        // A request needs both an id and a group. A null or incomplete request returns false and
        // is still logged.
        if (pendingRequest != null && !StringUtils.isEmpty(pendingRequest.id) && !StringUtils.isEmpty(pendingRequest.group)) {
            result = sendDownloadRequest(pendingRequest.id, pendingRequest.group, pendingRequest.url, pendingRequest.extra);
        }

        LoganLogger.debug(decode(489, 502, 8289), decode(502, 523, 3077) + result + decode(523, 538, 6646) + pendingRequest);
        return result;
    }

    /**
     * Sends what 1 with id and group, plus url and extra when present. It returns false when
     * either key is empty, when no Messenger is bound, or when sending throws.
     */
    private boolean sendDownloadRequest(String id, String group, String url, String extra) {
        LoganLogger.debug(decode(538, 551, 5534), decode(551, 573, 4976) + group + decode(573, 578, 9186) + id + decode(578, 583, 7931) + url + decode(583, 592, 9169) + extra);
        boolean result = false;

        if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(group) && serviceMessenger != null) {
            try {
                Message message = Message.obtain();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString(decode(592, 599, 1571), id);
                bundle.putString(decode(599, 611, 3858), group);

                // url and extra are put only when non-empty, so the service sees the key missing
                // rather than an empty value.
                if (!TextUtils.isEmpty(url)) {
                    bundle.putString(decode(611, 622, 2479), url);
                }

                if (!TextUtils.isEmpty(extra)) {
                    bundle.putString(decode(622, 634, 8073), extra);
                }

                message.setData(bundle);
                // Without replyTo, the service would have nowhere to send the status replies that
                // drive dispatchStatus.
                message.replyTo = this.replyMessenger;
                serviceMessenger.send(message);
                result = true;
            } catch (Exception e) {
                LoganLogger.info(decode(634, 647, 3989), "", e);
                result = false;
            }
        }

        LoganLogger.debug(decode(647, 660, 7526), decode(660, 696, 6303) + pendingRequests.size() + decode(696, 714, 401) + groupKeys.size());
        return result;
    }

    /**
     * The keys of the messages DownloadService reads: id, group, url and extra of a request, and
     * the id of a pause and of a cancel.
     */
    public static String[] requestKeys() {
        // Entries in order: request id, group, url and extra as sendDownloadRequest writes them,
        // then the id keys used by pauseDownload and cancelDownload.
        return new String[]{decode(592, 599, 1571), decode(599, 611, 3858), decode(611, 622, 2479), decode(622, 634, 8073),
                decode(1272, 1279, 8687), decode(1407, 1414, 3594)};
    }

    /**
     * The keys of the status messages DownloadService sends back: status code, id and message.
     */
    public static String[] replyKeys(Context context) {
        // getInstance runs the constructor if needed, and the handler's initializer fills
        // replyKeys. Without that call the field could still be null.
        getInstance(context);
        return replyKeys;
    }

    /**
     * Connects to the download service, so that the state of the app's downloads reaches this
     * client's listeners. appId, posId and deviceId name who asked.
     */
    public final void registerDownloadState(String appId, String posId, String deviceId) {
        // appId, posId and deviceId are only logged. The call binds with rebind false only when no
        // Messenger exists yet, so calling it again before the connection arrives binds again.
        LoganLogger.debug("", appId + "/" + posId + "/" + deviceId);
        if (serviceMessenger == null) {
            bindDownloadService(false);
        }
    }

    /**
     * Listeners attach only to a request that already exists. For an unknown id nothing is stored,
     * and no request is created.
     */
    public final void addListener(String id, DownloadStatusListener listener) {

        if (TextUtils.isEmpty(id) || listener == null) {
            return;
        }

        PendingRequest pendingRequest = pendingRequests.get(id);
        if (pendingRequest != null) {
            pendingRequest.addListener(listener);
            LoganLogger.debug(decode(1292, 1305, 4669), decode(1305, 1330, 5361));
        }
    }

    /**
     * Registers the install listener on every call, even when id or group is empty. That call has
     * an effect only while no listener is registered.
     */
    public final void requestDownload(String id, String group, String url, String extra, DownloadStatusListener statusListener, AdItemData adItem) {
        registerInstallListener();
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(group)) {
            return;
        }

        PendingRequest pendingRequest;
        // A repeated id keeps its stored group, url and extra. Only the ad item and the listener
        // from this call are added to the existing request.
        if (pendingRequests.containsKey(id)) {
            pendingRequest = pendingRequests.get(id);
            pendingRequest.setAdItem(adItem);
            pendingRequest.addListener(statusListener);
        } else {
            PendingRequest.PendingRequestBuilder builder = new PendingRequest.PendingRequestBuilder();
            builder.id = id;
            builder.group = group;
            builder.url = url;
            builder.extra = extra;
            builder.listeners = statusListener;
            builder.adItems = adItem;
            pendingRequest = builder.build();
            pendingRequests.put(id, pendingRequest);
        }
        // While unbound, the request is queued for onServiceConnected after a bind is started.
        // While bound, it is sent at once, and a failed send leaves it unqueued.
        if (serviceMessenger == null) {
            bindDownloadService(false);
            waitingRequests.add(pendingRequest);
        } else {
            sendPendingRequest(pendingRequest);
        }
        // Runs on both paths, so the id is in its group's list even before the service has the
        // request.
        addToGroup(group, id);
    }

    /**
     * Whether a download of the group holds the ad item; its install listener sends that item's
     * install monitors when the group is installed.
     */
    public final boolean carries(String group, AdItemData adItem) {
        // Scans the requests of the group's ids. An unknown group yields an empty list and false;
        // an id whose request was removed is skipped.
        for (String key : getGroupKeys(group)) {
            PendingRequest pendingRequest = pendingRequests.get(key);
            if (pendingRequest != null && pendingRequest.adItems.contains(adItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as requestDownload with no ad item, so no ad reporting or monitors follow from this
     * request's statuses.
     */
    public final void requestDownloadDefault(String id, String group, String url, String extra, DownloadStatusListener listener) {
        requestDownload(id, group, url, extra, listener, null);
    }

    /**
     * Returns {status, statusCode}. For example, an installed group gives {200, 100}, an unknown
     * id gives {0, 0}, and a request last at 103 with code 42 gives {103, 42}. Empty id or group
     * also gives {0, 0}.
     */
    public final int[] getStatus(String id, String group) {

        int[] status = new int[2];

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(group)) {
            // The group is passed as a package name, so an installed package wins over any stored
            // request state.
            if (PackageHelper.isPackageInstalled(this.appContext, group)) {
                status[0] = 200;
                status[1] = 100;
            } else {
                PendingRequest pendingRequest = pendingRequests.get(id);
                if (pendingRequest != null) {
                    // Status 105 with the file at FilePathHelper's path gone reports {106, 0}. It
                    // also drops every request in the same group, clearing their listeners and ad
                    // items. If the file still exists the result is {105, statusCode}.
                    if (105 == pendingRequest.status) {
                        if (!FileUtils.existsPath(FilePathHelper.getFilePath(this.appContext, id))) {
                            status[0] = 106;
                            status[1] = 0;

                            if (!TextUtils.isEmpty(group)) {
                                List<String> groupKeysList = groupKeys.get(group);
                                if (groupKeysList != null && groupKeysList.size() > 0) {
                                    // Iterates a copy because each key is removed from the stored
                                    // list inside the loop. Removing from an ArrayList during its
                                    // own iteration would throw ConcurrentModificationException.
                                    List keyList = groupKeysList;
                                    List<String> groupKeysListTemp = groupKeysList;
                                    Iterator itr = new ArrayList<String>(keyList).iterator();
                                    while (itr.hasNext()) {
                                        String key = (String) itr.next();
                                        if (TextUtils.isEmpty(key)) {
                                            continue;
                                        }

                                        groupKeysListTemp.remove(key);
                                        PendingRequest pendingRequest1 = pendingRequests.get(key);
                                        if (pendingRequest1 != null) {
                                            pendingRequest1.adItems.clear();
                                            pendingRequest1.listeners.clear();
                                        }
                                        pendingRequests.remove(key);
                                    }
                                    // Drops the group entry after all of its ids are removed, so
                                    // the group starts fresh on its next request.
                                    groupKeys.remove(group);
                                }
                            }
                        } else {
                            status[0] = pendingRequest.status;
                            status[1] = pendingRequest.statusCode;
                        }
                    } else {
                        status[0] = pendingRequest.status;
                        status[1] = pendingRequest.statusCode;
                    }
                }
            }
        }
        LoganLogger.debug(decode(1330, 1343, 4580), decode(1343, 1364, 9411) + status[0] + decode(1364, 1373, 4124) + status[1]);
        return status;
    }

    /**
     * Sends what 2 with the id and no replyTo. When unbound, or when the id is empty, the call is
     * ignored; the local status changes only when the service replies 102.
     */
    public final void pauseDownload(String id) {
        LoganLogger.debug(decode(1239, 1252, 622), decode(1252, 1272, 2054) + id);
        if (!StringUtils.isEmpty(id) && serviceMessenger != null) {
            try {
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString(decode(1272, 1279, 8687), id);
                message.setData(bundle);
                serviceMessenger.send(message);
            } catch (Exception e) {
                LoganLogger.info(decode(1279, 1292, 3413), "", e);
            }
        }
    }

    /**
     * Sends what 4. The local cleanup of listeners, ad items and the group entry waits for the
     * service's 104 reply in dispatchStatus.
     */
    public final void cancelDownload(String id) {
        LoganLogger.debug(decode(1373, 1386, 509), decode(1386, 1407, 2092) + id);
        if (!StringUtils.isEmpty(id) && serviceMessenger != null) {
            try {
                Message message = Message.obtain();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putString(decode(1407, 1414, 3594), id);
                message.setData(bundle);
                serviceMessenger.send(message);
            } catch (Exception e) {
                LoganLogger.info(decode(1414, 1427, 883), "", e);
            }
        }
    }

    /**
     * Installs from FilePathHelper's path for the id, the same path getStatus checks for a
     * finished download. Failures are only logged.
     */
    public final void installPackage(String id) {
        LoganLogger.debug(decode(1427, 1440, 2622), decode(1440, 1465, 4590) + id);
        if (!StringUtils.isEmpty(id)) {
            try {
                String path = FilePathHelper.getFilePath(this.appContext, id);
                ApkInstaller.install(this.appContext, path);
                return;
            } catch (Exception e) {
                LoganLogger.info(decode(1465, 1478, 4540), "", e);
            }
        }
    }

    /**
     * Removes the listener from the first request that holds it and stops there. Any other request
     * with the same listener keeps it.
     */
    public final void removeListener(DownloadStatusListener listener) {
        if (listener != null) {
            Iterator itr = pendingRequests.values().iterator();
            while (itr.hasNext()) {
                PendingRequest pendingRequest = (PendingRequest) itr.next();
                if (pendingRequest.listeners.contains(listener)) {
                    pendingRequest.listeners.remove(listener);
                    LoganLogger.debug(decode(1204, 1217, 1725), decode(1217, 1239, 7818));
                    return;
                }
            }
        }
    }

    /**
     * Registers a single listener with PkgInstallManager and keeps its id, so the check at the top
     * lets it register only once until resetAll.
     */
    private void registerInstallListener() {
        if (-1 == pkgInstallTaskId) {
            LoganLogger.debug(decode(1072, 1085, 1608), decode(1085, 1115, 8828));

            pkgInstallTaskId = PkgInstallManager.getInstance().registerListener(new PkgInstallListener() {
                private static short[] encodedStrings = {4237, 4262, 4286, 4263, 4261, 4262, 4264, 4269, 4268, 4283, 4228, 4270,
                        4283, 3735, 3724, 3712, 3736, 3718, 3715, 3715, 3714, 3715, 3736, 3717, 3733, 3736, 3723, 3726,
                        3732, 3731, 3714, 3721, 3714, 3733, 3815, 3752, 3753, 3733, 3746, 3748, 3746, 3758, 3761, 3746,
                        3815, 3752, 3749, 3757, 3746, 3748, 3763, 3764, 3834, 8300, 8311, 8302, 8302};

                @Override
                public void onInstallEvent(Object... params) {
                    LoganLogger.debug(decode(0, 13, 4297), decode(13, 53, 3783) + ((null != params) ? params : decode(53, 57, 8194)));
                    // The first parameter must be non-null and is used as the group, meaning the
                    // installed package.
                    if (null == params || params.length <= 0 || null == params[0]) {
                        return;
                    }
                    String id = (String) params[0];
                    // Runs before this group's requests are removed, so requests still in an
                    // active status, including this group's, keep the service bound.
                    disconnectIfIdle();
                    LoganLogger.debug(AdDownloadClient.decode(101, 114, 6573), AdDownloadClient.decode(114, 156, 6105) + id);
                    if (!TextUtils.isEmpty(id) && groupKeys != null) {
                        // getGroupKeys returns the stored list itself, or a new empty one. The
                        // loop only reads it and removes from pendingRequests; the group entry is
                        // dropped after the loop.
                        List<String> keys = getGroupKeys(id);
                        Iterator itr = keys.iterator();
                        while (itr.hasNext()) {
                            String key = (String) itr.next();
                            PendingRequest pendingRequest = pendingRequests.get(key);
                            if (pendingRequest != null) {
                                if (pendingRequest.listeners != null && pendingRequest.listeners.size() > 0) {
                                    Iterator listenerItr = pendingRequest.listeners.iterator();
                                    while (listenerItr.hasNext()) {
                                        DownloadStatusListener listener = (DownloadStatusListener) listenerItr.next();
                                        if (listener != null) {
                                            // Tells each listener that the group finished, with
                                            // the request's last status code, its id and the
                                            // installed group. The listeners are then cleared so
                                            // they are not called again.
                                            listener.onGroupFinished(pendingRequest.statusCode, pendingRequest.id, id);
                                        }
                                    }
                                    pendingRequest.listeners.clear();
                                }

                                List<AdItemData> adItems =  pendingRequest.adItems;
                                if (null != adItems && adItems.size() > 0) {
                                    Iterator iterator = adItems.iterator();
                                    while (iterator.hasNext()) {
                                        AdItemData adItem = (AdItemData) iterator.next();
                                        // Only the first material of each ad item is used. Its
                                        // install monitors go out through MonitorSender; an
                                        // exception is logged and the loop moves on to the next
                                        // item.
                                        if (adItem != null && adItem.getMaterialDatas() != null && adItem.getMaterialDatas().size() > 0) {
                                            if (adItem != null) {
                                                try {
                                                    MaterialData materialData = adItem.getMaterialDatas().get(0);
                                                    if (materialData != null && materialData.getInstallMonitors() != null && materialData.getInstallMonitors().size() > 0) {
                                                        MonitorSender.newRequest().addMonitors(materialData.getInstallMonitors()).send(appContext);
                                                    }
                                                } catch (Exception e) {
                                                    LoganLogger.info(AdDownloadClient.decode(156, 169, 8456), "", e);
                                                }
                                            }
                                        }
                                    }
                                    LoganLogger.debug(AdDownloadClient.decode(169, 182, 9722), AdDownloadClient.decode(182, 233, 4656) + adItems.size());
                                }
                                // The request is forgotten whatever its status, including one that
                                // was still downloading.
                                pendingRequest.adItems.clear();
                                pendingRequests.remove(key);
                            }
                        }
                        groupKeys.remove(id);
                    }
                    LoganLogger.debug(AdDownloadClient.decode(233, 246, 2079), AdDownloadClient.decode(246, 302, 1339) + pendingRequests.size() + AdDownloadClient.decode(302, 320, 5551) + groupKeys.size());
                }

                // Decodes an XOR-obfuscated string from this class's table.
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encodedStrings[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    }

    /**
     * Returns the live stored list for a known group. An unknown group gets a new empty list that
     * is not stored, so a caller that adds to it must put it back, as addToGroup does. Null is
     * returned only if the lookup throws.
     */
    private List<String> getGroupKeys(String group) {
        List keys = null;
        try {
            if (groupKeys.containsKey(group)) {
                keys = groupKeys.get(group);
            } else {
                keys = new ArrayList();
            }
        } catch (Exception e) {
            LoganLogger.info(decode(993, 1006, 736), "", e);
            keys = null;
        }
        LoganLogger.debug(decode(1006, 1019, 855), decode(1019, 1046, 8757) + group + decode(1046, 1068, 2724) + (keys != null ? (Object) keys.size() : (Object) decode(1068, 1072, 7022)));
        return keys;
    }

    /**
     * Appends the key once per group; duplicates are skipped. For example, addToGroup("g", "a")
     * twice leaves g mapped to ["a"]. Empty group or key does nothing.
     */
    private void addToGroup(String group, String key) {
        try {
            if (!StringUtils.isEmpty(group) && !StringUtils.isEmpty(key)) {
                List<String> groupKeysList = getGroupKeys(group);
                if (groupKeysList != null && !groupKeysList.contains(key)) {
                    groupKeysList.add(key);
                    // The put stores a new list for a first-time group; for an existing group it
                    // puts back the same list.
                    groupKeys.put(group, groupKeysList);
                }
            }
        } catch (Exception e) {
            LoganLogger.info(decode(757, 770, 5624), "", e);
        }
        LoganLogger.debug(decode(770, 783, 4496), decode(783, 810, 2727) + ((null == group) ? decode(810, 814, 9145) : group) + decode(814, 819, 8099) + key + decode(819, 847, 565) + groupKeys.size());
    }

    /**
     * Updates the stored request and calls the listener method that matches the status. Replies
     * for an empty id, or for an id with no request (never made, cancelled or already installed),
     * are ignored.
     */
    private void dispatchStatus(int status, int statusCode, String id, String errorMsg) {
        LoganLogger.debug(decode(0, 13, 5755), decode(13, 27, 4460) + status + decode(27, 36, 9368) + statusCode + decode(36, 41, 7181) + id);
        if (TextUtils.isEmpty(id) || pendingRequests == null) {
            return;
        }

        PendingRequest pendingRequest = pendingRequests.get(id);
        if (pendingRequest == null) {
            return;
        }

        List<DownloadStatusListener> listeners = pendingRequest.listeners;
        switch (status) {
            // 107: stores the status and code and calls onProgress. A connection that reconnects
            // resends requests left at this status.
            case 107:
                pendingRequest.status = 107;
                pendingRequest.statusCode = statusCode;

                if (listeners != null && listeners.size() > 0) {
                    Iterator itr = listeners.iterator();
                    while (itr.hasNext()) {
                        DownloadStatusListener listener = (DownloadStatusListener) itr.next();
                        if (listener != null) {
                            listener.onProgress(status, statusCode, id, pendingRequest.group);
                        }
                    }
                }
                break;
            // 102: stores the status and calls onPause. Like 107, this keeps the service bound and
            // is resent after a reconnect.
            case 102:
                pendingRequest.status = 102;
                pendingRequest.statusCode = statusCode;

                if (listeners != null && listeners.size() > 0) {
                    Iterator itr = listeners.iterator();
                    while (itr.hasNext()) {
                        DownloadStatusListener listener = (DownloadStatusListener) itr.next();
                        if (listener != null) {
                            listener.onPause(status, statusCode, id, pendingRequest.group);
                        }
                    }
                }
                break;
            // 101: calls onStart, then reports the start event and download-start monitors for
            // each ad item.
            case 101:
                pendingRequest.status = 101;
                pendingRequest.statusCode = statusCode;

                if (listeners != null && listeners.size() > 0) {
                    Iterator itr = listeners.iterator();
                    while (itr.hasNext()) {
                        DownloadStatusListener listener = (DownloadStatusListener) itr.next();
                        if (listener != null) {
                            listener.onStart(status, statusCode, id, pendingRequest.group);
                        }
                    }
                }

                cacheMaterialsN(pendingRequest.adItems);
                break;
            // 103: calls onSuccess only. The request stays active for disconnectIfIdle until a
            // later status, such as 105, replaces it.
            case 103:
                pendingRequest.status = 103;
                pendingRequest.statusCode = statusCode;
                if (listeners != null && listeners.size() > 0) {
                    Iterator itr = listeners.iterator();
                    while (itr.hasNext()) {
                        DownloadStatusListener listener = (DownloadStatusListener) itr.next();
                        if (listener != null) {
                            listener.onSuccess(status, statusCode, id, pendingRequest.group);
                        }
                    }
                }
                break;
            // 105: calls onInstalled and sends the download-end reporting. The request is now no
            // longer active, so disconnectIfIdle unbinds if every other request is also inactive.
            case 105:
                pendingRequest.status = 105;
                pendingRequest.statusCode = statusCode;

                if (listeners != null && listeners.size() > 0) {
                    Iterator itr = listeners.iterator();
                    while (itr.hasNext()) {
                        DownloadStatusListener listener = (DownloadStatusListener) itr.next();
                        if (listener != null) {
                            listener.onInstalled(status, statusCode, id, pendingRequest.group);
                        }
                    }
                }

                cacheMaterialsO(pendingRequest.adItems);
                disconnectIfIdle();

                break;
            // 106: calls onError with the service's message and reports it per ad item. The
            // request is kept, and 106 counts as active, so the service stays bound.
            case 106:
                pendingRequest.status = 106;
                pendingRequest.statusCode = statusCode;

                if (listeners != null && listeners.size() > 0) {
                    Iterator itr = listeners.iterator();
                    while (itr.hasNext()) {
                        DownloadStatusListener listener = (DownloadStatusListener) itr.next();
                        if (listener != null) {
                            listener.onError(status, statusCode, id, pendingRequest.group, errorMsg);
                        }
                    }
                }

                reportMaterials(pendingRequest.adItems, errorMsg);
                break;
            // 104: calls onCancel, clears the listeners and ad items, removes the request and
            // removes the id from its group list. The group entry stays, even when its list is now
            // empty.
            case 104:
                pendingRequest.status = 104;
                pendingRequest.statusCode = statusCode;

                if (listeners != null && listeners.size() > 0) {
                    Iterator itr = listeners.iterator();
                    while (itr.hasNext()) {
                        DownloadStatusListener listener = (DownloadStatusListener) itr.next();
                        if (listener != null) {
                            listener.onCancel(status, statusCode, id, pendingRequest.group);
                        }
                    }
                    listeners.clear();
                }
                if (pendingRequest.adItems != null) {
                    pendingRequest.adItems.clear();
                }
                pendingRequests.remove(id);

                String group = pendingRequest.group;
                if (!TextUtils.isEmpty(group) && !TextUtils.isEmpty(id)) {
                    List keys = groupKeys.get(group);
                    if (keys != null && keys.size() > 0) {
                        List<String> keyList = keys;
                        keyList.remove(id);
                        groupKeys.put(group, keys);
                    }
                }
                break;
        }
    }

    /**
     * Unbinds only when no request is at 101, 102, 103, 106 or 107. For example, requests at {105,
     * 104} unbind, while {105, 103} stay bound. An empty map also unbinds.
     */
    private void disconnectIfIdle() {
        Collection allRequests = pendingRequests.values();
        // Works on a snapshot of the concurrent map's values, so concurrent changes don't affect
        // this check.
        List requests = new ArrayList(allRequests);
        boolean allIdle = true;
        Iterator itr = requests.iterator();
        while (itr.hasNext()) {
            PendingRequest pendingRequest = (PendingRequest) itr.next();
            if (pendingRequest.status == 102 || pendingRequest.status == 107
                    || pendingRequest.status == 101 || pendingRequest.status == 106
                    || pendingRequest.status == 103) {
                allIdle = false;
                break;
            }
        }
        if (allIdle) {
            disconnectService();
        }
        LoganLogger.debug(decode(714, 727, 539), decode(727, 757, 4310) + allIdle);
    }

    /**
     * Does nothing when not bound. Otherwise it sends what 7 with replyTo, unbinds and clears the
     * Messenger.
     */
    private void disconnectService() {
        if (this.serviceMessenger != null) {
            try {
                Message message = Message.obtain();
                message.what = 7;
                message.replyTo = this.replyMessenger;
                try {
                    // A failed send is logged, and the unbind still goes ahead.
                    this.serviceMessenger.send(message);
                } catch (RemoteException e) {
                    LoganLogger.debug(decode(922, 935, 7458), "", e);
                }

                if (this.appContext != null && this.serviceConnection != null) {
                    // If unbindService throws, the catch below skips the line that clears the
                    // Messenger, so the client still counts as bound.
                    this.appContext.unbindService(this.serviceConnection);
                }
                this.serviceMessenger = null;
                LoganLogger.debug(decode(935, 948, 9913), decode(948, 980, 1014));
            } catch (Exception e) {
                LoganLogger.info(decode(980, 993, 9337), "", e);
            }
        }
    }

    /**
     * Unregisters the install listener, disconnects and clears all requests, groups and queued
     * requests. It does this only when appContext and serviceConnection are set, and it ignores
     * every exception.
     */
    public final void resetAll() {
        try {
            if (appContext != null && serviceConnection != null) {
                if (-1 != pkgInstallTaskId) {
                    LoganLogger.debug(decode(1115, 1128, 4252), decode(1128, 1160, 9689));
                    PkgInstallManager.getInstance().unregisterListener(pkgInstallTaskId);
                    pkgInstallTaskId = -1;
                }
                disconnectService();
                if (pendingRequests != null) {
                    pendingRequests.clear();
                }
                if (groupKeys != null) {
                    groupKeys.clear();
                }
                if (waitingRequests != null) {
                    waitingRequests.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * For 101 (start): for each ad item with materials, reports the data event and sends the
     * download-start monitors of its first material. An exception in the monitor step skips only
     * that item.
     */
    private void cacheMaterialsN(List<AdItemData> adItemDatas) {
        if (adItemDatas != null && adItemDatas.size() > 0) {
            Iterator itr = adItemDatas.iterator();
            while (itr.hasNext()) {
                AdItemData adItem = (AdItemData) itr.next();
                if (adItem != null && adItem.getMaterialDatas() != null && adItem.getMaterialDatas().size() > 0) {
                    AdStatReporter.reportAdDataEvent(this.appContext, adItem, adItem.getMaterialDatas().get(0));
                    if (adItem != null) {
                        try {
                            MaterialData materialData = adItem.getMaterialDatas().get(0);
                            if (materialData != null && materialData.getDownloadStartMonitors() != null && materialData.getDownloadStartMonitors().size() > 0) {
                                MonitorSender.newRequest().addMonitors(materialData.getDownloadStartMonitors()).send(this.appContext);
                            }
                        } catch (Exception e) {
                            LoganLogger.info(decode(847, 860, 8631), "", e);
                        }
                    }
                }
            }
            LoganLogger.debug(decode(860, 873, 9402), decode(873, 922, 8623) + adItemDatas.size());
        }
    }

    /**
     * For 105: the same loop as cacheMaterialsN, but it reports through reportAdDataExt and sends
     * the first material's download-end monitors instead.
     */
    private void cacheMaterialsO(List<AdItemData> adItemDatas) {
        if (adItemDatas != null && adItemDatas.size() > 0) {
            Iterator itr = adItemDatas.iterator();
            while (itr.hasNext()) {
                AdItemData adItem = (AdItemData) itr.next();
                if (adItem != null && adItem.getMaterialDatas() != null && adItem.getMaterialDatas().size() > 0) {
                    AdStatReporter.reportAdDataExt(appContext, adItem, adItem.getMaterialDatas().get(0));
                    if (adItem != null) {
                        try {
                            MaterialData materialData = adItem.getMaterialDatas().get(0);
                            if (materialData != null && materialData.getDownloadEndMonitors() != null && materialData.getDownloadEndMonitors().size() > 0) {
                                MonitorSender.newRequest().addMonitors(materialData.getDownloadEndMonitors()).send(this.appContext);
                            }
                        } catch (Exception e) {
                            LoganLogger.info(decode(320, 333, 3270), "", e);
                        }
                    }
                }
            }
            LoganLogger.debug(decode(333, 346, 4349), decode(346, 398, 9633) + adItemDatas.size());

        }
    }

    /**
     * For 106: passes the service's message, which may be null, to AdStatReporter for the first
     * material of each ad item. No monitors are sent.
     */
    private void reportMaterials(List<AdItemData> adItemDatas, String message) {
        if (adItemDatas != null && adItemDatas.size() > 0) {
            Iterator itr = adItemDatas.iterator();
            while (itr.hasNext()) {
                AdItemData adItem = (AdItemData) itr.next();
                if (adItem != null && adItem.getMaterialDatas() != null && adItem.getMaterialDatas().size() > 0 && adItem.getMaterialDatas().get(0) != null) {
                    AdStatReporter.reportAdWithMessage(this.appContext, adItem, adItem.getMaterialDatas().get(0), message);
                }
            }
        }
    }

    // Decodes an XOR-obfuscated string from the class table.
    private static String decode(int start, int end, int key) {
        // Builds the string one char per table entry from start up to, but not including, end,
        // each XORed with the same key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}
