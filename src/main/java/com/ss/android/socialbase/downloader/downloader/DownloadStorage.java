/*
 * The engine's view of the download service. It covers task control (start, pause, resume,
 * restart, retry, cancel), listener and callback registration, chunk and record persistence,
 * status and byte queries, and service lifecycle and foreground control. Most calls take the int
 * download id that getDownloadId returns for a task key and group. DownloadProcessSync reads
 * records through the instance that DownloadStorageFactory.getStorage returns.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadEventCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import java.util.List;

/**
 * Download service seen by the engine: starts, pauses and queries tasks.
 */
public interface DownloadStorage {

    void addCallback(DownloadEventCallback callback);

    void addDownloadChunk(DownloadChunk downloadChunk);

    /**
     * Add, remove and set all take the same id, group priority, listener, ListenerType and
     * autoStart; only setDownloadListener adds the isRemote flag.
     */
    void addDownloadListener(int downloadId, int groupPriority, DownloadTaskListener request, ListenerType listenerType, boolean autoStart);

    boolean canResume(int downloadId);

    void cancel(int id, boolean isForeground);

    void clearAll();

    void clearChunkCache(int downloadId);

    void clearDownloadData(int id, boolean isForeground);

    boolean clearDownloadDataIfNeeded(DownloadInfo info);

    void dispatchDownloadEvent(int downloadId, int status);

    DownloadInfo findDownloadInfo(String taskKeyFilter, String groupFilter);

    List<DownloadInfo> findDownloadInfos(String filter);

    List<DownloadInfo> getCachedDownloadInfos(String taskKeyFilter);

    ChunkListener getChunkListener(int downloadId);

    long getCurBytes(int id);

    DownloadCallback getDownloadCallback(int downloadId);

    List<DownloadChunk> getDownloadChunks(int downloadId);

    /**
     * Turns a task key and group into the int id that the id-based methods here expect.
     */
    int getDownloadId(String taskKey, String group);

    DownloadInfo getDownloadInfo(int downloadId);

    List<DownloadInfo> getDownloadInfos(String taskKeyFilter);

    int getDownloadStatus(int downloadId);

    int getEffectiveStatus(int downloadId);

    UriResolver getUriResolver(int downloadId);

    boolean isCacheReady();

    boolean isDefaultDownloader();

    boolean isDownloading(int downloadId);

    boolean isPaused(int downloadId);

    /**
     * Same names and results as the isServiceAlive and isServiceForeground queries on
     * DownloadServiceDelegate.
     */
    boolean isServiceAlive();

    boolean isServiceForeground();

    List<DownloadInfo> listCachedDownloadInfos(String taskKeyFilter);

    void pause(int downloadId);

    /**
     * pauseAll and restartAll take a list of task-key filters, while the find, list and query
     * methods take a single filter string.
     */
    void pauseAll(List<String> taskKeyFilter);

    List<DownloadInfo> queryCachedDownloadInfos(String taskKeyFilter);

    boolean removeDownloadChunks(int downloadId);

    boolean removeDownloadInfo(int downloadId);

    void removeDownloadListener(int downloadId, int groupPriority, DownloadTaskListener request, ListenerType listenerType, boolean autoStart);

    void replaceDownloadChunks(int id, List<DownloadChunk> chunks);

    void restart(int downloadId);

    void restartAll(List<String> taskKeyFilter);

    void resume(int downloadId);

    void retry(int downloadId);

    void saveDownloadChunks(int id, List<DownloadChunk> chunks);

    boolean saveDownloadInfo(DownloadInfo info);

    void setDownloadCallback(int downloadId, DownloadCallback callback);

    void setDownloadListener(int downloadId, int groupPriority, DownloadTaskListener request, ListenerType listenerType, boolean autoStart, boolean isRemote);

    void setLogLevel(int level);

    void setSpeedLimit(int downloadId, long curOffset);

    void setSyncMode(int downloadId, boolean isSyncMode);

    /**
     * Takes the same DownloadConfigBuilder type that DownloadServiceDelegate.startDownload and
     * stopDownload receive.
     */
    void startDownload(DownloadConfigBuilder configBuilder);

    void startForeground(int id, Notification notification);

    void startService();

    void stopAll();

    void stopDownload(DownloadConfigBuilder configBuilder);

    void stopForeground(boolean isInterrupt);

    /**
     * There are three offset writers: a chunk offset by chunk index, a chunk status with an int
     * offset, and a sub-chunk offset keyed by preCode and nowCode.
     */
    void updateChunkOffset(int downloadId, int chunkIndex, long curOffset);

    void updateChunkStatus(int downloadId, int chunkId, int status, int curOffset);

    void updateDownloadInfo(DownloadInfo info);

    void updateSubChunkOffset(int downloadId, int preCode, int nowCode, long curOffset);
}
