/*
 * Keeps download records in memory, keyed by download id, together with chunk lists keyed by each
 * chunk's getIndex() value. Two monitors guard this state: the infoArray object guards the
 * records, and the instance itself guards the chunk lists through the synchronized methods and
 * clearData. Each mark and update method first fetches a record through getDownloadInfo and then
 * changes it after that lock is released, returning the record or null when the id is unknown.
 * isInitialized and awaitInitialized always report false, and the sync methods do nothing here.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public final class DownloadInfoCache implements DownloadInfoStore {

    /**
     * Records keyed by getDownloadId(); this object also serves as the lock for every read and
     * write of the records.
     */
    private final SparseArray<DownloadInfo> infoArray = new SparseArray<DownloadInfo>();

    /**
     * Chunk lists keyed by DownloadChunk.getIndex(), as filed by addChunk; guarded by the instance
     * monitor, not by infoArray.
     */
    private final SparseArray<List<DownloadChunk>> chunkListArray = new SparseArray<List<DownloadChunk>>();

    @Override
    public final List<DownloadInfo> getInfosByName(String str) {
        ArrayList arrayList = new ArrayList();
        synchronized (infoArray) {
            try {
                int size = infoArray.size();
                for (int i = 0; i < size; i++) {
                    DownloadInfo valueAt = infoArray.valueAt(i);
                    // Calling equals on str means a record with a null URL is simply skipped
                    // instead of throwing.
                    if (str != null && str.equals(valueAt.getUrl())) {
                        arrayList.add(valueAt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    @Override
    public final DownloadInfo getDownloadInfo(int i) {
        synchronized (infoArray) {
            try {
                return infoArray.get(i);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public final boolean removeDownloadInfo(int i) {
        synchronized (infoArray) {
            infoArray.remove(i);
        }
        return true;
    }

    @Override
    public final synchronized void removeChunks(int i) {
        this.chunkListArray.remove(i);
    }

    @Override
    public final boolean removeRecord(int i) {
        removeDownloadInfo(i);
        removeChunks(i);
        return true;
    }

    @Override
    public final DownloadInfo markCompleted(int i, long j) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.updateCurBytes(j, false);
            info.setStatus(-3);
            info.setDownloadEnabled(false);
            info.updateDownloadTime();
        }
        return info;
    }

    /**
     * Hands out the live array; code iterating it should hold the array's own monitor to match the
     * locking here.
     */
    public final SparseArray<DownloadInfo> getInfoArray() {
        return this.infoArray;
    }

    @Override
    public final boolean isInitialized() {
        return false;
    }

    @Override
    public final boolean awaitInitialized() {
        return false;
    }

    /**
     * Hands out the live chunk array, which is guarded by this instance's monitor.
     */
    public final SparseArray<List<DownloadChunk>> getChunkListArray() {
        return this.chunkListArray;
    }

    @Override
    public final List<DownloadInfo> getUnfinishedInfos(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        synchronized (infoArray) {
            if (infoArray.size() == 0) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < infoArray.size(); i++) {
                // Looking up the key at position i returns the same entry as valueAt(i).
                DownloadInfo downloadInfo = infoArray.get(infoArray.keyAt(i));
                if (downloadInfo != null) {
                    if (!TextUtils.isEmpty(downloadInfo.getMimeType()) && downloadInfo.getMimeType().equals(str)) {
                        int effectiveStatus = downloadInfo.getEffectiveStatus();
                        if (effectiveStatus == -1 || effectiveStatus == -2 || effectiveStatus == -7 || effectiveStatus == -4 || effectiveStatus == -5) {
                            arrayList.add(downloadInfo);
                        }
                    }
                }
            }
            return arrayList;
        }
    }

    @Override
    public final DownloadInfo markFailed(int i, long j) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.updateCurBytes(j, false);
            info.setStatus(-1);
            info.setDownloadEnabled(false);
        }
        return info;
    }

    @Override
    public final void cacheDownloadInfo(DownloadInfo downloadInfo) {
        updateDownloadInfo(downloadInfo);
    }

    @Override
    public final boolean updateDownloadInfo(DownloadInfo downloadInfo) {
        boolean z;
        if (downloadInfo == null) {
            return true;
        }
        synchronized (infoArray) {
            if (infoArray.get(downloadInfo.getDownloadId()) != null) {
                z = true;
            } else {
                z = false;
            }
            infoArray.put(downloadInfo.getDownloadId(), downloadInfo);
        }
        return z;
    }

    @Override
    public final List<DownloadInfo> getFailedInfos(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        synchronized (infoArray) {
            if (infoArray.size() == 0) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < infoArray.size(); i++) {
                DownloadInfo downloadInfo = infoArray.get(infoArray.keyAt(i));
                if (downloadInfo != null) {
                    if (!TextUtils.isEmpty(downloadInfo.getMimeType()) && downloadInfo.getMimeType().equals(str) && DownloadStatusUtils.isCancelled(downloadInfo.getEffectiveStatus())) {
                        arrayList.add(downloadInfo);
                    }
                }
            }
            return arrayList;
        }
    }

    @Override
    public final void updateChunkOffset(int i, int i2, long j) {
        List<DownloadChunk> chunkList = getDownloadChunks(i);
        if (chunkList != null) {
            for (DownloadChunk downloadChunk : chunkList) {
                if (downloadChunk != null && downloadChunk.getGroupId() == i2) {
                    downloadChunk.setCurrentOffset(j);
                    return;
                }
            }
        }
    }

    @Override
    public final DownloadInfo markPrepared(int i) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.setStatus(-7);
        }
        return info;
    }

    @Override
    public final void updateChunkRetry(int i, int i2, int i3, long j) {
        List<DownloadChunk> chunkList = getDownloadChunks(i);
        if (chunkList == null) {
            return;
        }
        for (DownloadChunk downloadChunk : chunkList) {
            if (downloadChunk == null || downloadChunk.getGroupId() != i3 || !downloadChunk.hasSubChunks()) {
                continue;
            }
            if (downloadChunk.getSubChunks() != null) {
                for (DownloadChunk downloadChunk2 : downloadChunk.getSubChunks()) {
                    if (downloadChunk2 != null && downloadChunk2.getGroupId() == i2) {
                        downloadChunk2.setCurrentOffset(j);
                        return;
                    }
                }
            }
            return;
        }
    }

    @Override
    public final List<DownloadInfo> getSuccessInfos(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        synchronized (infoArray) {
            if (infoArray.size() == 0) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < infoArray.size(); i++) {
                DownloadInfo downloadInfo = infoArray.get(infoArray.keyAt(i));
                if (downloadInfo != null) {
                    if (!TextUtils.isEmpty(downloadInfo.getMimeType()) && downloadInfo.getMimeType().equals(str) && downloadInfo.getEffectiveStatus() == -3) {
                        arrayList.add(downloadInfo);
                    }
                }
            }
            return arrayList;
        }
    }

    @Override
    public final DownloadInfo updateProgress(int i, long j) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.updateCurBytes(j, false);
            if (info.getEffectiveStatus() != -3 && info.getEffectiveStatus() != -2 && !DownloadStatusUtils.isCancelled(info.getEffectiveStatus()) && info.getEffectiveStatus() != -4) {
                info.setStatus(4);
            }
        }
        return info;
    }

    @Override
    public final DownloadInfo markStarted(int i) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.setStatus(2);
        }
        return info;
    }

    @Override
    public final DownloadInfo updateDetails(int i, long j, String str, String str2) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.setTotalBytes(j);
            info.setETag(str);
            // The md5 is taken from str2 only when the task has none yet.
            if (TextUtils.isEmpty(info.getMd5()) && !TextUtils.isEmpty(str2)) {
                info.setMd5(str2);
            }
            info.setStatus(3);
        }
        return info;
    }

    @Override
    public final DownloadInfo updateFailedResumeCount(int i, int i2) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.setChunkCount(i2);
        }
        return info;
    }

    @Override
    public final DownloadInfo markRetrying(int i) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.setStatus(5);
            info.setDownloadEnabled(false);
        }
        return info;
    }

    @Override
    public final DownloadInfo markQueued(int i) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.setStatus(1);
        }
        return info;
    }

    @Override
    public final void putChunks(int i, List<DownloadChunk> list) {
        if (list != null) {
            removeChunks(i);
            for (DownloadChunk downloadChunk : list) {
                if (downloadChunk != null) {
                    addChunk(downloadChunk);
                    if (downloadChunk.hasSubChunks()) {
                        for (DownloadChunk downloadChunk2 : downloadChunk.getSubChunks()) {
                            addChunk(downloadChunk2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void clearData() {
        // Each array is emptied under its own lock.
        synchronized (infoArray) {
            infoArray.clear();
        }
        // Same monitor as addChunk, removeChunks and getDownloadChunks, so clearing cannot
        // interleave with them.
        synchronized (this) {
            chunkListArray.clear();
        }
    }

    @Override
    public final DownloadInfo markPaused(int i, long j) {
        DownloadInfo info = getDownloadInfo(i);
        if (info != null) {
            info.updateCurBytes(j, false);
            info.setStatus(-2);
        }
        return info;
    }

    @Override
    public final synchronized void addChunk(DownloadChunk downloadChunk) {
        List<DownloadChunk> list;
        int index = downloadChunk.getIndex();
        List<DownloadChunk> chunkList = this.chunkListArray.get(index);
        if (chunkList == null) {
            ArrayList arrayList = new ArrayList();
            this.chunkListArray.put(index, arrayList);
            list = arrayList;
        } else {
            list = chunkList;
        }
        list.add(downloadChunk);
    }

    @Override
    public final synchronized List<DownloadChunk> getDownloadChunks(int i) {
        return this.chunkListArray.get(i);
    }

    @Override
    public final void syncChunk(DownloadChunk downloadChunk) {
    }

    @Override
    public final void updateRetryState(int i, int i2, int i3, int i4) {
    }

    @Override
    public final void syncChunks(int i, List<DownloadChunk> list) {
    }
}
