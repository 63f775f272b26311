/*
 * Storage operations on task records and their chunks, keyed by an int download id or looked up by
 * name, path, tag or url. Its methods match RemoteDownloader one for one, minus RemoteException,
 * so a local implementation and a binder-facing one expose the same calls.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.aidl.CompletionCallback;
import android.util.SparseArray;
import com.ss.android.socialbase.downloader.database.IMapCallback;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import java.util.List;

/**
 * Store of task records and their chunks (the SQLite database or its service).
 */
public interface DownloadDataStore {

    void clearChunks(int id);

    DownloadInfo getCachedInfo(int id);

    DownloadInfo getInfoById(int id);

    void getInstance();

    void insertChunk(DownloadChunk chunk);

    void insertChunks(int id, List<DownloadChunk> chunks);

    /**
     * insertInfo is the only write here that returns a boolean; the chunk writes and the update
     * writes return nothing.
     */
    boolean insertInfo(DownloadInfo info);

    boolean isAllPaused();

    boolean isCanceled(int id);

    boolean isDownloaded(int id);

    boolean isDownloading(int id);

    boolean isIdle();

    /**
     * Receives an int-keyed array of records, an int-keyed array of chunk lists and a callback.
     * Being void, it can report only by filling those arrays or by calling the callback.
     */
    void loadAndSync(SparseArray<DownloadInfo> infos, SparseArray<List<DownloadChunk>> chunks, CompletionCallback callback);

    void pauseAll();

    List<DownloadChunk> queryChunks(int downloadId);

    DownloadInfo queryInfoByFileName(int id);

    DownloadInfo queryInfoByIdAndEtag(int id, long etag);

    DownloadInfo queryInfoByIdAndIndex(int id, int chunkCount);

    DownloadInfo queryInfoByIdAndLength(int id, long currentBytes);

    DownloadInfo queryInfoByIdAndOffset(int id, long parsedOffset);

    DownloadInfo queryInfoByIdAndSize(int id, long totalBytes);

    DownloadInfo queryInfoByIdAndTime(int id, long time);

    DownloadInfo queryInfoByMime(int id);

    /**
     * The only lookup that matches on several fields together: id, total bytes, url and save path.
     */
    DownloadInfo queryInfoByParams(int id, long totalBytes, String url, String savePath);

    DownloadInfo queryInfoByStatus(int id);

    List<DownloadInfo> queryInfosByName(String fileName);

    List<DownloadInfo> queryInfosByPath(String path);

    List<DownloadInfo> queryInfosByTag(String tag);

    List<DownloadInfo> queryInfosByUrl(String url);

    void setMapCallback(IMapCallback listener);

    void updateChunk(DownloadChunk chunk);

    void updateChunks(int id, List<DownloadChunk> chunks);

    void updateInfo(DownloadInfo info);

    /**
     * Overloaded by the next method: this form also names an index inside the chunk. Both take the
     * download id and chunk index and write a long size.
     */
    void updateSegmentSize(int downloadId, int chunkIndex, int index, long size);

    void updateSegmentSize(int downloadId, int chunkIndex, long size);

    void updateSegmentStatus(int downloadId, int chunkIndex, int index, int status);
}
