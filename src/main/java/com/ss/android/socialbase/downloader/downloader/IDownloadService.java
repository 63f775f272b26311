/*
 * Declares the cross-process download calls. Task ids, DownloadInfo and DownloadChunk records
 * travel as data, while listeners, callbacks and resolvers travel as binder interfaces that the
 * serving side converts. Each method throws RemoteException, as Binder interface calls do. The
 * nested Stub ties an implementation to the DESCRIPTOR token, and asInterface returns that
 * implementation when queryLocalInterface finds it.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.IDownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.IDownloadCache;
import com.ss.android.socialbase.downloader.aidl.IDownloadFileInfo;
import com.ss.android.socialbase.downloader.aidl.IDownloadInfoProvider;
import com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.IDownloadCallback;

import java.util.List;

/**
 * Binder face of the download service in the independent process: the calls that
 * IndependentDownloadProxy sends there, served by ProcessDownloadStub on that process's own
 * DownloadStorage.
 */
public interface IDownloadService extends IInterface {

    /**
     * On the serving side this stores the record through saveDownloadInfo and returns its boolean
     * result.
     */
    boolean addInfo(DownloadInfo downloadInfo) throws RemoteException;

    void addSegment(DownloadChunk downloadChunk) throws RemoteException;

    boolean canResume(int downloadId) throws RemoteException;

    void cancelAll() throws RemoteException;

    void cancelTask(int downloadId) throws RemoteException;

    void deleteTask(int downloadId) throws RemoteException;

    /**
     * The listener type travels as an int, and the serving side turns it back with
     * DownloadUtils.toListenerType; the listener binder is wrapped before it is registered.
     */
    void enqueueDownload(int downloadId, int priority, IDownloadTaskListener listener, int downloadSettings, boolean downloadLatest) throws RemoteException;

    DownloadInfo getCachedInfo(int downloadId) throws RemoteException;

    IDownloadFileInfo getDownloadDetail(int downloadId) throws RemoteException;

    IDownloadInfoProvider getDownloadInfo(int downloadId) throws RemoteException;

    IDownloadCache getDownloadSettings(int downloadId) throws RemoteException;

    /**
     * Served from the storage's getCurBytes for the task.
     */
    long getDownloadedBytes(int downloadId) throws RemoteException;

    int getErrorCode(int downloadId) throws RemoteException;

    List<DownloadInfo> getInfosByDomain(String domain) throws RemoteException;

    List<DownloadInfo> getInfosByName(String fileName) throws RemoteException;

    List<DownloadInfo> getInfosByPath(String targetFilePath) throws RemoteException;

    List<DownloadInfo> getInfosByTag(String tag) throws RemoteException;

    List<DownloadInfo> getInfosByUrl(String mUrl) throws RemoteException;

    /**
     * Returns the task's chunk records as the serving process stores them.
     */
    List<DownloadChunk> getSegments(int downloadId) throws RemoteException;

    int getTaskStatus(int downloadId) throws RemoteException;

    boolean hasRunningTasks() throws RemoteException;

    boolean isCompleted(int downloadId) throws RemoteException;

    boolean isServiceAlive() throws RemoteException;

    boolean isTaskActive(int downloadId) throws RemoteException;

    boolean isTaskPaused(int downloadId) throws RemoteException;

    boolean isTaskRunning(int downloadId) throws RemoteException;

    void pauseAll() throws RemoteException;

    void pauseTask(int downloadId) throws RemoteException;

    /**
     * The callback is a binder interface; the serving side wraps it with RemoteBridge before
     * adding it to its storage.
     */
    void registerCallback(IRemoteVoidCall updateListener) throws RemoteException;

    void removeTask(int downloadId) throws RemoteException;

    void removeTasks(List<String> keys) throws RemoteException;

    void restartDownload(int downloadId, int priority, IDownloadTaskListener listener, int downloadSettings, boolean downloadLatest) throws RemoteException;

    void restoreSegments(int downloadId, List<DownloadChunk> downloadChunks) throws RemoteException;

    void resumeTask(int downloadId) throws RemoteException;

    void resumeTasks(List<String> keys) throws RemoteException;

    boolean saveInfo(DownloadInfo downloadInfo) throws RemoteException;

    void setAutoRetry(int downloadId, boolean autoRetry) throws RemoteException;

    void setForeground(boolean isForeground) throws RemoteException;

    void setTaskEnabled(int downloadId, boolean enabled) throws RemoteException;

    void setTaskFlag(int downloadId, boolean value) throws RemoteException;

    void setTaskStatus(int downloadId, int status) throws RemoteException;

    void showNotification(int downloadId, Notification notification) throws RemoteException;

    /**
     * Same conversion of listener and int type as enqueueDownload; the two booleans are passed on
     * in order.
     */
    void startDownload(int downloadId, int downloadStatus, IDownloadTaskListener listener, int downloadSettings, boolean sync, boolean onlyWifi) throws RemoteException;

    void updateBytes(int downloadId, int totalBytes, long offset) throws RemoteException;

    void updateDownloadInfo(int downloadId, IDownloadInfoProvider downloadInfo) throws RemoteException;

    void updateProgress(int downloadId, int currentBytes, int totalBytes, long offset) throws RemoteException;

    void updateSegmentRange(int downloadId, int segmentId, int startOffset, int endOffset) throws RemoteException;

    void updateSegments(int downloadId, List<DownloadChunk> downloadChunks) throws RemoteException;

    void updateTotalBytes(int downloadId, long totalBytes) throws RemoteException;

    void addDownloadInfo(IDownloadCallback task) throws RemoteException;

    void retryTask(int logLevel) throws RemoteException;

    /**
     * Base class for the serving side: its constructor registers the object under DESCRIPTOR, so
     * queryLocalInterface on the same binder finds it again.
     */
    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Interface token that asInterface uses to look up the local implementation, so the attach
         * and the lookup must use this exact string.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.downloader.IDownloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose queryLocalInterface yields an IDownloadService
         * for this token gives that object itself, with no proxy in between. Any other binder
         * gives null.
         */
        public static IDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadService ? (IDownloadService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
