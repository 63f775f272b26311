/*
 * Operations of the in-memory task cache. The mark* methods move a task between states and each
 * returns the DownloadInfo. Other methods keep chunk lists, progress and retry state and look
 * records up by id or name. DownloadProcessSync drives it from another process's reports: an
 * updated task goes through updateDownloadInfo, and a removed one goes through removeDownloadInfo.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import java.util.List;

/**
 * In-memory cache of task records, written through to the DownloadDataStore.
 */
public interface DownloadInfoStore {

    void addChunk(DownloadChunk chunk);

    boolean awaitInitialized();

    void cacheDownloadInfo(DownloadInfo info);

    void clearData();

    List<DownloadChunk> getDownloadChunks(int id);

    DownloadInfo getDownloadInfo(int id);

    List<DownloadInfo> getFailedInfos(String name);

    List<DownloadInfo> getInfosByName(String name);

    List<DownloadInfo> getSuccessInfos(String name);

    List<DownloadInfo> getUnfinishedInfos(String name);

    boolean isInitialized();

    /**
     * markCompleted, markFailed and markPaused also take the current byte count; the remaining
     * mark* methods take only the id.
     */
    DownloadInfo markCompleted(int id, long currentBytes);

    DownloadInfo markFailed(int id, long currentBytes);

    DownloadInfo markPaused(int id, long currentBytes);

    DownloadInfo markPrepared(int id);

    DownloadInfo markQueued(int id);

    DownloadInfo markRetrying(int id);

    DownloadInfo markStarted(int id);

    void putChunks(int id, List<DownloadChunk> chunkList);

    void removeChunks(int id);

    /**
     * DownloadProcessSync.onTaskRemoved calls this with the id another process removed and ignores
     * the boolean result.
     */
    boolean removeDownloadInfo(int id);

    boolean removeRecord(int id);

    void syncChunk(DownloadChunk chunk);

    void syncChunks(int id, List<DownloadChunk> chunkList);

    void updateChunkOffset(int id, int chunkIndex, long currentOffset);

    void updateChunkRetry(int id, int chunkIndex, int retryCount, long firstDownloadMillis);

    DownloadInfo updateDetails(int id, long extra, String status, String method);

    /**
     * DownloadProcessSync.onTaskUpdated calls this with the record it re-read from storage and
     * ignores the boolean result.
     */
    boolean updateDownloadInfo(DownloadInfo info);

    DownloadInfo updateFailedResumeCount(int id, int failedResumeCount);

    DownloadInfo updateProgress(int id, long extra);

    void updateRetryState(int id, int status, int retryCount, int backoffInSeconds);
}
