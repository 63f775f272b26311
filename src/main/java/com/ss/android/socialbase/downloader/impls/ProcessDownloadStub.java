/*
 * Serves each IDownloadService call by running one method on this process's local DownloadStorage
 * inside serve. serve marks the calling thread in a ThreadLocal for the duration of the call and
 * clears the mark afterwards. Listener, callback and resolver arguments arrive as binder
 * interfaces and are converted with RemoteBridge before they reach storage, and storage results of
 * those kinds are converted back before return. The storage is fetched from DownloadStorageFactory
 * on every call instead of being held in a field.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.aidl.IDownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.IDownloadCache;
import com.ss.android.socialbase.downloader.aidl.IDownloadFileInfo;
import com.ss.android.socialbase.downloader.aidl.IDownloadInfoProvider;
import com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall;
import com.ss.android.socialbase.downloader.downloader.DownloadStorage;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.IDownloadCallback;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.netutil.RemoteBridge;

import java.util.List;

/**
 * The independent download process's side of IDownloadService: each call runs on that process's
 * own download service, with listeners converted by RemoteBridge. While a call is served the
 * thread counts as the download process, so a service bound within one process does not hand the
 * call back to itself.
 */
public class ProcessDownloadStub extends IDownloadService.Stub {

    /**
     * Per-thread flag, so calls served at the same time on different binder threads do not see
     * each other's mark; an unset value means not serving.
     */
    private static final ThreadLocal<Boolean> SERVING = new ThreadLocal<>();

    public static boolean isServingCall() {
        // Boolean.TRUE.equals treats an unset value (null) as false without unboxing.
        return Boolean.TRUE.equals(SERVING.get());
    }

    private static DownloadStorage storage() {
        // Always the in-process service (false), which the factory creates on first use, never the
        // independent proxy.
        return DownloadStorageFactory.getStorage(false);
    }

    /**
     * Sets the mark before the call and removes it in finally, so the mark is gone even when the
     * call throws, and a pooled thread does not carry it into its next transaction. Runtime
     * exceptions pass through unchanged, and any checked exception from Callable.call is wrapped
     * in IllegalStateException, since the binder methods declare none.
     */
    private static <T> T serve(java.util.concurrent.Callable<T> call) {
        SERVING.set(true);
        try {
            return call.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            SERVING.remove();
        }
    }

    private static void serve(Runnable call) {
        // Adapts a void call to the Callable form by returning null, so both forms share the same
        // mark handling.
        serve(() -> {
            call.run();
            return null;
        });
    }

    @Override
    public boolean addInfo(DownloadInfo downloadInfo) {
        // The boolean from storage is boxed by the Callable and unboxed on return.
        return serve(() -> storage().saveDownloadInfo(downloadInfo));
    }

    @Override
    public void addSegment(DownloadChunk downloadChunk) {
        serve(() -> storage().addDownloadChunk(downloadChunk));
    }

    @Override
    public boolean canResume(int downloadId) {
        return serve(() -> storage().canResume(downloadId));
    }

    @Override
    public void cancelAll() {
        serve(() -> storage().clearAll());
    }

    @Override
    public void cancelTask(int downloadId) {
        serve(() -> storage().restart(downloadId));
    }

    @Override
    public void deleteTask(int downloadId) {
        serve(() -> storage().retry(downloadId));
    }

    @Override
    public void enqueueDownload(int downloadId, int priority, IDownloadTaskListener listener, int downloadSettings, boolean downloadLatest) {
        // The listener binder is wrapped by RemoteBridge.wrapSegmentListener and the int type is
        // mapped by DownloadUtils.toListenerType; priority goes in the slot where
        // DownloadTaskRegistry passes a listener's hashCode as its key.
        serve(() -> storage().addDownloadListener(downloadId, priority, RemoteBridge.wrapSegmentListener(listener), DownloadUtils.toListenerType(downloadSettings), downloadLatest));
    }

    @Override
    public DownloadInfo getCachedInfo(int downloadId) {
        return serve(() -> storage().getDownloadInfo(downloadId));
    }

    @Override
    public IDownloadFileInfo getDownloadDetail(int downloadId) {
        // The storage's listener is wrapped by RemoteBridge into a binder type so it can be
        // returned across the process boundary.
        return serve(() -> RemoteBridge.wrapSegmentValidator(storage().getChunkListener(downloadId)));
    }

    @Override
    public IDownloadInfoProvider getDownloadInfo(int downloadId) {
        return serve(() -> RemoteBridge.unwrapProgressSink(storage().getDownloadCallback(downloadId)));
    }

    @Override
    public IDownloadCache getDownloadSettings(int downloadId) {
        return serve(() -> RemoteBridge.toRemoteUriResolver(storage().getUriResolver(downloadId)));
    }

    @Override
    public long getDownloadedBytes(int downloadId) {
        // The byte count comes from storage's getCurBytes, and the long result is unboxed on
        // return.
        return serve(() -> storage().getCurBytes(downloadId));
    }

    @Override
    public int getErrorCode(int downloadId) {
        return serve(() -> storage().getEffectiveStatus(downloadId));
    }

    @Override
    public List<DownloadInfo> getInfosByDomain(String domain) {
        return serve(() -> storage().listCachedDownloadInfos(domain));
    }

    @Override
    public List<DownloadInfo> getInfosByName(String fileName) {
        return serve(() -> storage().findDownloadInfos(fileName));
    }

    @Override
    public List<DownloadInfo> getInfosByPath(String targetFilePath) {
        return serve(() -> storage().getCachedDownloadInfos(targetFilePath));
    }

    @Override
    public List<DownloadInfo> getInfosByTag(String tag) {
        return serve(() -> storage().queryCachedDownloadInfos(tag));
    }

    @Override
    public List<DownloadInfo> getInfosByUrl(String mUrl) {
        return serve(() -> storage().getDownloadInfos(mUrl));
    }

    @Override
    public List<DownloadChunk> getSegments(int downloadId) {
        // Returns the storage's chunk list as is, with no RemoteBridge conversion.
        return serve(() -> storage().getDownloadChunks(downloadId));
    }

    @Override
    public int getTaskStatus(int downloadId) {
        return serve(() -> storage().getDownloadStatus(downloadId));
    }

    @Override
    public boolean hasRunningTasks() {
        return serve(() -> storage().isCacheReady());
    }

    @Override
    public boolean isCompleted(int downloadId) {
        return serve(() -> storage().removeDownloadChunks(downloadId));
    }

    @Override
    public boolean isServiceAlive() {
        // Answers only once the stub has been reached, so on the client a dead process shows up as
        // a RemoteException, not as false.
        return serve(() -> storage().isServiceAlive());
    }

    @Override
    public boolean isTaskActive(int downloadId) {
        return serve(() -> storage().removeDownloadInfo(downloadId));
    }

    @Override
    public boolean isTaskPaused(int downloadId) {
        return serve(() -> storage().isPaused(downloadId));
    }

    @Override
    public boolean isTaskRunning(int downloadId) {
        return serve(() -> storage().isDownloading(downloadId));
    }

    @Override
    public void pauseAll() {
        serve(() -> storage().stopAll());
    }

    @Override
    public void pauseTask(int downloadId) {
        serve(() -> storage().pause(downloadId));
    }

    @Override
    public void registerCallback(IRemoteVoidCall callback) {
        // Storage only sees the RemoteBridge wrapper, not the binder interface the client sent.
        serve(() -> storage().addCallback(RemoteBridge.wrapEventCallback(callback)));
    }

    @Override
    public void removeTask(int downloadId) {
        serve(() -> storage().clearChunkCache(downloadId));
    }

    @Override
    public void removeTasks(List<String> keys) {
        serve(() -> storage().pauseAll(keys));
    }

    @Override
    public void restartDownload(int downloadId, int priority, IDownloadTaskListener listener, int downloadSettings, boolean downloadLatest) {
        // Same listener and type conversion as enqueueDownload.
        serve(() -> storage().removeDownloadListener(downloadId, priority, RemoteBridge.wrapSegmentListener(listener), DownloadUtils.toListenerType(downloadSettings), downloadLatest));
    }

    @Override
    public void restoreSegments(int downloadId, List<DownloadChunk> downloadChunks) {
        // The whole chunk list is handed to storage in one call under a single mark, not chunk by
        // chunk.
        serve(() -> storage().saveDownloadChunks(downloadId, downloadChunks));
    }

    @Override
    public void resumeTask(int downloadId) {
        serve(() -> storage().resume(downloadId));
    }

    @Override
    public void resumeTasks(List<String> keys) {
        serve(() -> storage().restartAll(keys));
    }

    @Override
    public boolean saveInfo(DownloadInfo downloadInfo) {
        return serve(() -> storage().clearDownloadDataIfNeeded(downloadInfo));
    }

    @Override
    public void setAutoRetry(int downloadId, boolean autoRetry) {
        serve(() -> storage().cancel(downloadId, autoRetry));
    }

    @Override
    public void setForeground(boolean isForeground) {
        serve(() -> storage().stopForeground(isForeground));
    }

    @Override
    public void setTaskEnabled(int downloadId, boolean enabled) {
        serve(() -> storage().clearDownloadData(downloadId, enabled));
    }

    @Override
    public void setTaskFlag(int downloadId, boolean value) {
        serve(() -> storage().setSyncMode(downloadId, value));
    }

    @Override
    public void setTaskStatus(int downloadId, int status) {
        serve(() -> storage().dispatchDownloadEvent(downloadId, status));
    }

    @Override
    public void showNotification(int downloadId, Notification notification) {
        // The notification crosses as a Parcelable, and storage uses it to start foreground for
        // the task.
        serve(() -> storage().startForeground(downloadId, notification));
    }

    @Override
    public void startDownload(int downloadId, int downloadStatus, IDownloadTaskListener listener, int downloadSettings, boolean sync, boolean onlyWifi) {
        // Same conversion as enqueueDownload; downloadStatus goes in the key slot, and both
        // booleans pass through in order.
        serve(() -> storage().setDownloadListener(downloadId, downloadStatus, RemoteBridge.wrapSegmentListener(listener), DownloadUtils.toListenerType(downloadSettings), sync, onlyWifi));
    }

    @Override
    public void updateBytes(int downloadId, int totalBytes, long offset) {
        serve(() -> storage().updateChunkOffset(downloadId, totalBytes, offset));
    }

    @Override
    public void updateDownloadInfo(int downloadId, IDownloadInfoProvider downloadInfo) {
        // The provider binder is wrapped by RemoteBridge into the DownloadCallback type that
        // storage keeps for the task.
        serve(() -> storage().setDownloadCallback(downloadId, RemoteBridge.wrapProgressSink(downloadInfo)));
    }

    @Override
    public void updateProgress(int downloadId, int currentBytes, int totalBytes, long offset) {
        serve(() -> storage().updateSubChunkOffset(downloadId, currentBytes, totalBytes, offset));
    }

    @Override
    public void updateSegmentRange(int downloadId, int segmentId, int startOffset, int endOffset) {
        serve(() -> storage().updateChunkStatus(downloadId, segmentId, startOffset, endOffset));
    }

    @Override
    public void updateSegments(int downloadId, List<DownloadChunk> downloadChunks) {
        serve(() -> storage().replaceDownloadChunks(downloadId, downloadChunks));
    }

    @Override
    public void updateTotalBytes(int downloadId, long totalBytes) {
        serve(() -> storage().setSpeedLimit(downloadId, totalBytes));
    }

    @Override
    public void addDownloadInfo(IDownloadCallback task) {
        // The task arrives as an IDownloadCallback binder, and RemoteBridge turns it into a local
        // task object before storage starts it.
        serve(() -> storage().startDownload(RemoteBridge.toDownloadTask(task)));
    }

    @Override
    public void retryTask(int logLevel) {
        serve(() -> storage().setLogLevel(logLevel));
    }
}
