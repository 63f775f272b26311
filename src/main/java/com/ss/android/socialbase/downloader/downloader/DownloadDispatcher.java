/*
 * Routes download work between the two DownloadStorage backends from
 * DownloadStorageFactory.getStorage(true) and getStorage(false), choosing per download id which
 * one owns a task. The singleton keeps a per-id flag in statusMap; getDownloadStatus reads it (or
 * asks the true storage while its service is alive), and getHandler and selectHandler turn that
 * status into a storage choice. dispatch calls selectHandler, which may pause a task and copy its
 * info and chunks across before syncMode records the new owner; the task then starts on the chosen
 * storage. The static query and bulk methods call both storages and combine their results.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloadStorageFactory;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.report.DownloadReporter;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.exception.DownloadException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadDispatcher {

    private volatile List<Object> listeners;
    private static volatile DownloadDispatcher instance;
    private Handler mainHandler;
    /**
     * Per download id, true means the task belongs to getStorage(true) and false to
     * getStorage(false); an absent id reads as -1 in getStatusFromMap. Writes and reads go through
     * setStatus and getStatusFromMap, both synchronized on this.
     */
    private volatile SparseArray<Boolean> statusMap = new SparseArray<>();
    public DownloadDispatcher() {
        // Posting to the main looper lets dispatch delay a start without blocking the calling
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<Object>();
    }

    public final void flushListeners() {
        synchronized (this.listeners) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                Object element1 = iter.next();
            }
        }
    }

    /**
     * Returns the storage that should run this builder's task, or null when the builder or its
     * DownloadInfo is missing. If the task is already recorded under the other storage, its state
     * is moved first so the new owner resumes from it.
     */
    private DownloadStorage selectHandler(DownloadConfigBuilder refBuilder) {
        if (refBuilder == null) {
            return null;
        }

        DownloadInfo info = refBuilder.getDownloadInfo();
        if (info == null) {
            return null;
        }

        boolean needsVerify = info.isNeedIndependentProcess();
        // Evaluates to 1 in the download process or any non-main process; in the main process it
        // is 1 only when the info needs an independent process, else 0. For example, in the main
        // process with isNeedIndependentProcess() false, expectDownloading is 0 and the false
        // storage is picked.
        int expectDownloading = (DownloadUtils.isDownloadProcess() || !DownloadUtils.isMainProcess()) ? (needsVerify ? 1 : 1) : (needsVerify ? 1 : 0);
        int currentDownloading = getDownloadStatus(info.getDownloadId());
        // A negative status means no owner is recorded yet, so nothing needs moving; only a known,
        // different owner triggers migration.
        if (currentDownloading >= 0 && currentDownloading != expectDownloading) {
            // Move the task's state over to the process that will run it now
            try {
                // Current owner is the true storage: from the main process it is paused, and its
                // info (and chunk tree, when there is more than one chunk) is copied into the
                // false storage. Outside the main process nothing is moved.
                if (currentDownloading == 1) {
                    if (DownloadUtils.isMainProcess()) {
                        DownloadStorageFactory.getStorage(true).pause(info.getDownloadId());
                        DownloadInfo remoteInfo = DownloadStorageFactory.getStorage(true).getDownloadInfo(info.getDownloadId());
                        if (remoteInfo != null) {
                            DownloadStorageFactory.getStorage(false).updateDownloadInfo(remoteInfo);
                        }
                        // Single-chunk tasks carry their progress in the info already copied
                        // above, so only multi-chunk tasks fetch and copy chunks.
                        if (remoteInfo != null && remoteInfo.getChunkCount() > 1) {
                            List<DownloadChunk> chunks = DownloadStorageFactory.getStorage(true).getDownloadChunks(info.getDownloadId());
                            if (chunks != null) {
                                List<DownloadChunk> copied = DownloadUtils.buildChunkTree(chunks);
                                DownloadStorageFactory.getStorage(false).replaceDownloadChunks(info.getDownloadId(), copied);
                            }
                        }
                    }
                } else if (!DownloadUtils.isMainProcess()) {
                    // Current owner is the false storage but this is not the main process: the
                    // builder's running work is stopped and the true storage is switched into sync
                    // mode for the id.
                    refBuilder.stopAll();
                    DownloadStorageFactory.getStorage(true).setSyncMode(info.getDownloadId(), true);
                } else {
                    // Main process taking a task from the false storage: pausing it before reading
                    // chunks keeps them from changing while the tree is copied to the true
                    // storage.
                    DownloadStorageFactory.getStorage(false).pause(info.getDownloadId());
                    List<DownloadChunk> chunks = DownloadStorageFactory.getStorage(false).getDownloadChunks(info.getDownloadId());
                    if (chunks != null) {
                        List<DownloadChunk> copied = DownloadUtils.buildChunkTree(chunks);
                        DownloadStorageFactory.getStorage(true).replaceDownloadChunks(info.getDownloadId(), copied);
                    }
                }
            } catch (Throwable e) {
            }
        }
        // Records the new owner even when migration threw, since any Throwable above is ignored
        // and selection goes on.
        syncMode(info.getDownloadId(), expectDownloading == 1);
        return DownloadStorageFactory.getStorage(expectDownloading == 1);
    }

    /**
     * Merges both storages' getDownloadInfos results for the name; see mergeDownloadInfos for the
     * deduplication and ordering.
     */
    public static java.util.List<com.ss.android.socialbase.downloader.model.DownloadInfo> getDownloadInfoList(java.lang.String name) {

        android.util.SparseArray<com.ss.android.socialbase.downloader.model.DownloadInfo> localDiffs = new android.util.SparseArray<com.ss.android.socialbase.downloader.model.DownloadInfo>();

        List list_clone = null;
        DownloadStorage f = DownloadStorageFactory.getStorage(false);
        if (f != null) {
            list_clone = f.getDownloadInfos(name);
        }

        List<DownloadInfo> remoteList = null;
        DownloadStorage f1 = DownloadStorageFactory.getStorage(true);
        if (f1 != null) {
            remoteList = f1.getDownloadInfos(name);
        }

        return mergeDownloadInfos(list_clone, remoteList, localDiffs);
    }

    /**
     * The true storage is chosen only when status is 1 and this is not the download process; in
     * the download process, or for status 0 or -1, the false storage is used.
     */
    public final DownloadStorage getHandler(int id) {
        int n = 1;
        boolean h = getDownloadStatus(id) == 1 && !DownloadUtils.isDownloadProcess();
        if (!h) {
            n = 0;
        }
        return DownloadStorageFactory.getStorage(n != 0);
    }

    public final void startDownload(int id, DownloadTaskListener ref, ListenerType set, boolean append) {
        DownloadStorage f = getHandler(id);
        if (f == null) {
            return;
        }
        // The listener's hashCode is used as its key, so adding the same listener object again
        // gives the same key.
        f.addDownloadListener(id, ref.hashCode(), ref, set, append);
    }

    public final void dispatch(DownloadConfigBuilder refBuilder) {
        DownloadStorage f = selectHandler(refBuilder);
        if (f == null) {
            DownloadReporter.reportInfo(refBuilder.getMonitor(), refBuilder.getDownloadInfo(), new DownloadException(1003, getMessage(64, 105, 2524)), refBuilder.getDownloadInfo() != null ? refBuilder.getDownloadInfo().getEffectiveStatus() : 0);
            return;
        }

        // A destroyed builder is started 500 ms later on the main thread instead of at once;
        // either way f.startDownload receives the same builder.
        if (refBuilder.isDestroyed()) {
            mainHandler.postDelayed(new Runnable(){

                @Override
                public final void run() {
                    f.startDownload(refBuilder);
                }
            }, 500);
            return;
        }

        f.startDownload(refBuilder);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Same merge as getDownloadInfoList, but over each storage's listCachedDownloadInfos.
     */
    public static List<DownloadInfo> getFinishedDownloadInfos(String name) {
        SparseArray<DownloadInfo> localDiffs = new SparseArray<DownloadInfo>();

        List list_clone = null;
        DownloadStorage f = DownloadStorageFactory.getStorage(false);
        if (f != null) {
            list_clone = f.listCachedDownloadInfos(name);
        }

        List list_remote = null;
        DownloadStorage f1 = DownloadStorageFactory.getStorage(true);
        if (f1 != null) {
            list_remote = f1.listCachedDownloadInfos(name);
        }

        return mergeDownloadInfos(list_clone, list_remote, localDiffs);
    }

    /**
     * arg4 true marks the id as owned by the true storage. The flag is stored locally first, then
     * pushed to the true storage when this is not the download process and its service is alive.
     */
    public final void syncMode(int id, boolean arg4) {
        setStatus(id, arg4);
        if (!DownloadUtils.isDownloadProcess() && DownloadStorageFactory.getStorage(true).isServiceAlive()) {
            DownloadStorageFactory.getStorage(true).setSyncMode(id, arg4);
        }

        // Only a process that is neither the main nor the download process starts
        // DownloadHandleService, and only if DownloadCenter reports it not started; the intent's
        // action and extra key come from getMessage and the id is passed as the extra's value.
        // Start failures are printed, not thrown.
        if (!DownloadCenter.isServiceStarted() && !DownloadUtils.isDownloadProcess() && !DownloadUtils.isMainProcess()) {
            try {
                Intent info1 = new Intent(DownloadCenter.getAppContext(), DownloadHandleService.class);
                info1.setAction(getMessage(0, 47, 128));
                info1.putExtra(getMessage(47, 64, 8105), id);
                DownloadCenter.getAppContext().startService(info1);
            }
            catch (Throwable v2) {
                v2.printStackTrace();
            }
        }
    }

    /**
     * Goes to whichever storage getHandler picks for the id; deleteTarget is passed through
     * unchanged.
     */
    public final void clearDownloadData(int id, boolean deleteTarget) {
        DownloadStorage f = getHandler(id);
        if (f != null) {
            f.clearDownloadData(id, deleteTarget);
        }
    }

    /**
     * False when no storage is available, otherwise the chosen storage's isDownloading answer.
     */
    public final boolean isDownloadRunning(int id) {
        DownloadStorage f = getHandler(id);
        if (f == null) {
            return false;
        }
        return f.isDownloading(id);
    }

    public final void setStatus(int id, boolean status) {
        synchronized(this) {
            statusMap.put(id, Boolean.valueOf(status));
        }
    }

    // Decodes an XOR-obfuscated string from encodedStrings
    private static String getMessage(int i,int i2,int i3){
        // Copies the slice from index i up to but not including i2 of encodedStrings, XOR-ing each
        // element with i3; the result length is i2 - i.
        char[] s = new char[i2 - i];
        for(int ig =0;ig< i2-i;ig++){
            s[ig] = (char)(DownloadDispatcher.encodedStrings[i + ig]^i3);
        }
        return new String(s);
    }




















    /**
     * Results from clone are taken first and then from aidl, so for a shared download id the clone
     * entry wins and the aidl one is dropped. Null lists and null items are skipped. Output
     * follows SparseArray key order, i.e. ascending id: clone [id 5], aidl [id 5, id 2] gives
     * [aidl's id 2, clone's id 5].
     */
    private static java.util.List<com.ss.android.socialbase.downloader.model.DownloadInfo> mergeDownloadInfos(java.util.List<com.ss.android.socialbase.downloader.model.DownloadInfo> clone, java.util.List<com.ss.android.socialbase.downloader.model.DownloadInfo> aidl, android.util.SparseArray<com.ss.android.socialbase.downloader.model.DownloadInfo> localdiff) {
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();

        if (clone != null) {
            Iterator<DownloadInfo> iteraror_local = clone.iterator();
            while (iteraror_local.hasNext()) {
                DownloadInfo item = iteraror_local.next();
                if (item == null) {
                    continue;
                }
                if (localdiff.get(item.getDownloadId()) != null)
                    continue;
                localdiff.put(item.getDownloadId(), item);
            }
        }

        if (aidl != null) {
            Iterator<DownloadInfo> iterator_aidl = aidl.iterator();
            while (iterator_aidl.hasNext()) {
                DownloadInfo item = iterator_aidl.next();
                if (item == null) {
                    continue;
                }
                if (localdiff.get(item.getDownloadId()) != null) {
                    continue;
                }
                localdiff.put(item.getDownloadId(), item);
            }
        }
        int i1 = 0;
        while (i1 < localdiff.size()) {
            result.add(localdiff.get(localdiff.keyAt(i1)));
            ++i1;
        }
        return result;
    }

    /**
     * Calls clearAll on each storage that the factory returns non-null.
     */
    public static void cancelAll() {
        DownloadStorage f = DownloadStorageFactory.getStorage(false);
        if (f != null) {
            f.clearAll();
        }
        DownloadStorage f1 = DownloadStorageFactory.getStorage(true);
        if (f1 != null) {
            f1.clearAll();
        }
    }

    /**
     * Unlike the merging queries, this concatenates both lists without removing duplicate ids. It
     * returns null when both are null, and returns the single non-null list itself rather than a
     * copy.
     */
    public static java.util.List<com.ss.android.socialbase.downloader.model.DownloadInfo> getDownloadInfosByName(String url) {

        List list_clone = DownloadStorageFactory.getStorage(false).findDownloadInfos(url);
        List list_remote = DownloadStorageFactory.getStorage(true).findDownloadInfos(url);

        if (list_clone == null && list_remote == null) {
            return null;
        }

        if (list_clone != null && list_remote != null) {
            ArrayList<DownloadInfo> list_clone2 = new ArrayList<DownloadInfo>(list_clone);
            list_clone2.addAll(list_remote);
            return list_clone2;
        }

        if (list_clone != null) {
            return list_clone;
        }

        return list_remote;
    }

    /**
     * Returns 1, 0 or -1. The true storage is asked only from outside the download process while
     * its service is alive; otherwise the local statusMap answers.
     */
    public final int getDownloadStatus(int id) {
        if (DownloadUtils.isDownloadProcess() || !DownloadStorageFactory.getStorage(true).isServiceAlive()) {
            return this.getStatusFromMap(id);
        }
        return DownloadStorageFactory.getStorage(true).getDownloadStatus(id);
    }

    /**
     * Calls pauseAll with the same name list on each non-null storage.
     */
    public static void removeDownloads(List<String> name) {
        DownloadStorage f = DownloadStorageFactory.getStorage(false);
        if (f != null) {
            f.pauseAll(name);
        }
        DownloadStorage f1 = DownloadStorageFactory.getStorage(true);
        if (f1 != null) {
            f1.pauseAll(name);
        }
    }

    private static final short encodedStrings[] = {227, 239, 237, 174, 243, 243, 174, 225, 238, 228, 242, 239, 233, 228, 174, 228, 239,
            247, 238, 236, 239, 225, 228, 229, 242, 174, 225, 227, 244, 233, 239, 238, 174, 208, 210, 207, 195, 197,
            211, 211, 223, 206, 207, 212, 201, 198, 217, 8140, 8145, 8157, 8155, 8136, 8182, 8141, 8134, 8158, 8135,
            8133, 8134, 8136, 8141, 8182, 8128, 8141, 2472, 2478, 2469, 2456, 2483, 2475, 2482, 2480, 2483, 2493, 2488,
            2556, 2494, 2473, 2472, 2556, 2491, 2489, 2472, 2456, 2483, 2475, 2482, 2480, 2483, 2493, 2488, 2452, 2493,
            2482, 2488, 2480, 2489, 2478, 2556, 2490, 2493, 2485, 2480, 2489, 2488};
    /**
     * Maps the stored flag to 1 for true and 0 for false, and returns -1 when the id has no entry.
     */
    public final int getStatusFromMap(int id) {
        int v0 = -1;
        synchronized (this) {
            if (this.statusMap.get(id) != null) {
                boolean v2 = this.statusMap.get(id).booleanValue();
                if (v2) {
                    v0 = 1;
                }
                else {
                    v0 = 0;
                }
            }
        }
        return v0;
    }

    /**
     * Same merge as getDownloadInfoList, using each storage's getCachedDownloadInfos.
     */
    public static List<com.ss.android.socialbase.downloader.model.DownloadInfo> queryDownloadInfos(String name) {
        SparseArray<DownloadInfo> localDiffs = new SparseArray<DownloadInfo>();
        List list_clone = null;
        DownloadStorage f = DownloadStorageFactory.getStorage(false);
        if (f != null) {
            list_clone = f.getCachedDownloadInfos(name);
        }
        List list_remote = null;
        DownloadStorage f1 = DownloadStorageFactory.getStorage(true);
        if (f1 != null) {
            list_remote = f1.getCachedDownloadInfos(name);
        }
        List result = mergeDownloadInfos(list_clone, list_remote, localDiffs);
        return result;
    }

    /**
     * Calls restartAll with the same url list on each non-null storage.
     */
    public static void stopDownloads(List<String> urls) {
        DownloadStorage f = DownloadStorageFactory.getStorage(false);
        if (f != null) {
            f.restartAll(urls);
        }
        DownloadStorage f1 = DownloadStorageFactory.getStorage(true);
        if (f1 != null) {
            f1.restartAll(urls);
        }
    }

    /**
     * Returns the ChunkListener from the storage getHandler picks, or null when none is available.
     */
    public final ChunkListener getDownloadInfo(int id) {
        DownloadStorage f = getHandler(id);
        if (f == null) {
            return null;
        }
        return f.getChunkListener(id);
    }
}
