/*
 * Keeps download records and their chunks in an in-memory DownloadInfoCache and mirrors changes to
 * persistent storage. The constructor picks a DownloadDataStore and loads saved records into the
 * cache's arrays. When loading completes it marks the instance initialized, wakes threads blocked
 * in awaitInitialized, and schedules a delayed flush through a main-looper handler. Changes go to
 * the DownloadStorage from DownloadStorageFactory when the download process can be used and that
 * storage exists, and otherwise to the data store. Reads are answered from the cache alone.
 */
package com.ss.android.socialbase.downloader.impls;

import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.base.DownloadLifecycle;
import com.ss.android.socialbase.downloader.database.CacheServiceConnection;
import com.ss.android.socialbase.downloader.aidl.CompletionCallback;
import com.ss.android.socialbase.downloader.database.SqliteDownloadStore;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDataStore;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadStorage;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.scheduler.WeakHandler;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.util.ArrayList;
import java.util.List;

public final class DownloadCacheImpl implements DownloadInfoStore {
    // XOR-encoded string data, read through decode()
    private static short[] STRING_TABLE = {7054, 7041, 7056, 7095, 7067, 7041, 7055, 7050, 7069, 7067, 7095, 7052, 7047, 7071,
            7046, 7044, 7047, 7049, 7052, 7053, 7066, 7095, 7052, 7050, 5012, 5045, 5046, 5041, 5029, 5052, 5028, 5012,
            5055, 5031, 5054, 5052, 5055, 5041, 5044, 5011, 5041, 5043, 5048, 5045, 5017, 5010, 5007, 5001, 5006, 5017,
            5048, 5011, 5003, 5010, 5008, 5011, 5021, 5016, 5055, 5021, 5023, 5012, 5017, 5039, 4997, 5010, 5023, 5039,
            5001, 5023, 5023, 5017, 5007, 5007, 5062, 5084, 5003, 5021, 5013, 5000, 5013, 5010, 5019, 5084, 5007, 5000,
            5021, 5006, 5000, 5085, 5085, 5085, 5085, 3857, 3888, 3891, 3892, 3872, 3897, 3873, 3857, 3898, 3874, 3899,
            3897, 3898, 3892, 3889, 3862, 3892, 3894, 3901, 3888, 4276, 4287, 4258, 4260, 4259, 4276, 4245, 4286, 4262,
            4287, 4285, 4286, 4272, 4277, 4242, 4272, 4274, 4281, 4276, 4226, 4264, 4287, 4274, 4226, 4260, 4274, 4274,
            4276, 4258, 4258, 4331, 4337, 4262, 4272, 4280, 4261, 4280, 4287, 4278, 4337, 4276, 4287, 4277, 4336, 4336,
            4336, 4336, 9327, 9338, 9320, 9328, 9284, 9321, 9342, 9320, 9326, 9334, 9342, 9284, 9343, 9342, 9335, 9338,
            9314, 4783, 4750, 4749, 4746, 4766, 4743, 4767, 4783, 4740, 4764, 4741, 4743, 4740, 4746, 4751, 4776, 4746,
            4744, 4739, 4750, 4469, 4450, 4468, 4466, 4458, 4450, 4434, 4457, 4420, 4456, 4458, 4471, 4459, 4450, 4467,
            4450, 4435, 4454, 4468, 4460, 4413, 4391, 4463, 4454, 4468, 4391, 4469, 4450, 4468, 4466, 4458, 4450, 4451,
            4395, 4391, 4469, 4450, 4467, 4466, 4469, 4457, 4390, 4390, 4390};
    /**
     * Once flushPending has set this, later flush messages only log and return.
     */
    private volatile boolean flushing;
    /**
     * Acts only on message 1. It hands flushPending to DownloadCenter's main executor instead of
     * running it inside the handler callback. Any exception is printed there rather than
     * propagated.
     */
    private WeakHandler.MessageCallback messageCallback = new WeakHandler.MessageCallback() {
        @Override
        public final void onMessage(Message msg) {
            if (msg.what == 1) {
                DownloadCenter.getMainExecutor().execute(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            DownloadCacheImpl.this.flushPending();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
    /**
     * Read without locking by isInitialized and by the fast path of awaitInitialized. It is set
     * under this object's monitor when loading completes.
     */
    private volatile boolean initialized;
    private WeakHandler handler = null;

    /**
     * Created by the field initializer, so its info and chunk arrays already exist when the
     * constructor passes them to loadAndSync to be filled in place.
     */
    private final DownloadInfoCache cache = new DownloadInfoCache();
    private DownloadDataStore dataStore;

    public DownloadCacheImpl() {
        // With this setting on, only the download process opens SQLite directly. Other processes
        // go through CacheServiceConnection, whose reconnect listener switches to a local
        // SqliteDownloadStore. With the setting off, every process uses SQLite directly.
        if (DownloadSettings.getInstance().getBoolean(decode(0, 24, 7144))) {
            if (DownloadUtils.isDownloadProcess()) {
                this.dataStore = new SqliteDownloadStore();
            } else {
                this.dataStore = new CacheServiceConnection();
                ((CacheServiceConnection) this.dataStore).setListener(new CacheServiceConnection.ReconnectListener() {
                    // XOR-encoded string data, read through decode()
                    private final short[] stringTable = {1315, 1282, 1281, 1286, 1298, 1291, 1299, 1315, 1288, 1296,
                            1289, 1291, 1288, 1286, 1283, 1316, 1286, 1284, 1295, 1282, 4944, 4935, 4928, 4939, 4940,
                            4934, 4866, 4935, 4944, 4944, 4941, 4944, 4878, 4951, 4945, 4935, 4866, 4928, 4931, 4929,
                            4937, 4951, 4946, 4866, 4945, 4947, 4942, 4966, 4941, 4949, 4940, 4942, 4941, 4931, 4934,
                            4961, 4931, 4929, 4938, 4935};

                    @Override
                    public final void onReconnect() {
                        // Replaces the store for all later calls. Records already loaded into the
                        // cache are left as they are.
                        DownloadCacheImpl.this.dataStore = new SqliteDownloadStore();
                        Log.e(decode(0, 20, 1383), decode(20, 60, 4898));
                    }

                    // Works the same way as the outer decode, but over this listener's own table.
                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (stringTable[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }
        } else {
            this.dataStore = new SqliteDownloadStore();
        }
        // Cleared before loading starts, so awaitInitialized blocks until the completion callback
        // below sets it.
        this.initialized = false;
        // The WeakHandler runs on the main looper and delivers the delayed flush message to
        // messageCallback.
        this.handler = new WeakHandler(Looper.getMainLooper(), this.messageCallback);
        // The lifecycle stays INITIALIZING until the completion callback moves it to READY.
        DownloadCenter.setLifecycle(DownloadLifecycle.INITIALIZING);
        // This callback is the only place where initialized becomes true.
        this.dataStore.loadAndSync(this.cache.getInfoArray(), this.cache.getChunkListArray(), new CompletionCallback() {
            @Override
            public final void onComplete() {
                // notifyAll must hold the monitor that awaitInitialized waits on. Calling it
                // without the lock would throw IllegalMonitorStateException.
                synchronized (DownloadCacheImpl.this) {
                    DownloadCacheImpl.this.initialized = true;
                    DownloadCacheImpl.this.notifyAll();
                }
                // The flush is scheduled only after loading, so flushPending scans a filled cache.
                DownloadCacheImpl.this.scheduleFlush();
                DownloadCenter.setLifecycle(DownloadLifecycle.READY);
            }
        });
    }

    /**
     * Does nothing before initialization, and in that case leaves flushing unset so a later call
     * can still run. After initialization the first call sets flushing and acts only inside the
     * download process. There, with a listener whose package list is non-empty, it collects cached
     * records whose package name is in that list. It clears their auto-resumable flag and passes
     * them to the listener's handleTasks with 1.
     */
    public final void flushPending() {
        if (this.initialized) {
            if (this.flushing) {
                Logger.debug(decode(177, 197, 4843), decode(197, 241, 4359));
                return;
            }
            this.flushing = true;
            if (DownloadUtils.isDownloadProcess()) {
                DownloadListener listener = DownloadCenter.getDownloadListener();
                if (listener != null) {
                    List<String> downloadProcessNames = listener.getPackages();
                    if (downloadProcessNames != null && !downloadProcessNames.isEmpty()) {
                        // The array is the same live one the cache was loaded into, not a copy
                        // made here.
                        SparseArray downloadInfoArray = this.cache.getInfoArray();
                        if (downloadInfoArray != null) {
                            List downloadInfoList = new ArrayList();
                            // Holds the array's monitor during the scan so that writers locking
                            // the same array cannot change it mid-iteration.
                            synchronized (downloadInfoArray) {
                                for (int i = 0; i < downloadInfoArray.size(); i++) {
                                    int size = downloadInfoArray.keyAt(i);
                                    // Entries whose key is 0 are skipped.
                                    if (size != 0) {
                                        DownloadInfo downloadInfo = (DownloadInfo) downloadInfoArray.get(size);
                                        if (!(downloadInfo == null || downloadInfo.getPackageName() == null || !downloadProcessNames.contains(downloadInfo.getPackageName()))) {
                                            // A record is kept unless its status is -2 with
                                            // auto-resume disabled. For example, a record with
                                            // status -2 and auto-resume enabled is still handed
                                            // over.
                                            if (downloadInfo.getStatus() != -2 || downloadInfo.isAutoResumeEnabled()) {
                                                downloadInfo.setAutoResumable(false);
                                                downloadInfoList.add(downloadInfo);
                                            }
                                        }
                                    }
                                }
                            }
                            // handleTasks is called only when at least one record was selected.
                            if (!downloadInfoList.isEmpty()) {
                                listener.handleTasks(downloadInfoList, 1);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        return;
    }

    /**
     * Picks the delay: 4000 ms when the setting is on; otherwise 1000 ms on API 23 and later and
     * 5000 ms below that. For example, with the setting off on API 21 the flush fires after 5000
     * ms.
     */
    public final void scheduleFlush() {
        long delayMills;
        if (DownloadSettings.getInstance().getBoolean(decode(160, 177, 9243))) {
            delayMills = 4000;
        } else if (Build.VERSION.SDK_INT >= 23) {
            delayMills = 1000;
        } else {
            delayMills = 5000;
        }
        // messageCallback acts on message 1.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1), delayMills);
    }

    @Override
    public final void clearData() {
        try {
            this.cache.clearData();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (DownloadUtils.canUseDownloadProcess()) {
            DownloadStorage storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.clearAll();
                return;
            }
        }
        this.dataStore.pauseAll();
    }

    @Override
    public final DownloadInfo markFailed(int id, long currentBytes) {
        DownloadInfo info = this.cache.markFailed(id, currentBytes);
        // Passing null makes syncChunks write the updated record and re-persist the chunk list
        // held in the cache. markCompleted and markPaused follow the same pattern.
        syncChunks(id, null);
        return info;
    }

    @Override
    public final DownloadInfo markCompleted(int id, long currentBytes) {
        DownloadInfo info = this.cache.markCompleted(id, currentBytes);
        syncChunks(id, null);
        return info;
    }

    @Override
    public final void updateChunkOffset(int id, int chunkIndex, long currentOffset) {
        // Updates the cache first. The offset then goes to the storage when it is reachable, and
        // otherwise to updateSegmentSize on the data store.
        this.cache.updateChunkOffset(id, chunkIndex, currentOffset);
        if (DownloadUtils.canUseDownloadProcess()) {
            DownloadStorage storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.updateChunkOffset(id, chunkIndex, currentOffset);
                return;
            }
        }
        this.dataStore.updateSegmentSize(id, chunkIndex, currentOffset);
    }

    @Override
    public final DownloadInfo markPaused(int id, long currentBytes) {
        DownloadInfo info = this.cache.markPaused(id, currentBytes);
        syncChunks(id, null);
        return info;
    }

    @Override
    public final void putChunks(int id, List<DownloadChunk> chunkList) {
        // A null or empty list changes nothing. The chunks reach only the data store, and only
        // when shouldSyncChunks allows it; the storage is not written here.
        if (chunkList != null && chunkList.size() != 0) {
            this.cache.putChunks(id, chunkList);
            if (DownloadUtils.shouldSyncChunks()) {
                this.dataStore.updateChunks(id, chunkList);
            }
        }
    }

    @Override
    public final void syncChunks(int id, List<DownloadChunk> chunkList) {
        try {
            updateDownloadInfo(this.cache.getDownloadInfo(id));
            List<DownloadChunk> chunks = chunkList == null ? this.cache.getDownloadChunks(id) : chunkList;
            if (DownloadUtils.canUseDownloadProcess()) {
                DownloadStorage storage = DownloadStorageFactory.getStorage(true);
                if (storage != null) {
                    storage.replaceDownloadChunks(id, chunks);
                    return;
                }
                this.dataStore.updateChunks(id, chunks);
                return;
            }
            this.dataStore.updateChunks(id, chunks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateChunkRetry(int id, int chunkIndex, int retryCount, long firstDownloadMillis) {
        if (DownloadUtils.canUseDownloadProcess()) {
            DownloadStorage storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.updateSubChunkOffset(id, chunkIndex, retryCount, firstDownloadMillis);
                return;
            }
            this.dataStore.updateSegmentSize(id, chunkIndex, retryCount, firstDownloadMillis);
            return;
        }
        this.dataStore.updateSegmentSize(id, chunkIndex, retryCount, firstDownloadMillis);
    }

    @Override
    public final void updateRetryState(int id, int status, int retryCount, int backoffInSeconds) {
        if (DownloadUtils.canUseDownloadProcess()) {
            DownloadStorage storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.updateChunkStatus(id, status, retryCount, backoffInSeconds);
                return;
            }
        }
        this.dataStore.updateSegmentStatus(id, status, retryCount, backoffInSeconds);
    }

    @Override
    public final void syncChunk(DownloadChunk chunk) {
        if (DownloadUtils.canUseDownloadProcess()) {
            DownloadStorage storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.addDownloadChunk(chunk);
                return;
            }
        }
        this.dataStore.insertChunk(chunk);
    }

    @Override
    public final void addChunk(DownloadChunk chunk) {
        this.cache.addChunk(chunk);
        if (DownloadUtils.canUseDownloadProcess()) {
            DownloadStorage storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.addDownloadChunk(chunk);
                return;
            }
        }
        this.dataStore.insertChunk(chunk);
    }

    @Override
    public final DownloadInfo getDownloadInfo(int id) {
        return this.cache.getDownloadInfo(id);
    }

    @Override
    public final DownloadInfo markRetrying(int id) {
        // Status changes go through syncStore with allImpl true, so they are persisted whether or
        // not the download process can be used.
        DownloadInfo info = this.cache.markRetrying(id);
        syncStore(info, true);
        return info;
    }

    @Override
    public final DownloadInfo markQueued(int id) {
        DownloadInfo info = this.cache.markQueued(id);
        syncStore(info, true);
        return info;
    }

    @Override
    public final DownloadInfo markStarted(int id) {
        DownloadInfo info = this.cache.markStarted(id);
        syncStore(info, true);
        return info;
    }

    @Override
    public final DownloadInfo markPrepared(int id) {
        DownloadInfo info = this.cache.markPrepared(id);
        syncStore(info, true);
        return info;
    }

    @Override
    public final DownloadInfo updateProgress(int id, long extra) {
        // Progress goes through syncStore with allImpl false. When the download process can be
        // used, syncStore writes nothing and the new progress lives only in the cache; otherwise
        // insertInfo writes it to the data store.
        DownloadInfo info = this.cache.updateProgress(id, extra);
        syncStore(info, false);
        return info;
    }

    @Override
    public final DownloadInfo updateDetails(int id, long extra, String status, String method) {
        DownloadInfo info = this.cache.updateDetails(id, extra, status, method);
        syncStore(info, true);
        return info;
    }

    @Override
    public final DownloadInfo updateFailedResumeCount(int id, int failedResumeCount) {
        DownloadInfo info = this.cache.updateFailedResumeCount(id, failedResumeCount);
        syncStore(info, true);
        return info;
    }

    @Override
    public final List<DownloadInfo> getInfosByName(String name) {
        return this.cache.getInfosByName(name);
    }

    @Override
    public final List<DownloadInfo> getFailedInfos(String name) {
        return this.cache.getFailedInfos(name);
    }

    @Override
    public final List<DownloadInfo> getSuccessInfos(String name) {
        return this.cache.getSuccessInfos(name);
    }

    @Override
    public final List<DownloadInfo> getUnfinishedInfos(String name) {
        return this.cache.getUnfinishedInfos(name);
    }

    @Override
    public final List<DownloadChunk> getDownloadChunks(int id) {
        return this.cache.getDownloadChunks(id);
    }

    @Override
    public final void removeChunks(int id) {
        this.cache.removeChunks(id);
        if (DownloadUtils.canUseDownloadProcess()) {
            DownloadStorage storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.clearChunkCache(id);
                return;
            }
        }
        this.dataStore.clearChunks(id);
    }

    @Override
    public final boolean updateDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        boolean ret = this.cache.updateDownloadInfo(info);
        syncStore(info, true);
        return ret;
    }

    @Override
    public final void cacheDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return;
        }
        this.cache.updateDownloadInfo(info);
    }

    /**
     * Ignores a null info. When the download process can be used, allImpl true writes to the
     * storage, or to insertInfo on the data store if the storage is missing, while allImpl false
     * writes nothing. When it cannot be used, the data store receives insertInfo.
     */
    private void syncStore(DownloadInfo downloadInfo, boolean allImpl) {
        if (downloadInfo != null) {
            if (DownloadUtils.canUseDownloadProcess()) {
                if (allImpl) {
                    DownloadStorage storage = DownloadStorageFactory.getStorage(true);
                    if (storage != null) {
                        storage.updateDownloadInfo(downloadInfo);
                        return;
                    } else {
                        this.dataStore.insertInfo(downloadInfo);
                        return;
                    }
                }
            } else {
                this.dataStore.insertInfo(downloadInfo);
            }
        }
    }

    @Override
    public final boolean removeDownloadInfo(int id) {
        try {
            if (DownloadUtils.canUseDownloadProcess()) {
                DownloadStorage storage = DownloadStorageFactory.getStorage(true);
                if (storage != null) {
                    storage.removeDownloadInfo(id);
                } else {
                    this.dataStore.isDownloaded(id);
                }
            } else {
                this.dataStore.isDownloaded(id);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return this.cache.removeDownloadInfo(id);
    }

    @Override
    public final boolean removeRecord(int id) {
        DownloadStorage storage;
        if (DownloadUtils.canUseDownloadProcess()) {
            storage = DownloadStorageFactory.getStorage(true);
            if (storage != null) {
                storage.removeDownloadChunks(id);
                return this.cache.removeRecord(id);
            }
        }
        this.dataStore.isCanceled(id);
        return this.cache.removeRecord(id);
    }

    @Override
    public final boolean isInitialized() {
        // This is a plain read that does not wait for loading.
        return this.initialized;
    }

    @Override
    public final boolean awaitInitialized() {
        if (this.initialized) {
            return true;
        }
        synchronized (this) {
            if (!this.initialized) {
                Logger.warn(decode(24, 44, 5072), decode(44, 93, 5116));
                try {
                    wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.warn(decode(93, 113, 3925), decode(113, 160, 4305));
            }
        }
        return this.initialized;
    }

    public final DownloadInfoCache getCache() {
        return this.cache;
    }

    /**
     * Returns whichever store is current, which onReconnect may have replaced since construction.
     */
    public final DownloadDataStore getDataStore() {
        return this.dataStore;
    }

    /**
     * Start is inclusive and end exclusive. Each output char is the table entry at that position
     * XOR key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_TABLE[start + i] ^ key);
        }
        return new String(chars);
    }
}
