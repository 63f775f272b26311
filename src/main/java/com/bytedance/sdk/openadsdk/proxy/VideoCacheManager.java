/*
 * Manages background downloads that fill a video cache ahead of playback, one map of running tasks
 * per cache kind and a small pool of low-priority worker threads. preload() checks storage,
 * existing file size, proxy activity and the current concurrency mode, then builds a DownloadTask,
 * records it under its key and runs it on the pool. handleNetworkChange() records which key the
 * proxy is now serving; depending on ProxyManager.maxConcurrent it cancels tasks, parks their
 * requests in a pending set, or replays that set once the key becomes null. Finished tasks remove
 * themselves through a shared listener. setEntryDb() and setCacheConfig() must be called before
 * preload() can do any work.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntryDb;
import com.bytedance.sdk.openadsdk.proxy.common.CacheType;
import com.bytedance.sdk.openadsdk.proxy.cache.LruCacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheStorage;
import com.bytedance.sdk.openadsdk.proxy.util.IoUtils;
import com.bytedance.sdk.openadsdk.proxy.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton reached through getInstance(); the constructor is private and wires the
 * task queue to the executor before any task can be submitted.
 */
public class VideoCacheManager {

    // Encoded log and message texts, read through decode().
    private static short[] sEncoded = {369, 356, 354, 378, 373, 375, 362, 381, 380, 378, 373, 343, 320, 329, 330, 324, 321,
            320, 343, 1092, 1128, 1137, 1113, 1147, 1132, 1125, 1126, 1128, 1133, 1114, 1120, 1139, 1132, 1075, 1065,
            48, 37, 35, 59, 52, 54, 43, 60, 61, 59, 52, 22, 1, 8, 11, 5, 0, 1, 22, 6875, 6861, 6876, 6891, 6877, 6874,
            6874, 6861, 6854, 6876, 6904, 6852, 6857, 6865, 6883, 6861, 6865, 6788, 6792, 9042, 9031, 9025, 9049, 9046,
            9044, 9033, 9054, 9055, 9049, 9046, 9076, 9059, 9066, 9065, 9063, 9058, 9059, 9076, 244, 226, 243, 196, 242,
            245, 245, 226, 233, 243, 215, 235, 230, 254, 204, 226, 254, 171, 167, 245, 226, 244, 242, 234, 226, 167,
            247, 245, 226, 235, 232, 230, 227, 189, 167, 7835, 7822, 7816, 7824, 7839, 7837, 7808, 7831, 7830, 7824,
            7839, 7869, 7850, 7843, 7840, 7854, 7851, 7850, 7869, 3978, 3996, 3981, 4026, 3980, 3979, 3979, 3996, 3991,
            3981, 4009, 3989, 3992, 3968, 4018, 3996, 3968, 4053, 4057, 3994, 3992, 3991, 3994, 3996, 3989, 4057, 3977,
            3979, 3996, 3989, 3990, 3992, 3997, 4035, 4057, 8491, 8510, 8504, 8480, 8495, 8493, 8496, 8487, 8486, 8480,
            8495, 8461, 8474, 8467, 8464, 8478, 8475, 8474, 8461, 915, 913, 902, 911, 908, 898, 903, 963, 912, 919, 898,
            913, 919, 963, -798, -798, -798, -798, 7581, 7560, 7566, 7574, 7577, 7579, 7558, 7569, 7568, 7574, 7577,
            7611, 7596, 7589, 7590, 7592, 7597, 7596, 7611, 6118, 6119, 6056, 6118, 6125, 6125, 6124, 6056, 6136, 6138,
            6125, 6116, 6119, 6121, 6124, 6052, 6056, 6126, 6113, 6116, 6125, 6056, 6139, 6113, 6130, 6125, 6066, 6056,
            7914, 7910, 7848, 7843, 7843, 7842, 7910, 7862, 7860, 7843, 7850, 7849, 7847, 7842, 7910, 7861, 7855, 7868,
            7843, 7932, 7910, 619, 638, 632, 608, 623, 621, 624, 615, 614, 608, 623, 589, 602, 595, 592, 606, 603, 602,
            589, 8103, 8110, 8124, 8175, 8125, 8122, 8097, 8097, 8102, 8097, 8104, 8175, 8127, 8125, 8096, 8119, 8118,
            8175, 8123, 8110, 8124, 8100, 8163, 8175, 8124, 8100, 8102, 8127, 8175, 8127, 8125, 8106, 8099, 8096, 8110,
            8107, 8175, 8105, 8096, 8125, 8175, 8100, 8106, 8118, 8181, 8175, 8658, 8647, 8641, 8665, 8662, 8660, 8649,
            8670, 8671, 8665, 8662, 8692, 8675, 8682, 8681, 8679, 8674, 8675, 8692, 4445, 4447, 4432, 4445, 4443, 4434,
            4382, 4430, 4428, 4443, 4434, 4433, 4447, 4442, 4356, 4382, 3639, 3643, 3706, 3711, 3711, 3643, 3695, 3700,
            3643, 3691, 3710, 3701, 3711, 3698, 3701, 3708, 3643, 3690, 3694, 3710, 3694, 3710, 2180, 2193, 2199, 2191,
            2176, 2178, 2207, 2184, 2185, 2191, 2176, 2210, 2229, 2236, 2239, 2225, 2228, 2229, 2210, 1375, 1373, 1362,
            1375, 1369, 1360, 1308, 1356, 1358, 1369, 1360, 1363, 1373, 1368, 1286, 1308, 5739, 5758, 5752, 5728, 5743,
            5741, 5744, 5735, 5734, 5728, 5743, 5709, 5722, 5715, 5712, 5726, 5723, 5722, 5709, 9118, 9116, 9107, 9118,
            9112, 9105, 9181, 9101, 9103, 9112, 9105, 9106, 9116, 9113, 9159, 9181, 2560, 2572, 2629, 2648, 2572, 2629,
            2655, 2572, 2652, 2624, 2637, 2645, 2629, 2626, 2635, 5804, 5817, 5823, 5799, 5800, 5802, 5815, 5792, 5793,
            5799, 5800, 5770, 5789, 5780, 5783, 5785, 5788, 5789, 5770, 533, 535, 533, 542, 531, 598, 537, 516, 598,
            512, 543, 530, 531, 537, 550, 516, 537, 526, 527, 562, 564, 598, 536, 515, 538, 538, 598, 543, 536, 598,
            550, 516, 531, 538, 537, 535, 530, 531, 516, 599, 599, 599};

    private volatile HostEncoder mMainCache;
    private volatile HostEncoder mSecondaryCache;
    /**
     * Default byte limit per download, 20480 * 8 = 163840, used when preload() receives a maxSize
     * of zero or less.
     */
    private volatile int mMaxSize = 20480 * 8;
    private volatile LruCacheDirectory mFileCache;
    /**
     * Storage used when isPreload is true; mFileCache is used otherwise.
     */
    private volatile CacheDirectory mSecondaryStorage;
    /**
     * Key 0 holds non-preload tasks and key 1 holds preload tasks, each map keyed by the cache
     * key. All reads and writes lock on this SparseArray, which is also the outer lock whenever
     * mPendingRequests is taken too.
     */
    private final SparseArray<Map<String, DownloadTask>> mCacheMaps = new SparseArray<>(2);

    /**
     * Requests held back while a key is active in mode 3; equality ignores headers and fallback
     * urls, so a repeat of the same url, flags and size is stored once.
     */
    private final HashSet<CacheRequest> mPendingRequests = new HashSet<>();

    /**
     * Key the proxy is currently serving, set by handleNetworkChange(); null means no request is
     * active and pending preloads may run.
     */
    private volatile String mCurrentKey;
    private volatile boolean mCurrentIsPreload;
    /**
     * Shared by every task built in preload(), so a finished task drops its own map entry and a
     * later preload() of the same key is no longer refused as a duplicate.
     */
    private final DownloadTask.Listener mTaskListener = new DownloadTask.Listener() {
        private final short[] mEncoded = {7625, 7644, 7642, 7618, 7629, 7631, 7634, 7621, 7620, 7618, 7629, 7663, 7672,
                7665, 7666, 7676, 7673, 7672, 7663, 9422, 9417, 9435, 9418, 9437, 9450, 9431, 9418, 9420, 9434, 9435,
                9418, 9347, 9359, 9412, 9418, 9430, 9365, 9359};

        @Override
        public void onFinished(DownloadTask task) {
            final int sourceType = task.getSourceType();
            Map<String, DownloadTask> caches;
            synchronized (mCacheMaps) {
                caches = mCacheMaps.get(sourceType);
                if (caches != null) {
                    // filePath was set to the cache key when the task was built, so this removes
                    // exactly the entry put by preload().
                    caches.remove(task.filePath);
                }
            }
            if (ProxyManager.debugEnabled) Log.d(decode(0, 19, 7581), decode(19, 38, 9391) + task.filePath);
        }

        // Turns a slice of mEncoded into a String by XOR-ing each value with the given key; the
        // end index is exclusive.
        private String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int idx = 0; idx < end - start; idx++) {
                chars[idx] = (char) (mEncoded[start + idx] ^ key);
            }
            return new String(chars);
        }
    };

    private volatile CacheEntryDb mEntryDb;

    /**
     * Work queue for the pool that hands out the newest task first and declines tasks while the
     * pool can still add a worker.
     */
    private static final class TaskQueue<T> extends LinkedBlockingDeque<T> {
        private static short[] sEncoded = {3795, 3790, 3795, 3797, 3779, 3778, 3801, 3780, 3734, 3799, 3780, 3793, 3779,
                3803, 3795, 3800, 3778, 3734, 3797, 3799, 3800, 3729, 3778, 3734, 3796, 3795, 3734, 3800, 3779, 3802,
                3802, 3735, 8476, 8490, 8496, 8549, 8486, 8484, 8491, 8549, 8490, 8491, 8489, 8508, 8549, 8486, 8484,
                8489, 8489, 8549, 8502, 8480, 8497, 8448, 8509, 8480, 8486, 8496, 8497, 8490, 8503, 8557, 8556, 8549,
                8490, 8491, 8486, 8480, 8548, 5472, 5493, 5491, 5483, 5476, 5478, 5499, 5484, 5485, 5483, 5472, 5472,
                5572, 5589, 5570, 5574, 5587, 5570, 5511, 5577, 5570, 5584, 5511, 5591, 5589, 5570, 5579, 5576, 5574,
                5571, 5570, 5589, 5511, 5587, 5583, 5589, 5570, 5574, 5571};

        /**
         * Needed by offer() to read pool sizes; set once through setExecutor() right after
         * construction.
         */
        private ThreadPoolExecutor executor;

        /**
         * Can be called only once and only with a non-null executor; a second call or a null
         * argument throws.
         */
        public final void setExecutor(ThreadPoolExecutor exec) {
            synchronized (this) {
                if (executor != null) {
                    throw new IllegalStateException(decode(32, 69, 8517));
                }
                if (exec == null) throw new NullPointerException(decode(0, 32, 3766));
                executor = exec;
            }
        }

        // Refuses while the pool can still grow, so that the executor starts a new thread.
        @Override
        public final boolean offer(T t) {
            synchronized (this) {
                // ThreadPoolExecutor treats a false return from offer() as a signal to start a new
                // worker, so with all threads busy and size below the maximum the task gets its
                // own thread instead of waiting. At size 0 the check 0 >= 0 and 0 < max holds, so
                // the first task always starts a thread.
                int size = executor.getPoolSize();
                int acs = executor.getActiveCount();
                int max = executor.getMaximumPoolSize();
                if (acs >= size && size < max) {
                    if (ProxyManager.debugEnabled) {
                        Log.i(decode(69, 81, 5428), decode(81, 108, 5543));
                    }
                    return false;
                }
            }
            // offerFirst puts the task at the head, so the most recently submitted download is
            // taken next (last in, first out).
            return offerFirst(t);
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int idx = 0; idx < end - start; idx++) {
                chars[idx] = (char) (sEncoded[start + idx] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Created before mExecutor because createExecutor() needs it as the work queue and rejection
     * target.
     */
    private final TaskQueue<Runnable> mTaskQueue = new TaskQueue<>();

    private final ExecutorService mExecutor = createExecutor(mTaskQueue);

    /**
     * The executor is given to the queue here because offer() reads it; both maps are created up
     * front so preload() can use them without a null check.
     */
    private VideoCacheManager() {
        mTaskQueue.setExecutor((ThreadPoolExecutor) mExecutor);
        mCacheMaps.put(0, new HashMap<String, DownloadTask>());
        mCacheMaps.put(1, new HashMap<String, DownloadTask>());
    }

    public void onSpaceChanged(long maxSize, long usableSize, long totalSize) {
        synchronized (this) {
        }
    }

    /**
     * Starts a capped download of url into the chosen cache unless it is already cached, in flight
     * or held back by the concurrency mode. urls are the hosts passed to HostRotator and must be
     * non-empty; the task runs on the pool and is not awaited.
     */
    public void preload(boolean isPreload, boolean isRawKey, int maxSize, String url, Map<String, String> headers, String... urls) {
        if (ProxyManager.debugEnabled) Log.d(decode(181, 200, 8575), decode(200, 218, 995));
        final CacheStorage directory = isPreload ? mSecondaryStorage : mFileCache;
        final CacheEntryDb entryDb = mEntryDb;
        // Both the storage and the entry database must be set; otherwise the call returns without
        // preloading.
        if (directory == null || entryDb == null) {
            if (ProxyManager.debugEnabled) Log.e(decode(493, 512, 5880), decode(512, 554, 630));
            return;
        }
        if (TextUtils.isEmpty(url) || urls == null || urls.length <= 0) return;
        // Example: maxSize 0 with the default limit gives maxSize 163840.
        if (maxSize <= 0) maxSize = mMaxSize;
        // isRawKey uses the url itself as cache key; otherwise UrlUtils derives it, and
        // cancelCache() must derive it the same way to find the task.
        final String key = isRawKey ? url : UrlUtils.toKey(url);
        // Skip when enough of the file is already cached.
        File file = directory.getFile(key);
        // Example: with maxSize 163840, a cached file of 200000 bytes counts as complete and
        // nothing is downloaded, while one of 100000 bytes is fetched again up to the limit.
        if (file != null && file.length() >= maxSize) {
            if (ProxyManager.debugEnabled)
                Log.i(decode(218, 237, 7625), decode(237, 265, 6024)
                        + file.length()
                        + decode(265, 286, 7878) + maxSize);
            return;
        }
        // A live proxy request for the same key means playback is already reading it, so a second
        // download is not started.
        if (ProxyServer.getInstance().isRequestActive(CacheType.fromPreload(isPreload), key)) {
            if (ProxyManager.debugEnabled)
                Log.w(decode(286, 305, 575), decode(305, 351, 8143) + url);
            return;
        }
        final DownloadTask task;
        synchronized (mCacheMaps) {
            Map<String, DownloadTask> map = mCacheMaps.get(isPreload ? 1 : 0);
            // Duplicate check and insertion happen under the same lock, so two concurrent calls
            // for one key create a single task.
            if (map.containsKey(key)) return;
            final CacheRequest request = new CacheRequest(isPreload, isRawKey, maxSize, url, headers, urls);
            // Concurrency rules below apply only while a key is being served; with no current key
            // every mode proceeds to build the task.
            final String currentKey = mCurrentKey;
            if (currentKey != null) {
                // Mode 3 parks the request, mode 2 drops it, mode 1 drops only a request for the
                // same key and cache kind as the one being served; other values build the task
                // anyway.
                final int active = ProxyManager.maxConcurrent;
                if (active == 3) {
                    // Kept for later, resumed once no request is active.
                    synchronized (mPendingRequests) {
                        mPendingRequests.add(request);
                    }
                    if (ProxyManager.debugEnabled)
                        Log.w(decode(351, 370, 8582), decode(370, 386, 4414) + url + decode(386, 408, 3611));
                    return;
                }
                if (active == 2) {
                    if (ProxyManager.debugEnabled)
                        Log.w(decode(408, 427, 2256), decode(427, 443, 1340) + url);
                    return;
                }
                if (active == 1) {
                    if (mCurrentIsPreload == isPreload && currentKey.equals(key)) {
                        if (ProxyManager.debugEnabled)
                            Log.w(decode(443, 462, 5695), decode(462, 478, 9213) + url + decode(478, 493, 2604));
                        return;
                    }
                }
            }
            List<ProxyRequest.Header> hl = IoUtils.toHeaderList(headers);
            List<ProxyRequest.Header> myColl = null;
            // Each non-null header pair is copied into a new list, so the task gets its own Header
            // objects. Null entries are dropped.
            if (hl != null) {
                myColl = new ArrayList<>(hl.size());
                for (int i = 0, size = hl.size(); i < size; i++) {
                    ProxyRequest.Header p = hl.get(i);
                    if (p != null) {
                        myColl.add(new ProxyRequest.Header(p.name, p.value));
                    }
                }
            }
            // The tag keeps the original request so handleNetworkChange() can park it again if the
            // task is cancelled in mode 3.
            task = new DownloadTask.Builder()
                    .setScheduler(directory)
                    .setStorage(entryDb)
                    .setUrl(url)
                    .setFilePath(key)
                    .setSource(new HostRotator(IoUtils.toList(urls)))
                    .setHeaders(myColl)
                    .setMaxSize(maxSize)
                    .setListener(mTaskListener)
                    .setTag(request)
                    .build();
            // Recorded before execution starts, so a concurrent cancel can already find the task.
            map.put(key, task);
        }

        // Executed outside the lock; the queue and rejection handler make sure the task is either
        // run or kept queued.
        mExecutor.execute(task);
    }

    /**
     * Values of zero or less keep the current limit; the log still reports the requested value.
     */
    public void setDefaultMaxSize(int maxSize) {
        if (maxSize > 0) {
            mMaxSize = maxSize;
        }
        if (ProxyManager.debugEnabled) Log.i(decode(0, 19, 293), decode(19, 35, 1033) + maxSize);
    }

    /**
     * Called when the proxy starts or stops serving a key; a null key releases the pending
     * requests, a non-null key cancels running tasks according to ProxyManager.maxConcurrent.
     */
    void handleNetworkChange(boolean isPreload, String key) {
        mCurrentKey = key;
        mCurrentIsPreload = isPreload;
        if (ProxyManager.debugEnabled) Log.i(decode(35, 54, 100), decode(54, 73, 6824) + key);

        if (key == null) {
            // No active request: resume the pending ones.
            HashSet<CacheRequest> pendings = null;
            synchronized (mPendingRequests) {
                if (!mPendingRequests.isEmpty()) {
                    // The set is copied and cleared under its own lock and replayed after the lock
                    // is released, because preload() takes mCacheMaps and then mPendingRequests
                    // and holding this lock first could deadlock.
                    pendings = new HashSet<>(mPendingRequests);
                    mPendingRequests.clear();
                }
            }
            if (pendings != null) {
                // Each request goes back through every preload() check, so it can be skipped again
                // if the file is now long enough or another key has become current meanwhile.
                for (CacheRequest request : pendings) {
                    preload(request.isPreload, request.isRawKey, request.maxSize, request.url, request.headers, request.urls);
                    if (ProxyManager.debugEnabled)
                        Log.i(decode(73, 92, 8966), decode(92, 127, 135) + request.url);
                }
            }
            return;
        }
        // Modes 2 and 3 clear both maps and cancel every running task; mode 1 cancels only the
        // task matching the new key and cache kind.
        final int active = ProxyManager.maxConcurrent;
        if (active == 3 || active == 2) {
            // Cancel every running task.
            HashSet<DownloadTask> tasks = null;
            synchronized (mCacheMaps) {
                final int size = mCacheMaps.size();
                for (int i = 0; i < size; i++) {
                    Map<String, DownloadTask> map = mCacheMaps.get(mCacheMaps.keyAt(i));
                    if (map == null) continue;
                    final Collection<DownloadTask> coll = map.values();
                    if (coll != null && !coll.isEmpty()) {
                        if (tasks == null) {
                            tasks = new HashSet<>();
                        }
                        tasks.addAll(coll);
                    }
                    map.clear();
                }
            }
            // Cancellation happens outside the map lock, so a cancel that calls back into the
            // listener cannot block on mCacheMaps.
            if (tasks != null && !tasks.isEmpty()) {
                for (DownloadTask task : tasks) {
                    task.cancel();
                    if (ProxyManager.debugEnabled) Log.i(decode(127, 146, 7887), decode(146, 181, 4089) + task.url);
                }
                // Only mode 3 keeps the cancelled requests, so they restart when the key goes back
                // to null; in mode 2 they are lost.
                if (active == 3) {
                    synchronized (mPendingRequests) {
                        for (DownloadTask task : tasks) {
                            final CacheRequest request = (CacheRequest) task.tag;
                            if (request != null) {
                                mPendingRequests.add(request);
                            }
                        }
                    }
                }
            }
        } else if (active == 1) {
            DownloadTask task;
            synchronized (mCacheMaps) {
                // The task is removed before it is cancelled, so the key is free for a new
                // preload() right away.
                Map<String, DownloadTask> map = mCacheMaps.get(CacheType.fromPreload(isPreload));
                task = map != null ? map.remove(key) : null;
            }
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Finds the task by the same key rule as preload() and cancels it through IoUtils.execute; an
     * empty url returns at once.
     */
    public void cancelCache(final boolean isPreload, final boolean isRawKey, final String url) {
        if (TextUtils.isEmpty(url)) return;

        IoUtils.execute(new Runnable() {
            @Override
            public void run() {
                DownloadTask task;
                synchronized (mCacheMaps) {
                    Map<String, DownloadTask> map = mCacheMaps.get(CacheType.fromPreload(isPreload));
                    task = map != null ? map.remove(isRawKey ? url : UrlUtils.toKey(url)) : null;
                }
                if (task != null) {
                    task.cancel();
                }
            }
        });
    }

    /**
     * Clears both maps and the work queue under the map lock, then cancels every collected task,
     * including ones still queued that will now never be taken from the queue.
     */
    public void cancelAll() {
        IoUtils.execute(new Runnable() {
            private final short[] mEncoded = {-26205, -26186, -26192, -26200, -26201, -26203, -26184, -26193, -26194,
                    -26200, -26201, -26235, -26222, -26213, -26216, -26218, -26221, -26222, -26235, -25524, -25490,
                    -25479, -25488, -25485, -25475, -25480, -25528, -25475, -25489, -25481, -25562, -25540, -17221,
                    -17225, -17164, -17162, -17159, -17164, -17166, -17157, -17166, -17165, -17226, -17226, -17226};

            @Override
            public void run() {
                ArrayList<DownloadTask> task = new ArrayList<>();
                synchronized (mCacheMaps) {
                    int size = mCacheMaps.size();
                    for (int i = 0; i < size; i++) {
                        final Map<String, DownloadTask> map = mCacheMaps.get(mCacheMaps.keyAt(i));
                        if (map == null) continue;
                        task.addAll(map.values());
                        map.clear();
                    }
                    // Task 队列直接清除所有
                    mTaskQueue.clear();
                }
                for (DownloadTask dt : task) {
                    dt.cancel();
                    if (ProxyManager.debugEnabled) Log.w(decode(0, 19, -26121), decode(19, 32, -25572) + dt + decode(32, 45, -17257));
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int idx = 0; idx < end - start; idx++) {
                    chars[idx] = (char) (mEncoded[start + idx] ^ key);
                }
                return new String(chars);
            }
        });
    }

    void setEntryDb(CacheEntryDb entryDb) {
        mEntryDb = entryDb;
    }

    void setCacheConfig(LruCacheDirectory cache) {
        mFileCache = cache;
    }

    /**
     * Builds a pool with no core threads, so every worker ends after 60 seconds idle and a fresh
     * manager holds no threads.
     */
    private static ExecutorService createExecutor(final TaskQueue<Runnable> queue) {
        final int cpuCount = IoUtils.cpuCount();
        // Clamps the thread count to 1..4: for example 8 CPUs give 4, 2 CPUs give 2, and a
        // reported 0 gives 1.
        final int maxSize = cpuCount <= 0 ? 1 : cpuCount > 4  ? 4 : cpuCount;
        return new ThreadPoolExecutor(0, maxSize, 60L, TimeUnit.SECONDS, queue, new ThreadFactory() {
            private final short[] mEncoded = {-3368, -3385, -3382, -3381, -3391, -3453, -3362, -3364, -3381, -3390,
                    -3391, -3377, -3382, -3453, -4445, -4426, -4432, -4440, -4441, -4443, -4424, -4433, -4434, -4440,
                    -4441, -4475, -4462, -4453, -4456, -4458, -4461, -4462, -4475, -3230, -3223, -3205, -3284, -3204,
                    -3202, -3223, -3232, -3229, -3219, -3224, -3284, -3208, -3228, -3223, -3219, -3224, -3274, -3284};

            @Override
            public final Thread newThread(Runnable r) {
                // Each worker lowers its own priority to background when it starts; a failure
                // there is printed and the task still runs.
                Thread thread = new Thread(r) {
                    @Override
                    public void run() {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        }
                        super.run();
                    }
                };
                thread.setName(decode(0, 14, -3410) + thread.getId());
                // Daemon threads do not keep the JVM alive on their own.
                thread.setDaemon(true);
                if (ProxyManager.debugEnabled) Log.i(decode(14, 33, -4361), decode(33, 52, -3316) + thread.getName());
                return thread;
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int idx = 0; idx < end - start; idx++) {
                    chars[idx] = (char) (mEncoded[start + idx] ^ key);
                }
                return new String(chars);
            }
        }, new RejectedExecutionHandler() {
            private final short[] mEncoded = {20577, 20596, 20594, 20586, 20581, 20583, 20602, 20589, 20588, 20586,
                    20577, 20577, 20873, 20892, 20878, 20886, 20957, 20879, 20888, 20887, 20888, 20894, 20873, 20888,
                    20889, 20957, 20884, 20883, 20957, 20877, 20879, 20888, 20881, 20882, 20892, 20889, 20888, 20879,
                    20945, 20957, 20877, 20872, 20873, 20957, 20891, 20884, 20879, 20878, 20873, 20956, 20956, 20956};

            // Rejected tasks go back to the head of the queue.
            @Override
            public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    // offerFirst bypasses the overridden offer(), so a task refused when no worker
                    // could be added still lands at the head of the queue and is not lost.
                    queue.offerFirst(r);
                    if (ProxyManager.debugEnabled)
                        Log.i(decode(0, 12, 20533), decode(12, 52, 20989));
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int idx = 0; idx < end - start; idx++) {
                    chars[idx] = (char) (mEncoded[start + idx] ^ key);
                }
                return new String(chars);
            }
        });
    }

    HostEncoder getSecondaryCache() {
        return mSecondaryCache;
    }

    HostEncoder getMainCache() {
        return mMainCache;
    }

    /**
     * Same as the main preload() with no extra request headers.
     */
    public void preload(boolean isPreload, boolean isRawKey, int maxSize, String url, String... urls) {
        preload(isPreload, isRawKey, maxSize, url, null, urls);
    }

    /**
     * Cancels a non-preload download whose key is derived from url.
     */
    public void cancel(String url) {
        cancelCache(false, false, url);
    }

    /**
     * Decodes a slice of sEncoded by XOR-ing each value with key; start is inclusive and end
     * exclusive.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int idx = 0; idx < end - start; idx++) {
            chars[idx] = (char) (sEncoded[start + idx] ^ key);
        }
        return new String(chars);
    }

    /**
     * Snapshot of the preload() arguments, kept as a task tag or in the pending set so the call
     * can be replayed later.
     */
    private static final class CacheRequest {

        final String url;
        final boolean isPreload, isRawKey;
        final int maxSize;
        final Map<String, String> headers;
        final String[] urls;

        /**
         * Combines the flags, maxSize and url in the order equals() compares them. Example:
         * isPreload true, isRawKey false, maxSize 100 gives 1, then 31, then 1061, then 31 * 1061
         * plus the url hash.
         */
        @Override
        public final int hashCode() {
            int h = 0;
            h = 31 * h + (isPreload ? 1 : 0);
            h = 31 * h + (isRawKey ? 1 : 0);
            h = 31 * h + maxSize;
            h = 31 * h + url.hashCode();
            return h;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || (getClass() != obj.getClass())) {
                return false;
            }
            CacheRequest req = (CacheRequest) obj;
            if (isPreload != req.isPreload) {
                return false;
            }
            if (isRawKey != req.isRawKey) {
                return false;
            }
            if (maxSize != req.maxSize) {
                return false;
            }
            if (!url.equals(req.url)) {
                return false;
            }
            return true;
        }

        /**
         * Stores headers and urls by reference; only preload() builds this, after it has rejected
         * an empty url, so hashCode() and equals() always see a non-null url.
         */
        CacheRequest(boolean isPreload, boolean isRawKey, int maxSize,
              String url, Map<String, String> headers, String[] urls) {
            this.isPreload = isPreload;
            this.isRawKey = isRawKey;
            this.maxSize = maxSize;
            this.url = url;
            this.headers = headers;
            this.urls = urls;
        }

    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second check inside the lock stops two threads from each creating one.
     */
    public static VideoCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoCacheManager();
                }
            }
        }
        return sInstance;
    }

    private volatile static VideoCacheManager sInstance;

}
