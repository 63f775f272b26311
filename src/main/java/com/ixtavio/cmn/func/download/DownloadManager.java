/*
 * Runs a process-wide download queue. getInstance supplies the single manager and init must come
 * first; start or enqueue then turn each valid request into a DownloadTask worker keyed by
 * RequestKeys.getKey, up to the configured maximum, and hold extra requests in waitingQueue.
 * pauseTask and cancel stop a running worker and call drainQueue to fill the freed slot. The
 * network listener and each worker's result callback move interrupted requests between
 * pausedTasks, the scheduler and enqueue through dispatch, with worker callbacks posted to a
 * main-looper Handler before they touch the shared maps and sets. State changes reach the
 * request's TaskInfo through the TaskDispatcher.
 */
package com.ixtavio.cmn.func.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.log.LogConfig;
import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.func.download.cleanup.FileCleaner;
import com.ixtavio.cmn.func.download.network.NetworkMonitor;
import com.ixtavio.cmn.func.download.schedule.DownloadScheduler;
import com.ixtavio.cmn.func.download.task.DownloadTask;
import com.ixtavio.cmn.func.download.task.DownloadWorker;
import com.ixtavio.cmn.func.download.task2.DownloadException;
import com.ixtavio.cmn.func.download.task2.TaskDispatcher;
import com.ixtavio.cmn.func.download.task2.TaskInfo;
import com.ixtavio.cmn.func.download.util.RequestKeys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Singleton whose instance state holds only between init and release; pauseTask, enqueue, cancel
 * and start throw IllegalStateException outside that window.
 */
public class DownloadManager {

    /**
     * Shared character table for this class's log tags, log messages and exception texts; each
     * decode call names a start, an end and a key, so callers depend on the fixed positions in
     * this array.
     */
    private static short[] ENCODED = {7909, 7886, 7894, 7887, 7885, 7886, 7872, 7877, 7916, 7872, 7887, 7872, 7878, 7876,
            7891, 7853, 7852, 7809, 7853, 7852, 7862, 7851, 7852, 7863, 7847, 7906, 7855, 7853, 7840, 7851, 7854, 7847,
            7820, 7847, 7862, 7861, 7853, 7856, 7849, 7935, 1866, 1813, 1799, 1808, 1795, 1846, 1799, 1810, 1806, 1883,
            3628, 3591, 3615, 3590, 3588, 3591, 3593, 3596, 3621, 3593, 3590, 3593, 3599, 3597, 3610, 9173, 9214, 9177,
            9169, 9172, 9181, 9180, 9194, 9181, 9161, 9165, 9181, 9163, 9164, 9163, 9214, 9175, 9162, 9197, 9163, 9181,
            9162, 9194, 9181, 9164, 9162, 9153, 9110, 9179, 9175, 9174, 9164, 9177, 9169, 9174, 9163, 9129, 9090, 9114,
            9091, 9089, 9090, 9100, 9097, 9120, 9100, 9091, 9100, 9098, 9096, 9119, 5894, 5895, 5916, 5889, 5902, 5905,
            5960, 5917, 5915, 5901, 5914, 5960, 5916, 5895, 5960, 5914, 5901, 5916, 5914, 5905, 5602, 5577, 5585, 5576,
            5578, 5577, 5575, 5570, 5611, 5575, 5576, 5575, 5569, 5571, 5588, 8813, 8825, 8824, 8803, 8748, 8830, 8809,
            8824, 8830, 8821, 8748, 8827, 8804, 8809, 8802, 8748, 8801, 8803, 8814, 8805, 8800, 8809, 6602, 6625, 6649,
            6624, 6626, 6625, 6639, 6634, 6595, 6639, 6624, 6639, 6633, 6635, 6652, 211, 199, 198, 221, 146, 192, 215,
            198, 192, 203, 146, 197, 218, 215, 220, 146, 197, 219, 212, 219, 2310, 2349, 2357, 2348, 2350, 2349, 2339,
            2342, 2319, 2339, 2348, 2339, 2341, 2343, 2352, 6591, 6528, 6567, 6588, 6588, 6587, 6588, 6581, 6534, 6579,
            6561, 6585, 6559, 6579, 6562, 6652, 6577, 6589, 6588, 6566, 6579, 6587, 6588, 6561, 6553, 6583, 6571, 8170,
            8129, 8153, 8128, 8130, 8129, 8143, 8138, 8163, 8143, 8128, 8143, 8137, 8139, 8156, 7251, 7256, 7253, 7251,
            7259, 7271, 7249, 7257, 7236, 7257, 7262, 7255, 7265, 7237, 7253, 7237, 7253, 5729, 5706, 5714, 5707, 5705,
            5706, 5700, 5697, 5736, 5700, 5707, 5700, 5698, 5696, 5719, 7100, 7050, 7042, 7071, 7042, 7045, 7052, 7098,
            7070, 7054, 7070, 7054, 7115, 7064, 7042, 7057, 7054, 7126, 3013, 3054, 3062, 3055, 3053, 3054, 3040, 3045,
            3020, 3040, 3055, 3040, 3046, 3044, 3059, 2499, 2549, 2557, 2528, 2557, 2554, 2547, 2501, 2529, 2545, 2529,
            2545, 2484, 2534, 2545, 2553, 2555, 2530, 2545, 2503, 2557, 2542, 2545, 2473, 779, 800, 824, 801, 803, 800,
            814, 811, 770, 814, 801, 814, 808, 810, 829, 7083, 7069, 7061, 7048, 7061, 7058, 7067, 7085, 7049, 7065,
            7049, 7065, 7132, 7069, 7064, 7064, 6547, 6584, 6560, 6585, 6587, 6584, 6582, 6579, 6554, 6582, 6585, 6582,
            6576, 6578, 6565, 4181, 4195, 4203, 4214, 4203, 4204, 4197, 4179, 4215, 4199, 4215, 4199, 24079, 32483,
            -25167, 30563, 24308, 2535, 2539, 2538, 2544, 2529, 2556, 2544, 2468, 2541, 2551, 2468, 2538, 2545, 2536,
            2536, 2468, 2552, 2552, 2468, 2528, 2539, 2547, 2538, 2536, 2539, 2533, 2528, 2503, 2539, 2538, 2530, 2541,
            2531, 2468, 2541, 2551, 2468, 2538, 2545, 2536, 2536, 980, 1023, 999, 1022, 1020, 1023, 1009, 1012, 989,
            1009, 1022, 1009, 1015, 1013, 994, 2573, 2568, 2568, 4210, 4185, 4161, 4184, 4186, 4185, 4183, 4178, 4219,
            4183, 4184, 4183, 4177, 4179, 4164, 628, 614, 625, 610, 551, 631, 614, 627, 623, 570, 7115, 7136, 7160,
            7137, 7139, 7136, 7150, 7147, 7106, 7150, 7137, 7150, 7144, 7146, 7165, 1336, 1327, 1339, 1343, 1327, 1337,
            1342, 1386, 1336, 1327, 1338, 1327, 1323, 1342, 1382, 1386, 1316, 1317, 1342, 1386, 1338, 1343, 1342, 1386,
            1315, 1316, 1342, 1317, 1386, 1319, 1323, 1338, 2128, 2171, 2147, 2170, 2168, 2171, 2165, 2160, 2137, 2165,
            2170, 2165, 2163, 2161, 2150, 7235, 7238, 7238, 31188, 29145, 20098, 19986, 26475, 17319, -30147, 20021,
            4620, 4647, 4671, 4646, 4644, 4647, 4649, 4652, 4613, 4649, 4646, 4649, 4655, 4653, 4666, 2737, 2740, 2740,
            28454, 2749, 2710, 2737, 2745, 2748, 2741, 2740, 2690, 2741, 2721, 2725, 2741, 2723, 2724, 2723, 2710, 2751,
            2722, 2718, 2741, 2724, 2727, 2751, 2722, 2747, 2690, 2741, 2737, 2723, 2751, 2750, 2814, 2722, 2741, 2749,
            2751, 2726, 2741, 2808, 2809, 1538, 1545, 1560, 1563, 1539, 1566, 1543, 1612, 1545, 1566, 1566, 1539, 1566,
            884, 863, 839, 862, 860, 863, 849, 852, 893, 849, 862, 849, 855, 853, 834, 6416, 6427, 6422, 6416, 6424,
            6458, 6421, 6461, 6428, 6407, 6426, 6421, 6410, 6438, 6400, 6422, 6401, 6433, 6422, 6407, 6401, 6410, 6483,
            6430, 6438, 6400, 6422, 6401, 6433, 6422, 6407, 6401, 6410, 6463, 6426, 6400, 6407, 6493, 6416, 6428, 6429,
            6407, 6418, 6426, 6429, 6400, 6483, 6429, 6428, 5832, 5859, 5883, 5858, 5856, 5859, 5869, 5864, 5825, 5869,
            5858, 5869, 5867, 5865, 5886, 1687, 1682, 1682, 25344, 1691, 1712, 1687, 1695, 1690, 1683, 1682, 1700, 1683,
            1671, 1667, 1683, 1669, 1666, 1669, 1712, 1689, 1668, 1699, 1669, 1683, 1668, 1700, 1683, 1666, 1668, 1679,
            1752, 1668, 1683, 1691, 1689, 1664, 1683, 1758, 1759, 1422, 1445, 1469, 1444, 1446, 1445, 1451, 1454, 1415,
            1451, 1444, 1451, 1453, 1455, 1464, 1001, 988, 974, 982, 925, 973, 968, 969, 925, 980, 979, 969, 978, 925,
            976, 988, 973, 8710, 8749, 8757, 8748, 8750, 8749, 8739, 8742, 8720, 8743, 8755, 8759, 8743, 8753, 8758,
            8802, 8747, 8753, 8802, 8715, 8750, 8750, 8743, 8741, 8739, 8750, 8803, 5836, 5863, 5887, 5862, 5860, 5863,
            5865, 5868, 5829, 5865, 5862, 5865, 5871, 5869, 5882, 5800, 5862, 5863, 5884, 5800, 5857, 5862, 5857, 5884,
            2862, 2821, 2845, 2820, 2822, 2821, 2827, 2830, 2855, 2827, 2820, 2827, 2829, 2831, 2840, 2991, 3006, 2986,
            2988, 3002, 586, 609, 633, 608, 610, 609, 623, 618, 579, 623, 608, 623, 617, 619, 636, 3500, 3507, 3503,
            3496, 3480, 3507, 3499, 3506, 3504, 3507, 3517, 3512, 3468, 3517, 3497, 3503, 3513, 3512, 3980, 4007, 4031,
            4006, 4004, 4007, 4009, 4012, 3973, 4009, 4006, 4009, 4015, 4013, 4026, 8387, 8392, 8400, 8393, 8395, 8392,
            8390, 8387, 8436, 8403, 8390, 8403, 8402, 8404, 8329, 8384, 8386, 8403, 8417, 8398, 8393, 8398, 8404, 8399,
            8386, 8387, 8335, 8334, 8349, 4887, 4924, 4900, 4925, 4927, 4924, 4914, 4919, 4864, 4903, 4914, 4903, 4902,
            4896, 6746, 6741, 6748, 6744, 6731, 6783, 6736, 6743, 6736, 6730, 6737, 6748, 6749, 6776, 6743, 6749, 6761,
            6748, 6731, 6746, 6748, 6743, 6733, 9880, 9907, 9899, 9906, 9904, 9907, 9917, 9912, 9873, 9917, 9906, 9917,
            9915, 9913, 9902, 1470, 1471, 1444, 1520, 1442, 1445, 1470, 1470, 1465, 1470, 1463, 3906, 3945, 3953, 3944,
            3946, 3945, 3943, 3938, 3915, 3943, 3944, 3943, 3937, 3939, 3956, 9215, 9162, 9176, 9152, 9099, 9157, 9156,
            9183, 9099, 9177, 9182, 9157, 9157, 9154, 9157, 9164, 9099, 9162, 9157, 9167, 9099, 9180, 9162, 9154, 9183,
            9154, 9157, 9164, 10020, 9999, 10007, 9998, 9996, 9999, 9985, 9988, 10034, 9989, 10001, 10005, 9989, 10003,
            10004, 10048, 9993, 10003, 10048, 10025, 9996, 9996, 9989, 9991, 9985, 9996, 10049, 5039, 4996, 5020, 4997,
            4999, 4996, 5002, 5007, 5030, 5002, 4997, 5002, 5004, 5006, 5017, 5067, 4997, 4996, 5023, 5067, 4994, 4997,
            4994, 5023, 5034, 4993, 5017, 4992, 4994, 4993, 5007, 5002, 5027, 5007, 4992, 5007, 5001, 5003, 5020, 1439,
            1437, 1426, 1439, 1433, 1424, 1464, 1427, 1419, 1426, 1424, 1427, 1437, 1432, 1454, 1433, 1421, 1417, 1433,
            1423, 1416, 1500, 1429, 1423, 1500, 1461, 1424, 1424, 1433, 1435, 1437, 1424, 1501, 4644, 4623, 4631, 4622,
            4620, 4623, 4609, 4612, 4653, 4609, 4622, 4609, 4615, 4613, 4626, 4672, 4622, 4623, 4628, 4672, 4617, 4622,
            4617, 4628, 954, 913, 905, 912, 914, 913, 927, 922, 947, 927, 912, 927, 921, 923, 908, 1793, 1814, 1792,
            1798, 1822, 1814, 5737, 5698, 5722, 5699, 5697, 5698, 5708, 5705, 5728, 5708, 5699, 5708, 5706, 5704, 5727,
            5645, 5699, 5698, 5721, 5645, 5700, 5699, 5700, 5721};

    /**
     * Created in init around the main-looper handler; each state change below is handed to
     * dispatch(request, taskInfo), and worker starts and ScheduleRunnable go through post.
     */
    TaskDispatcher executor;

    /**
     * Wall-clock milliseconds of the last Wi-Fi or mobile connect event; onResult subtracts it
     * from the current time to tell whether an interruption came within 3000 ms of that event.
     * Until the first event it is 0, so the difference is huge and interrupted requests are
     * parked.
     */
    private long timestamp;

    /**
     * Network kind from the listener: 1 after onWifiConnected, 0 after onMobileConnected, -1 after
     * onNetworkLost. The int default is also 0, so before any event onResult treats the network as
     * mobile.
     */
    private int state;

    /**
     * Main-looper handler; onResult and onRemoved post their bookkeeping here so worker callbacks
     * change the collections on the main thread, and a non-null handler is one of the
     * isInitialized checks.
     */
    private Handler handler;

    /**
     * Running workers keyed by RequestKeys.getKey; its size against config.getMaxTaskCount()
     * decides whether enqueue starts a worker or queues the request, and a key already here makes
     * enqueue ignore the request.
     */
    private HashMap<String, DownloadWorker> tasks = new HashMap<>();

    /**
     * Supplies getMaxTaskCount for capacity and getResumable, which init uses to turn logging on
     * or off; null after release.
     */
    RetryConfig config;

    /**
     * Optional, set through setScheduler; while null, requests that dispatch or ScheduleRunnable
     * would hand to it are neither scheduled nor recorded in scheduledTasks.
     */
    DownloadScheduler scheduler;

    /**
     * Registered with NetworkMonitor at the end of init and removed in release.
     */
    private NetworkMonitor.NetworkListener networkListener;

    /**
     * FIFO of requests that arrived while tasks was full; drainQueue takes from the head and
     * re-enters them through enqueue as slots free up.
     */
    private LinkedList<DownloadRequest> waitingQueue = new LinkedList<>();

    /**
     * Requests parked until a suitable network returns; insertion order decides which resume
     * first, and as a set it holds a request once according to DownloadRequest equality. enqueue
     * takes a request out when it starts it.
     */
    private LinkedHashSet<DownloadRequest> pausedTasks = new LinkedHashSet<>();

    /**
     * Requests already given to the scheduler; dispatch leaves these alone, and enqueue removes a
     * request when it starts it.
     */
    LinkedHashSet<DownloadRequest> scheduledTasks = new LinkedHashSet<>();

    /**
     * Request keys read by dispatch, enqueue and onResult; onRemoved drops a key and release
     * clears them all.
     */
    private LinkedHashSet<String> activeKeys = new LinkedHashSet<>();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed manager.
     */
    private static volatile DownloadManager instance = null;

    private Context context;

    /**
     * Fills free worker slots from waitingQueue. Free slots are getMaxTaskCount() minus running
     * workers: with a maximum of 3, one running and five waiting, two requests are taken from the
     * head and passed to enqueue. Nothing moves when the queue is empty, no slot is free, or
     * NetworkMonitor reports no connection.
     */
    private void drainQueue() {
        LogManager.debug(decode(250, 265, 8110), decode(265, 282, 7216));
        int size = this.config.getMaxTaskCount() - this.tasks.size();
        LogManager.debug(decode(282, 297, 5669), new StringBuilder(decode(297, 315, 7147)).append(this.waitingQueue.size()).toString());
        LogManager.debug(decode(315, 330, 2945), decode(330, 354, 2452).concat(String.valueOf(size)));
        if (this.waitingQueue == null || this.waitingQueue.size() <= 0 || size <= 0 || !NetworkMonitor.getInstance().isNetworkConnected()) {
            LogManager.debug(decode(385, 400, 6615), decode(400, 417, 4098));
            return;
        }
        // Bounded by both counts so remove() finds an element on each pass.
        int min = Math.min(this.waitingQueue.size(), size);
        for (int i = 0; i < min; i++) {
            DownloadRequest remove = this.waitingQueue.remove();
            if (remove != null) {
                LogManager.debug(decode(354, 369, 847), new StringBuilder(decode(369, 385, 7164)).append(remove.filePath).toString());
                // A request whose key is already running is dropped by enqueue rather than
                // requeued.
                enqueue(remove);
            }
        }
    }

    /**
     * Tears the manager down: running workers are paused, the queues and keys are emptied, the
     * network listener is unregistered, and context, handler and config are nulled so
     * isInitialized turns false and the public operations throw until init runs again.
     */
    public final void release() {
        if (this.tasks != null && this.tasks.size() > 0) {
            for (DownloadWorker downloadWorker : this.tasks.values()) {
                downloadWorker.pause();
            }
            // Cleared after the loop, because removing entries while iterating values() would
            // throw ConcurrentModificationException.
            this.tasks.clear();
        }
        if (this.waitingQueue != null) {
            this.waitingQueue.clear();
        }
        if (this.pausedTasks != null) {
            this.pausedTasks.clear();
        }
        if (this.activeKeys != null) {
            this.activeKeys.clear();
        }
        if (this.networkListener != null) {
            NetworkMonitor.getInstance().removeListener(this.networkListener);
        }
        this.executor = null;
        this.handler = null;
        this.context = null;
        this.scheduler = null;
        this.config = null;
    }

    /**
     * Pauses a running request: the worker is paused and removed, drainQueue fills the freed slot,
     * and state 103 is dispatched. A request that is only waiting or parked is logged and left
     * where it is.
     */
    public final void pauseTask(DownloadRequest downloadRequest) {
        LogManager.debug(decode(848, 863, 2922), new StringBuilder(decode(863, 868, 3039)).append(downloadRequest.filePath).toString());
        // Same guard order as enqueue and cancel: an uninitialized manager throws
        // IllegalStateException before the request is checked, and an invalid request throws
        // IllegalArgumentException.
        if (!isInitialized()) {
            throw new IllegalStateException(decode(1078, 1102, 5099));
        } else if (!isValidRequest(downloadRequest)) {
            throw new IllegalArgumentException(decode(1051, 1078, 10080));
        } else {
            String key = RequestKeys.getKey(downloadRequest);
            if (containsTask(key)) {
                DownloadWorker downloadWorker = this.tasks.get(key);
                if (downloadWorker != null) {
                    downloadWorker.pause();
                    this.tasks.remove(key);
                    // The slot is refilled before the pause is reported, so a waiting request may
                    // already be started when state 103 is dispatched.
                    drainQueue();
                    LogManager.debug(decode(868, 883, 526), decode(883, 901, 3548));
                    // The listener must be a TaskInfo; any other type fails with
                    // ClassCastException, and a null listener fails at the next call.
                    TaskInfo taskInfo = (TaskInfo) downloadRequest.listener;
                    LogManager.debug(decode(901, 916, 4040), new StringBuilder(decode(916, 945, 8359)).append(taskInfo.getTotalBytes()).toString());
                    taskInfo.setState(103);
                    // When the TaskInfo does not report itself paused, its byte total and retry
                    // count are zeroed before the state is dispatched.
                    if (!taskInfo.isPaused()) {
                        LogManager.debug(decode(945, 959, 4947), decode(959, 982, 6713));
                        taskInfo.setTotalBytes(0L);
                        taskInfo.setRetryCount(0);
                    }
                    // Returning here means the trailing log below runs only when no live worker
                    // was found for the key.
                    this.executor.dispatch(downloadRequest, taskInfo);
                    return;
                }
            } else {
                LogManager.debug(decode(982, 997, 9948), decode(997, 1008, 1488));
            }
            LogManager.debug(decode(1008, 1023, 3846), decode(1023, 1051, 9131));
        }
    }

    /**
     * Private: the only instance comes from getInstance.
     */
    private DownloadManager() {
    }

    /**
     * Must precede the other public calls. Only context is checked; retryConfig is dereferenced at
     * once, so null throws NullPointerException. The handler and TaskDispatcher are bound to the
     * main looper, and the listener is registered last, after the state it touches exists.
     */
    public final void init(Context context, RetryConfig retryConfig) {
        if (context == null) {
            throw new IllegalArgumentException(decode(417, 458, 2436));
        }
        this.config = retryConfig;
        LogManager.init(new LogConfig.Builder().setEnabled(this.config.getResumable()).build());
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = new TaskDispatcher(this.handler);
        NetworkMonitor.getInstance().setContext(context);
        // Translates connectivity events into state and timestamp and resumes parked requests that
        // suit the new network; its own table and decode supply its log text.
        this.networkListener = new NetworkMonitor.NetworkListener() {
            private final short[] encoded = {2574, 2597, 2621, 2596, 2598, 2597, 2603, 2606, 2567, 2603, 2596, 2603, 2605,
                    2607, 2616, 9809, 9808, 9843, 9809, 9820, 9815, 9810, 9819, 9855, 9800, 9823, 9815, 9810, 9823,
                    9820, 9810, 9819, 3442, 3417, 3393, 3416, 3418, 3417, 3415, 3410, 3451, 3415, 3416, 3415, 3409,
                    3411, 3396, 7219, 7192, 7231, 7223, 7218, 7227, 7226, 7180, 7227, 7215, 7211, 7227, 7213, 7210,
                    7213, 7192, 7217, 7212, 7184, 7227, 7210, 7209, 7217, 7212, 7221, 7180, 7227, 7231, 7213, 7217,
                    7216, 7280, 7213, 7223, 7204, 7227, 7286, 7287, 7267, 8335, 8356, 8380, 8357, 8359, 8356, 8362,
                    8367, 8326, 8362, 8357, 8362, 8364, 8366, 8377, 1076, 1055, 1080, 1072, 1077, 1084, 1085, 1035,
                    1084, 1064, 1068, 1084, 1066, 1069, 1066, 1055, 1078, 1067, 1047, 1084, 1069, 1070, 1078, 1067,
                    1074, 1035, 1084, 1080, 1066, 1078, 1079, 1145, 19043, 32291, 766, 725, 717, 724, 726, 725, 731,
                    734, 759, 731, 724, 731, 733, 735, 712, 8058, 8059, 8002, 8060, 8051, 8060, 8020, 8035, 8052, 8060,
                    8057, 8052, 8055, 8057, 8048, 1398, 1373, 1349, 1372, 1374, 1373, 1363, 1366, 1407, 1363, 1372,
                    1363, 1365, 1367, 1344, 1392, 1371, 1404, 1396, 1393, 1400, 1401, 1359, 1400, 1388, 1384, 1400,
                    1390, 1385, 1390, 1371, 1394, 1391, 1363, 1400, 1385, 1386, 1394, 1391, 1398, 1359, 1400, 1404,
                    1390, 1394, 1395, 1331, 1390, 1396, 1383, 1400, 1333, 1332, 1312, 1989, 2030, 2038, 2031, 2029,
                    2030, 2016, 2021, 1996, 2016, 2031, 2016, 2022, 2020, 2035, 1411, 1448, 1423, 1415, 1410, 1419,
                    1418, 1468, 1419, 1439, 1435, 1419, 1437, 1434, 1437, 1448, 1409, 1436, 1440, 1419, 1434, 1433,
                    1409, 1436, 1413, 1468, 1419, 1423, 1437, 1409, 1408, 1486, 19412, 32660, 7169, 7210, 7218, 7211,
                    7209, 7210, 7204, 7201, 7176, 7204, 7211, 7204, 7202, 7200, 7223, 6077, 6076, 6023, 6076, 6067,
                    6052, 6067, 6075, 6078, 6067, 6064, 6078, 6071};

            @Override // com.ixtavio.cmn.func.download.network.NetworkMonitor.NetworkListener
            public void onNetworkLost() {
                LogManager.debug(decode(268, 283, 7237), decode(283, 296, 6098));
                DownloadManager.this.state = -1;
            }

            @Override // com.ixtavio.cmn.func.download.network.NetworkMonitor.NetworkListener
            public void onWifiConnected() {
                LogManager.debug(decode(135, 150, 698), decode(150, 165, 7957));
                DownloadManager.this.timestamp = System.currentTimeMillis();
                DownloadManager.this.state = 1;
                if (DownloadManager.this.pausedTasks != null && DownloadManager.this.pausedTasks.size() > 0) {
                    LogManager.debug(decode(165, 180, 1330), new StringBuilder(decode(180, 219, 1309)).append(DownloadManager.this.pausedTasks.size()).toString());
                    Iterator<DownloadRequest> it = DownloadManager.this.pausedTasks.iterator();
                    while (it.hasNext()) {
                        DownloadRequest next = it.next();
                        if (next != null && next.cacheEnabled) {
                            // Removed through the iterator before dispatch so that enqueue's own
                            // pausedTasks.remove finds nothing and the set is not changed behind
                            // the running iterator.
                            it.remove();
                            DownloadManager.dispatch(DownloadManager.this, false, next);
                        }
                    }
                    // Queued requests get whatever slots are left after the resumed ones.
                    DownloadManager.this.drainQueue();
                    return;
                }
                LogManager.debug(decode(219, 234, 1921), decode(234, 268, 1518));
                DownloadManager.this.drainQueue();
            }

            @Override // com.ixtavio.cmn.func.download.network.NetworkMonitor.NetworkListener
            public void onMobileConnected() {
                LogManager.debug(decode(0, 15, 2634), decode(15, 32, 9790));
                DownloadManager.this.timestamp = System.currentTimeMillis();
                DownloadManager.this.state = 0;
                if (DownloadManager.this.pausedTasks != null && DownloadManager.this.pausedTasks.size() > 0) {
                    LogManager.debug(decode(32, 47, 3382), new StringBuilder(decode(47, 86, 7262)).append(DownloadManager.this.pausedTasks.size()).toString());
                    Iterator<DownloadRequest> it = DownloadManager.this.pausedTasks.iterator();
                    while (it.hasNext()) {
                        DownloadRequest next = it.next();
                        if (next != null && next.isActive()) {
                            it.remove();
                            DownloadManager.dispatch(DownloadManager.this, true, next);
                        }
                    }
                } else {
                    LogManager.debug(decode(86, 101, 8395), decode(101, 135, 1113));
                }
                DownloadManager.this.drainQueue();
            }

            // Decodes an XOR-obfuscated string from this listener's table.
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        };
        NetworkMonitor.getInstance().addListener(this.networkListener);
    }

    /**
     * A request is usable only with a non-null filePath, netRequest and netRequest.url; the public
     * operations throw IllegalArgumentException otherwise.
     */
    private static boolean isValidRequest(DownloadRequest downloadRequest) {
        return downloadRequest != null && downloadRequest.filePath != null && downloadRequest.netRequest != null && downloadRequest.netRequest.url != null;
    }

    // Decides whether a paused request is restarted, handed to the scheduler or kept paused after a network change.
    static void dispatch(DownloadManager manager, boolean mobile, DownloadRequest request) {
        // A null request is ignored.
        if (request != null) {
            LogManager.debug(decode(0, 15, 7841),
                    new StringBuilder(decode(15, 40, 7874)).append(mobile).append(decode(40, 50, 1894)).append(request.filePath).toString());
            // A request already handed to the scheduler is not started or parked again.
            if (manager.scheduledTasks.contains(request)) {
                LogManager.debug(decode(50, 65, 3688), decode(65, 101, 9144));
                return;
            }
            // Mobile path. With forceRestart the checks run in order: start now, hand to the
            // scheduler, or park if cacheEnabled. Without forceRestart a cacheEnabled request is
            // parked; anything else is neither started nor parked.
            if (mobile) {
                if (request.forceRestart) {
                    // && binds tighter than ||, so status 2 alone starts the request, and a
                    // completed request starts only if its key is in activeKeys. Example:
                    // forceRestart, status 1, completed, key absent, scheduler set: this test
                    // fails and the next branch schedules it.
                    if (request.status == 2 || request.isCompleted() && manager.activeKeys.contains(RequestKeys.getKey(request))) {
                        LogManager.debug(decode(136, 151, 5542), decode(151, 173, 8716));
                        manager.enqueue(request);
                        return;
                    }
                    // Recorded in scheduledTasks so later dispatch calls skip it.
                    if (request.isCompleted() && manager.scheduler != null) {
                        LogManager.debug(decode(101, 116, 9197), decode(116, 136, 5992));
                        manager.scheduler.schedule(request);
                        manager.scheduledTasks.add(request);
                        return;
                    }
                    if (request.cacheEnabled) {
                        manager.pausedTasks.add(request);
                        return;
                    }
                } else if (request.cacheEnabled) {
                    manager.pausedTasks.add(request);
                    return;
                }
            } else {
                // Wi-Fi path: cacheEnabled requests start at once; otherwise an active request is
                // parked for a later network event, and the rest are neither started nor parked.
                if (request.cacheEnabled) {
                    LogManager.debug(decode(173, 188, 6542), decode(188, 208, 178));
                    manager.enqueue(request);
                    return;
                }
                if (request.isActive()) {
                    manager.pausedTasks.add(request);
                }
            }
        }
    }

    /**
     * Starts a request or queues it. A key already running is ignored. Otherwise state 101 is
     * reported if not already set, a full manager reports 107 and appends to waitingQueue, and a
     * forceRestart completed request on network type 0 whose key is not in activeKeys reports 106
     * with error 20001 and goes to ScheduleRunnable. Any other request leaves pausedTasks and
     * scheduledTasks and gets a DownloadTask worker.
     */
    public final void enqueue(DownloadRequest downloadRequest) {
        LogManager.debug(decode(458, 473, 912), decode(473, 476, 2668));
        if (!isInitialized()) {
            throw new IllegalStateException(decode(824, 848, 5768));
        } else if (!isValidRequest(downloadRequest)) {
            throw new IllegalArgumentException(decode(797, 824, 8770));
        } else {
            LogManager.debug(decode(476, 491, 4150), new StringBuilder(decode(491, 501, 519)).append(downloadRequest.filePath).toString());
            String key = RequestKeys.getKey(downloadRequest);
            if (containsTask(key)) {
                LogManager.debug(decode(501, 516, 7055), decode(516, 548, 1354));
            } else {
                // Runs only when the listener is non-null and not yet in state 101; the state is
                // set and reported.
                if (!(downloadRequest.listener == null || downloadRequest.listener.getState() == 101)) {
                    TaskInfo taskInfo = (TaskInfo) downloadRequest.listener;
                    taskInfo.setState(101);
                    this.executor.dispatch(downloadRequest, taskInfo);
                }
                // Capacity check after the 101 report: with a maximum of 2 and two workers
                // running, a third request is reported as 107 and waits in waitingQueue until
                // drainQueue pulls it. The listener is cast and used here unconditionally, so a
                // null listener throws NullPointerException on this path.
                if (this.tasks.size() >= this.config.getMaxTaskCount()) {
                    TaskInfo taskInfo = (TaskInfo) downloadRequest.listener;
                    taskInfo.setState(107);
                    this.executor.dispatch(downloadRequest, taskInfo);
                    LogManager.debug(decode(548, 563, 2068), decode(563, 574, 7202));
                    this.waitingQueue.add(downloadRequest);
                    return;
                }
                // A parked request that starts here leaves pausedTasks so a later network event
                // does not dispatch it again.
                if (this.pausedTasks != null && this.pausedTasks.size() > 0 && this.pausedTasks.contains(downloadRequest)) {
                    LogManager.debug(decode(574, 589, 4680), new StringBuilder(decode(589, 633, 2768)).append(downloadRequest.filePath).toString());
                    this.pausedTasks.remove(downloadRequest);
                }
                boolean deferred = false;
                // The deferral check runs only for keys outside activeKeys; a key in activeKeys is
                // logged and goes straight on to start.
                if (!this.activeKeys.contains(RequestKeys.getKey(downloadRequest))) {
                    // Network type 0 from NetworkMonitor together with forceRestart and
                    // isCompleted() defers the request instead of starting it.
                    if (NetworkMonitor.getInstance().getActiveNetworkType() == 0 && downloadRequest.forceRestart && downloadRequest.isCompleted()) {
                        deferred = true;
                        DownloadException downloadException = new DownloadException(20001, decode(633, 646, 1644));
                        TaskInfo taskInfo = (TaskInfo) downloadRequest.listener;
                        taskInfo.setState(106);
                        taskInfo.setError(downloadException);
                        this.executor.dispatch(downloadRequest, taskInfo);
                        // The scheduler hand-off runs later through the executor; scheduledTasks
                        // gets the request only when ScheduleRunnable runs with a scheduler set.
                        this.executor.post(new ScheduleRunnable(this, downloadRequest));
                    }
                } else {
                    LogManager.debug(decode(646, 661, 816), new StringBuilder(decode(661, 710, 6515)).append(downloadRequest.filePath).toString());
                }
                if (deferred) {
                    // No worker was added, so the same slot is offered to the next waiting
                    // request.
                    drainQueue();
                    return;
                }
                // A scheduled request that starts now leaves scheduledTasks so dispatch will
                // consider it again later.
                if (!(this.scheduledTasks == null || this.scheduledTasks.size() <= 0 || !this.scheduledTasks.contains(downloadRequest))) {
                    LogManager.debug(decode(710, 725, 5772), new StringBuilder(decode(725, 765, 1782)).append(downloadRequest.filePath).toString());
                    this.scheduledTasks.remove(downloadRequest);
                }
                // The worker calls back through the listener below; onResult and onRemoved both
                // re-post to the handler before touching tasks, pausedTasks or activeKeys.
                final DownloadWorker worker = new DownloadTask(this.context, downloadRequest, this.executor, new DownloadWorker.TaskListener() {
                    private final short[] encoded = {5680, 5659, 5635, 5658, 5656, 5659, 5653, 5648, 5689, 5653, 5658, 5653, 5651,
                            5649, 5638, 6286, 6287, 6323, 6276, 6288, 6292, 6276, 6290, 6293, 6306, 6286, 6284, 6289, 6285,
                            6276, 6293, 6276, 6277, 6337, 6290, 6272, 6295, 6276, 6321, 6272, 6293, 6281, 6364, 9382, 9357,
                            9365, 9356, 9358, 9357, 9347, 9350, 9391, 9347, 9356, 9347, 9349, 9351, 9360, 3483, 3482, 3540,
                            3504, 3473, 3463, 3456, 3462, 3483, 3469, 3540, 3485, 3463, 3514, 3473, 3456, 3459, 3483, 3462,
                            3487, 3505, 3462, 3462, 3483, 3462, 3529, 3798, 3721, 3739, 3724, 3743, 3754, 3739, 3726, 3730,
                            3783, 3456, 3499, 3507, 3498, 3496, 3499, 3493, 3488, 3465, 3493, 3498, 3493, 3491, 3489, 3510,
                            5346, 5321, 5358, 5350, 5347, 5354, 5355, 5341, 5354, 5374, 5370, 5354, 5372, 5371, 5372, 5321,
                            5344, 5373, 5313, 5354, 5371, 5368, 5344, 5373, 5348, 5341, 5354, 5358, 5372, 5344, 5345, 5281,
                            5372, 5350, 5365, 5354, 5298};

                    @Override // com.ixtavio.cmn.func.download.task.DownloadWorker.TaskListener
                    public void onResult(final DownloadRequest downloadRequest, final boolean interrupted) {
                        // Null results are ignored.
                        if (downloadRequest != null) {
                            LogManager.debug(decode(43, 58, 9442), new StringBuilder(decode(58, 84, 3572)).append(interrupted).append(decode(84, 94, 3834)).append(downloadRequest.filePath).toString());
                            LogManager.debug(decode(94, 109, 3524), new StringBuilder(decode(109, 146, 5263)).append(DownloadManager.this.pausedTasks.size()).toString());
                            // Bookkeeping is posted to the main-looper handler so it runs in order
                            // with the other handler work.
                            DownloadManager.this.handler.post(new Runnable() {
                                private final short[] encoded = {-23952, -23973, -23997, -23974, -23976, -23973, -23979, -23984, -23943,
                                        -23979, -23974, -23979, -23981, -23983, -23994, -1135, 12165, -2946, 11939, -4946, -8719,
                                        -9092, -12266, -15711, -2946, 11939, -11228, 14164, 13364, -14506, 14164, -23910, -25351,
                                        -25390, -25398, -25389, -25391, -25390, -25380, -25383, -25360, -25380, -25389, -25380,
                                        -25382, -25384, -25393, -19485, -19512, -19495, -19494, -19518, -19489, -19514, -19488,
                                        -19508, -19517, -19508, -19510, -19512, -19489, -19581, -19510, -19512, -19495, -19484,
                                        -19517, -19490, -19495, -19508, -19517, -19506, -19512, -19579, -19580, -19581, -19516,
                                        -19490, -19485, -19512, -19495, -19462, -19518, -19489, -19514, -19476, -19506, -19495,
                                        -19516, -19493, -19512, -19579, -19580, -19561, -21136, -21157, -21181, -21158, -21160,
                                        -21157, -21163, -21168, -21127, -21163, -21158, -21163, -21165, -21167, -21178, -16632,
                                        -16605, -16590, -16591, -16599, -16588, -16595, -16629, -16601, -16600, -16601, -16607,
                                        -16605, -16588, -16536, -16607, -16605, -16590, -16625, -16600, -16587, -16590, -16601,
                                        -16600, -16603, -16605, -16530, -16529, -16536, -16607, -16605, -16590, -16632, -16605,
                                        -16590, -16591, -16599, -16588, -16595, -16622, -16577, -16586, -16605, -16530, -16529,
                                        -16516, -22524, -22481, -22473, -22482, -22484, -22481, -22495, -22492, -22515, -22495,
                                        -22482, -22495, -22489, -22491, -22478, -13681, 14989, -1967, -20662, -20663, -20663,
                                        -20663, -7780, -260, -16896, -16853, -16845, -16854, -16856, -16853, -16859, -16864, -16887,
                                        -16859, -16854, -16859, -16861, -16863, -16842, -16456, -16493, -16460, -16452, -16455,
                                        -16464, -16463, -16505, -16464, -16476, -16480, -16464, -16474, -16479, -16474, -16493,
                                        -16454, -16473, -16485, -16464, -16479, -16478, -16454, -16473, -16450, -16505, -16464,
                                        -16460, -16474, -16454, -16453, -16389, -16460, -16463, -16463, -16395, -16395, -25882,
                                        -25907, -25899, -25908, -25906, -25907, -25917, -25914, -25873, -25917, -25908, -25917,
                                        -25915, -25913, -25904, -18978, -18955, -18990, -18982, -18977, -18986, -18985, -18975,
                                        -18986, -19006, -19002, -18986, -19008, -19001, -19008, -18955, -18980, -19007, -18947,
                                        -18986, -19001, -19004, -18980, -19007, -18984, -18975, -18986, -18990, -19008, -18980,
                                        -18979, -19043, -18990, -18985, -18985, -19053, -18987, -18982, -18979, -18982, -19008,
                                        -18981, -19053, -19008, -18982, -18999, -18986, -19058, -25680, -25701, -25725, -25702,
                                        -25704, -25701, -25707, -25712, -25671, -25707, -25702, -25707, -25709, -25711, -25722,
                                        -22225, -22268, -22237, -22229, -22226, -22233, -22234, -22256, -22233, -22221, -22217,
                                        -22233, -22223, -22218, -22223, -22268, -22227, -22224, -22260, -22233, -22218, -22219,
                                        -22227, -22224, -22231, -22256, -22233, -22237, -22223, -22227, -22228, -22164, -22237,
                                        -22234, -22234, -22174, -22174, -16810, -16771, -16795, -16772, -16770, -16771, -16781,
                                        -16778, -16801, -16781, -16772, -16781, -16779, -16777, -16800, -17167, -17190, -17155,
                                        -17163, -17168, -17159, -17160, -17202, -17159, -17171, -17175, -17159, -17169, -17176,
                                        -17169, -17190, -17165, -17170, -17198, -17159, -17176, -17173, -17165, -17170, -17161,
                                        -17202, -17159, -17155, -17169, -17165, -17166, -17230, -17155, -17160, -17160, -17220,
                                        -17158, -17163, -17166, -17163, -17169, -17164, -17220, -17169, -17163, -17178, -17159,
                                        -17247};

                                @Override // java.lang.Runnable
                                public void run() {
                                    // Removes the worker first, so a result for a key no longer in
                                    // tasks, such as one paused or cancelled earlier, gets a null
                                    // worker and changes nothing.
                                    String key = RequestKeys.getKey(downloadRequest);
                                    DownloadWorker downloadWorker = DownloadManager.this.tasks.remove(key);
                                    // An interrupted request is considered for resuming only if
                                    // cacheEnabled or isActive() holds.
                                    boolean resumable = downloadRequest.cacheEnabled || downloadRequest.isActive();
                                    if (interrupted && downloadWorker != null && resumable
                                            && (downloadWorker != null || DownloadManager.this.activeKeys.contains(key))) {
                                        // Milliseconds since the last connect event. Over 3000, or
                                        // with no connection, the request is parked. Example:
                                        // Wi-Fi connected 1200 ms before the interruption, still
                                        // connected, state 1 and cacheEnabled: dispatch(false)
                                        // starts it again through enqueue.
                                        long currentTimeMillis = System.currentTimeMillis() - DownloadManager.this.timestamp;
                                        LogManager.debug(decode(0, 15, -24012), decode(15, 32, -23904).concat(String.valueOf(currentTimeMillis)));
                                        LogManager.debug(decode(32, 47, -25411), new StringBuilder(decode(47, 94, -19539)).append(NetworkMonitor.getInstance().isNetworkConnected()).toString());
                                        LogManager.debug(decode(94, 109, -21196), new StringBuilder(decode(109, 155, -16570)).append(NetworkMonitor.getInstance().getActiveNetworkType()).toString());
                                        if (currentTimeMillis > 3000L || !NetworkMonitor.getInstance().isNetworkConnected()) {
                                            LogManager.debug(decode(294, 309, -25612), new StringBuilder(decode(309, 346, -22206)).append(downloadRequest.filePath).toString());
                                            // The worker's getConfig() is what gets parked, not
                                            // the callback's request argument.
                                            DownloadManager.this.pausedTasks.add(downloadWorker.getConfig());
                                            LogManager.debug(decode(346, 361, -16878), new StringBuilder(decode(361, 409, -17252)).append(DownloadManager.this.pausedTasks.size()).toString());
                                        } else {
                                            LogManager.debug(decode(155, 170, -22464), decode(170, 179, -20615));
                                            // Within the 3000 ms window the current network
                                            // decides: mobile with isActive(), or Wi-Fi with
                                            // cacheEnabled, re-dispatches; any other mix parks the
                                            // request.
                                            if (DownloadManager.this.state == 0 && downloadRequest.isActive()) {
                                                DownloadManager.dispatch(DownloadManager.this, true, downloadRequest);
                                            } else if (DownloadManager.this.state == 1 && downloadRequest.cacheEnabled) {
                                                DownloadManager.dispatch(DownloadManager.this, false, downloadRequest);
                                            } else {
                                                LogManager.debug(decode(179, 194, -16828), new StringBuilder(decode(194, 231, -16427)).append(downloadRequest.filePath).toString());
                                                DownloadManager.this.pausedTasks.add(downloadWorker.getConfig());
                                                LogManager.debug(decode(231, 246, -25950), new StringBuilder(decode(246, 294, -19021)).append(DownloadManager.this.pausedTasks.size()).toString());
                                            }
                                        }
                                    }
                                    // Only a result that actually removed a worker frees a slot: a
                                    // normal finish drains at once, an interrupted one drains
                                    // after 800 ms.
                                    if (downloadWorker != null) {
                                        if (!interrupted) {
                                            DownloadManager.this.drainQueue();
                                        } else {
                                            DownloadManager.this.handler.postDelayed(new Runnable() {

                                                @Override // java.lang.Runnable
                                                public void run() {
                                                    DownloadManager.this.drainQueue();
                                                }
                                            }, 800L);
                                        }
                                    }
                                }

                                // Decodes an XOR-obfuscated string from this runnable's table.
                                private String decode(int start, int end, int key) {
                                    char[] chars = new char[end - start];
                                    for (int i = 0; i < end - start; i++) {
                                        chars[i] = (char) (encoded[start + i] ^ key);
                                    }
                                    return new String(chars);
                                }
                            });
                        }
                    }

                    @Override // com.ixtavio.cmn.func.download.task.DownloadWorker.TaskListener
                    public void onRemoved(final DownloadRequest downloadRequest) {
                        if (downloadRequest != null) {
                            LogManager.debug(decode(0, 15, 5748), new StringBuilder(decode(15, 43, 6369)).append(downloadRequest.filePath).toString());
                            DownloadManager.this.handler.post(new Runnable() {

                                @Override // java.lang.Runnable
                                public void run() {
                                    // The worker and the key in activeKeys both go, and drainQueue
                                    // runs only if a worker was running.
                                    String key = RequestKeys.getKey(downloadRequest);
                                    DownloadWorker downloadWorker = DownloadManager.this.tasks.remove(key);
                                    DownloadManager.this.activeKeys.remove(key);
                                    if (downloadWorker != null) {
                                        DownloadManager.this.drainQueue();
                                    }
                                }
                            });
                        }
                    }

                    // Decodes an XOR-obfuscated string from this listener's table.
                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (encoded[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
                LogManager.debug(decode(765, 780, 1482), decode(780, 797, 957));
                // The worker enters tasks before its start is posted, so capacity counts it and a
                // repeat enqueue sees it as running right away.
                this.tasks.put(key, worker);
                this.executor.post(new Runnable() {

                    @Override // java.lang.Runnable
                    public void run() {
                        worker.start();
                    }
                });
            }
        }
    }

    /**
     * Cancels wherever the request is. A running worker is cancelled, reported as 104, removed and
     * its slot refilled. Otherwise the request leaves pausedTasks and, if waiting, waitingQueue;
     * those paths report 104 and call FileCleaner.clean, which the running path does not call
     * here.
     */
    public final void cancel(DownloadRequest downloadRequest) {
        LogManager.debug(decode(1102, 1117, 5102), decode(1117, 1123, 1532));
        if (!isInitialized()) {
            throw new IllegalStateException(decode(1150, 1174, 4704));
        } else if (!isValidRequest(downloadRequest)) {
            throw new IllegalArgumentException(decode(1123, 1150, 1532));
        } else {
            String key = RequestKeys.getKey(downloadRequest);
            if (containsTask(key)) {
                DownloadWorker downloadWorker = this.tasks.get(key);
                if (downloadWorker != null) {
                    downloadWorker.cancel();
                    reportCanceled(downloadRequest);
                    this.tasks.remove(key);
                    drainQueue();
                    return;
                }
            }
            this.pausedTasks.remove(downloadRequest);
            if (this.waitingQueue.contains(downloadRequest)) {
                this.waitingQueue.remove(downloadRequest);
                reportCanceled(downloadRequest);
                drainQueue();
                FileCleaner.clean(this.context, downloadRequest);
                return;
            }
            // A request found nowhere is still reported as cancelled and passed to
            // FileCleaner.clean.
            reportCanceled(downloadRequest);
            FileCleaner.clean(this.context, downloadRequest);
        }
    }

    /**
     * A key mapped to null counts as absent, so callers can rely on tasks.get(key) being non-null
     * after true.
     */
    private boolean containsTask(String key) {
        if (this.tasks.containsKey(key)) {
            LogManager.debug(decode(208, 223, 2370), decode(223, 250, 6610));
            if (this.tasks.get(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set by init, cleared by release.
     */
    private boolean isInitialized() {
        return this.context != null && this.config != null && this.handler != null;
    }

    /**
     * Only checks initialization itself; request validation and all queuing happen in enqueue.
     */
    public final void start(DownloadRequest downloadRequest) {
        LogManager.debug(decode(1174, 1189, 1022), decode(1189, 1195, 1907));
        if (!isInitialized()) {
            throw new IllegalStateException(decode(1195, 1219, 5677));
        }
        enqueue(downloadRequest);
    }

    /**
     * Resets the TaskInfo counters along with state 104; like the other reports it needs a
     * TaskInfo listener.
     */
    private void reportCanceled(DownloadRequest downloadRequest) {
        TaskInfo taskInfo = (TaskInfo) downloadRequest.listener;
        taskInfo.setState(104);
        taskInfo.setRetryCount(0);
        taskInfo.setTotalBytes(0L);
        this.executor.dispatch(downloadRequest, taskInfo);
    }

    /**
     * Double-checked locking: the unsynchronized read serves the common case, and the second check
     * inside the lock keeps two racing threads from creating two managers.
     */
    public static DownloadManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    /**
     * Takes effect for later dispatch and ScheduleRunnable calls; release sets it back to null.
     */
    public final void setScheduler(DownloadScheduler downloadScheduler) {
        this.scheduler = downloadScheduler;
    }

    // Decodes an XOR-obfuscated string from ENCODED.
    private static String decode(int start, int end, int key) {
        // end is exclusive, so the result has end - start characters; positions outside ENCODED
        // throw ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
