/*
 * Binder-facing set of the task store's operations. Every method matches one in DownloadDataStore
 * by name and parameters, but may throw RemoteException. SqlDownloadCache.Stub implements it as a
 * local Binder registered under DESCRIPTOR. Callers turn an IBinder back into this interface
 * through RemoteDownloaderStub.asInterface.
 */
package com.ss.android.socialbase.downloader.database;

import com.ss.android.socialbase.downloader.aidl.CompletionCallback;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.SparseArray;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import java.util.List;

/**
 * Binder face of the task store served by SqlDownloadCacheService.
 */
public interface RemoteDownloader extends IInterface {

    void clearChunks(int id) throws RemoteException;

    DownloadInfo getCachedInfo(int id) throws RemoteException;

    DownloadInfo getInfoById(int id) throws RemoteException;

    void getInstance() throws RemoteException;

    void insertChunk(DownloadChunk chunk) throws RemoteException;

    void insertChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    boolean insertInfo(DownloadInfo info) throws RemoteException;

    boolean isAllPaused() throws RemoteException;

    boolean isCanceled(int id) throws RemoteException;

    boolean isDownloaded(int id) throws RemoteException;

    boolean isDownloading(int id) throws RemoteException;

    boolean isIdle() throws RemoteException;

    /**
     * Takes two int-keyed arrays, one holding records and one holding chunk lists, plus a
     * callback. The method returns void, so any result reaches the caller through those arguments
     * or the callback.
     */
    void loadAndSync(SparseArray<DownloadInfo> infos, SparseArray<List<DownloadChunk>> chunks, CompletionCallback callback) throws RemoteException;

    void pauseAll() throws RemoteException;

    List<DownloadChunk> queryChunks(int downloadId) throws RemoteException;

    DownloadInfo queryInfoByFileName(int id) throws RemoteException;

    DownloadInfo queryInfoByIdAndEtag(int id, long etag) throws RemoteException;

    DownloadInfo queryInfoByIdAndIndex(int id, int chunkCount) throws RemoteException;

    DownloadInfo queryInfoByIdAndLength(int id, long currentBytes) throws RemoteException;

    DownloadInfo queryInfoByIdAndOffset(int id, long parsedOffset) throws RemoteException;

    DownloadInfo queryInfoByIdAndSize(int id, long totalBytes) throws RemoteException;

    DownloadInfo queryInfoByIdAndTime(int id, long time) throws RemoteException;

    DownloadInfo queryInfoByMime(int id) throws RemoteException;

    DownloadInfo queryInfoByParams(int id, long totalBytes, String url, String savePath) throws RemoteException;

    DownloadInfo queryInfoByStatus(int id) throws RemoteException;

    List<DownloadInfo> queryInfosByName(String fileName) throws RemoteException;

    List<DownloadInfo> queryInfosByPath(String path) throws RemoteException;

    List<DownloadInfo> queryInfosByTag(String tag) throws RemoteException;

    List<DownloadInfo> queryInfosByUrl(String url) throws RemoteException;

    /**
     * Registers a single IMapCallback on the store; the interface offers no separate call to
     * remove it.
     */
    void setMapCallback(IMapCallback listener) throws RemoteException;

    void updateChunk(DownloadChunk chunk) throws RemoteException;

    void updateChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    void updateInfo(DownloadInfo info) throws RemoteException;

    /**
     * Overloaded by the next method: this form also takes an index inside the chunk, while the
     * other addresses only the download id and chunk index. Both write a long size.
     */
    void updateSegmentSize(int downloadId, int chunkIndex, int index, long size) throws RemoteException;

    void updateSegmentSize(int downloadId, int chunkIndex, long size) throws RemoteException;

    void updateSegmentStatus(int downloadId, int chunkIndex, int index, int status) throws RemoteException;

    final class RemoteDownloaderStub {
        /**
         * SqlDownloadCache.Stub attaches itself under this same constant, and asInterface looks
         * the local object up by it, so the two always agree.
         */
        static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.database.RemoteDownloader";

        private RemoteDownloaderStub() {
        }

        /**
         * A null binder gives null. queryLocalInterface returns null for a binder living in
         * another process, so asInterface returns null there as well; only an in-process object
         * that implements RemoteDownloader is returned.
         */
        public static RemoteDownloader asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteDownloader ? (RemoteDownloader) local : null;
        }
    }
}
