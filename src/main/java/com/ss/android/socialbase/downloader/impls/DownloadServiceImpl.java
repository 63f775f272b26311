/*
 * Implements DownloadStorage by forwarding calls to three collaborators that the constructor
 * fetches once from DownloadCenter. A ThreadPolicy handles task control, listeners and live
 * download info. A DownloadInfoStore handles cached info and chunk records. A
 * DownloadServiceDelegate handles service start, stop and foreground state. Most methods copy a
 * field to a local, return a neutral value (null, false, 0 or nothing) when it is null, and
 * otherwise delegate. A few methods bypass the fields and use static DownloadCenter,
 * DownloadDispatcher or Logger state.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadEventCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceDelegate;
import com.ss.android.socialbase.downloader.downloader.DownloadStorage;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadFlagUtils;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.report.DownloadReporter;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.util.List;

public final class DownloadServiceImpl implements DownloadStorage {

    /**
     * Backing data for decode. Entries 0 to 18 form the settings key read for foregroundAllowed,
     * and entries 19 to 48 form the message of the exception reported by startDownload.
     */
    private static short[] encodedStrings = {9897, 9910, 9895, 9892, 9894, 9884, 9904, 9894, 9905, 9909, 9898, 9888, 9894, 9884,
            9890, 9903, 9898, 9909, 9894, 3697, 3706, 3682, 3707, 3705, 3706, 3700, 3697, 3654, 3696, 3687, 3683, 3708,
            3702, 3696, 3677, 3700, 3707, 3697, 3705, 3696, 3687, 3637, 3708, 3686, 3637, 3707, 3680, 3705, 3705};

    /**
     * All four fields are assigned once in the constructor. Each collaborator may be null if
     * DownloadCenter returned null, and the guards in the methods below account for that.
     */
    private final ThreadPolicy threadPolicy;
    private final DownloadInfoStore downloadInfoStore;
    private final DownloadServiceDelegate serviceDelegate;
    /**
     * Gates isServiceForeground: when this is false, that method returns false whatever the
     * delegate reports.
     */
    private final boolean foregroundAllowed;

    public DownloadServiceImpl() {
        // Uses the in-process delegate.
        this(false);
    }

    /**
     * The flag chooses which delegate fills serviceDelegate. The foreground setting is read
     * only here, so a later change to that setting does not affect an instance that already
     * exists.
     */
    public DownloadServiceImpl(boolean independentProcess) {
        this.threadPolicy = DownloadCenter.getThreadPolicy();
        this.downloadInfoStore = DownloadCenter.getDownloadInfoStore();
        this.serviceDelegate = independentProcess ? DownloadCenter.getProcessServiceDelegate() : DownloadCenter.getServiceDelegate();
        // The default of false applies when the setting is absent, so foreground reporting stays
        // off unless the setting enables it.
        this.foregroundAllowed = DownloadSettings.getInstance().getBoolean(decode(0, 19, 9923), false);
    }

    @Override
    public boolean isServiceAlive() {
        DownloadServiceDelegate delegate = serviceDelegate;
        // A missing delegate counts as a service that is not alive.
        return delegate != null && delegate.isServiceAlive();
    }

    @Override
    public boolean isServiceForeground() {
        if (foregroundAllowed) {
            DownloadServiceDelegate delegate = serviceDelegate;
            return delegate != null && delegate.isServiceForeground();
        }
        return false;
    }

    @Override
    public void stopForeground(boolean isInterrupt) {
        DownloadServiceDelegate delegate = serviceDelegate;
        if (delegate == null) {
            return;
        }
        // Without a delegate this call does nothing; otherwise isInterrupt is passed on unchanged.
        delegate.stopForeground(isInterrupt);
    }

    @Override
    public void stopAll() {
        // This guard pattern repeats in every ThreadPolicy-backed method below. With a null
        // policy, commands become no-ops and queries return false, null or 0.
        ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.stopAll();
    }

    @Override
    public void clearDownloadData(int id, boolean isForeground) {
        ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.clearDownloadData(id, isForeground);
    }

    @Override
    public void cancel(int id, boolean isForeground) {
        ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.cancel(id, isForeground);
    }

    @Override
    public void pause(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.pause(downloadId);
    }

    @Override
    public void resume(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.resume(downloadId);
    }

    @Override
    public void restart(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.restart(downloadId);
    }

    @Override
    public void retry(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.retry(downloadId);
    }

    @Override
    public boolean canResume(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return false;
        return policy.canResume(downloadId);
    }

    @Override
    public boolean isPaused(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return false;
        return policy.isPaused(downloadId);
    }

    @Override
    public boolean isDownloading(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return false;
        return policy.isDownloading(downloadId);
    }

    @Override
    public List<DownloadInfo> getDownloadInfos(String taskKeyFilter) {
        final ThreadPolicy policy = threadPolicy;
        // Returns null rather than an empty list when there is no policy, so callers must handle
        // null.
        if (policy == null) return null;
        return policy.getDownloadInfos(taskKeyFilter);
    }

    @Override
    public List<DownloadInfo> findDownloadInfos(String filter) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return null;
        return policy.findDownloadInfos(filter);
    }

    @Override
    public List<DownloadInfo> getCachedDownloadInfos(String taskKeyFilter) {
        final DownloadInfoStore infoStore = downloadInfoStore;
        if (infoStore == null) return null;
        // The three cached queries read the store instead of the policy and are split by state.
        // This one returns unfinished infos, queryCachedDownloadInfos returns failed ones and
        // listCachedDownloadInfos returns successful ones.
        return infoStore.getUnfinishedInfos(taskKeyFilter);
    }

    @Override
    public List<DownloadInfo> queryCachedDownloadInfos(String taskKeyFilter) {
        final DownloadInfoStore infoStore = downloadInfoStore;
        if (infoStore == null) return null;
        return infoStore.getFailedInfos(taskKeyFilter);
    }

    @Override
    public final List<DownloadInfo> listCachedDownloadInfos(String taskKeyFilter) {
        final DownloadInfoStore infoStore = downloadInfoStore;
        if (infoStore == null) return null;
        return infoStore.getSuccessInfos(taskKeyFilter);
    }

    @Override
    public DownloadInfo findDownloadInfo(String taskKeyFilter, String groupFilter) {
        // Resolves the key and group to an int id with the same DownloadCenter.getSettingInt
        // lookup that getDownloadId uses, then reads live info through getDownloadInfo.
        return getDownloadInfo(DownloadCenter.getSettingInt(taskKeyFilter, groupFilter));
    }

    @Override
    public final DownloadInfo getDownloadInfo(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy != null) {
            return policy.getDownloadInfo(downloadId);
        }
        return null;
    }

    @Override
    public void addDownloadListener(int downloadId, int groupPriority,
                  DownloadTaskListener request,
                  ListenerType listenerType, boolean autoStart) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.addListener(downloadId, groupPriority, request, listenerType, autoStart);
    }

    @Override
    public void setDownloadListener(int downloadId, int groupPriority,
                  DownloadTaskListener request,
                  ListenerType listenerType, boolean autoStart,
                  boolean isRemote) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.setListener(downloadId, groupPriority, request, listenerType, autoStart, isRemote);
    }

    @Override
    public void removeDownloadListener(int downloadId, int groupPriority,
                  DownloadTaskListener request,
                  ListenerType listenerType, boolean autoStart) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.removeListener(downloadId, groupPriority, request, listenerType, autoStart);
    }

    @Override
    public final void dispatchDownloadEvent(int downloadId, int status) {
        // The callback collection is fetched twice, once for the check and once for the loop. Null
        // entries are skipped.
        if (DownloadCenter.getCallbacks() != null) {
            for (DownloadEventCallback callback : DownloadCenter.getCallbacks()) {
                if (callback != null) {
                    // Each non-null callback receives the same id and status in iteration order.
                    // An exception thrown by one callback propagates and skips the rest.
                    callback.onDownloadEvent(downloadId, status);
                }
            }
        }
    }

    @Override
    public void setDownloadCallback(int downloadId, DownloadCallback callback) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.setDownloadCallback(downloadId, callback);
    }

    @Override
    public final DownloadCallback getDownloadCallback(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return null;
        return policy.getDownloadCallback(downloadId);
    }

    @Override
    public void addCallback(DownloadEventCallback callback) {
        // Registers in DownloadCenter's shared collection, which is the one dispatchDownloadEvent
        // iterates, so the callback is not tied to this instance.
        DownloadCenter.addCallback(callback);
    }

    @Override
    public final ChunkListener getChunkListener(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        ChunkListener result = policy == null ? null : policy.getChunkListener(downloadId);
        // Falls back to DownloadCenter.getNetworkProvider() when there is no policy or the policy
        // has no listener for this id. The result is null only if that provider is also null.
        return result == null ? DownloadCenter.getNetworkProvider() : result;
    }

    @Override
    public UriResolver getUriResolver(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return null;
        return policy.getUriResolver(downloadId);
    }

    @Override
    public void addDownloadChunk(DownloadChunk downloadChunk) {
        // This method and the other store writes below have no null guard, so they need
        // DownloadCenter to have supplied a store.
        downloadInfoStore.addChunk(downloadChunk);
    }

    @Override
    public void updateChunkOffset(int downloadId, int chunkIndex, long curOffset) {
        downloadInfoStore.updateChunkOffset(downloadId, chunkIndex, curOffset);
    }

    @Override
    public final boolean saveDownloadInfo(DownloadInfo info) {
        // Returns the store's boolean result, whereas updateDownloadInfo below makes the same call
        // and discards it.
        return downloadInfoStore.updateDownloadInfo(info);
    }

    @Override
    public final void updateDownloadInfo(DownloadInfo info) {
        downloadInfoStore.updateDownloadInfo(info);
    }

    /**
     * Has an empty body, so calling it has no effect in this implementation.
     */
    @Override
    public final void startService() {
    }

    @Override
    public final List<DownloadChunk> getDownloadChunks(int downloadId) {
        return downloadInfoStore.getDownloadChunks(downloadId);
    }

    @Override
    public final void saveDownloadChunks(int id, List<DownloadChunk> chunks) {
        downloadInfoStore.putChunks(id, chunks);
    }

    @Override
    public final void replaceDownloadChunks(int id, List<DownloadChunk> chunks) {
        downloadInfoStore.syncChunks(id, chunks);
    }

    @Override
    public final long getCurBytes(int id) {
        DownloadInfoStore handler = downloadInfoStore;
        if (handler == null) return 0;
        DownloadInfo info = handler.getDownloadInfo(id);
        if (info == null) return 0;
        int chunkCount = info.getChunkCount();
        // A chunk count of 0 or 1 means a single stream, so the info's own byte count is returned.
        if (chunkCount <= 1) {
            return info.getCurBytes();
        }
        List<DownloadChunk> chunks = downloadInfoStore.getDownloadChunks(id);
        // The stored chunks are summed only when the list has exactly chunkCount entries. With
        // chunkCount 3 and 3 stored chunks, the result is their sumFileLengths total; with only 2
        // stored chunks the method returns 0.
        if (chunks != null && chunks.size() == chunkCount) {
            return DownloadUtils.sumFileLengths(chunks);
        }
        return 0;
    }

    @Override
    public final void startDownload(DownloadConfigBuilder configBuilder) {
        final DownloadServiceDelegate delegate = serviceDelegate;
        if (delegate != null) {
            // A present delegate takes over the start, and nothing is reported.
            delegate.startDownload(configBuilder);
            return;
        }
        if (configBuilder != null) {
            // Without a delegate, a DownloadException with code 1003 is reported through the
            // builder's monitor. The status passed is the info's effective status, or 0 when the
            // builder holds no info. A null builder is dropped without a report.
            DownloadReporter.reportInfo(configBuilder.getMonitor(),
                    configBuilder.getDownloadInfo(),
                    new DownloadException(1003, decode(19, 49, 3605)),
                    configBuilder.getDownloadInfo() != null ? configBuilder.getDownloadInfo().getEffectiveStatus() : 0);
        }
    }

    @Override
    public final void stopDownload(DownloadConfigBuilder configBuilder) {
        final DownloadServiceDelegate delegate = serviceDelegate;
        if (delegate == null) return;
        delegate.stopDownload(configBuilder);
    }

    @Override
    public final void startForeground(int id, Notification notification) {
        final DownloadServiceDelegate delegate = serviceDelegate;
        if (delegate == null) return;
        delegate.startForeground(id, notification);
    }

    @Override
    public final void updateChunkStatus(int downloadId, int chunkId, int status, int curOffset) {
        downloadInfoStore.updateRetryState(downloadId, chunkId, status, curOffset);
    }

    @Override
    public final void updateSubChunkOffset(int downloadId, int preCode, int nowCode, long curOffset) {
        // The id, both codes and the offset go to the store's updateChunkRetry in the same order.
        downloadInfoStore.updateChunkRetry(downloadId, preCode, nowCode, curOffset);
    }

    @Override
    public final boolean removeDownloadInfo(int downloadId) {
        return downloadInfoStore.removeDownloadInfo(downloadId);
    }

    @Override
    public final boolean removeDownloadChunks(int downloadId) {
        // Removes the store record through removeRecord, while clearChunkCache below uses
        // removeChunks; these are separate store operations.
        return downloadInfoStore.removeRecord(downloadId);
    }

    @Override
    public final void clearChunkCache(int downloadId) {
        downloadInfoStore.removeChunks(downloadId);
    }

    @Override
    public final int getDownloadStatus(int downloadId) {
        // Status comes from the DownloadDispatcher singleton, not from the policy's DownloadInfo
        // as in getEffectiveStatus.
        return DownloadDispatcher.getInstance().getDownloadStatus(downloadId);
    }

    @Override
    public final boolean isCacheReady() {
        // Reflects whether the store has initialized; the cached queries above read from that
        // store.
        return downloadInfoStore.isInitialized();
    }

    @Override
    public final int getDownloadId(String taskKey, String group) {
        return DownloadCenter.getSettingInt(taskKey, group);
    }

    @Override
    public void setLogLevel(int level) {
        // Sets the level on the static Logger, so the change affects every instance, not just this
        // one.
        Logger.setLevel(level);
    }

    @Override
    public final boolean isDefaultDownloader() {
        return DownloadCenter.isDefaultDownloader();
    }

    @Override
    public void setSyncMode(int downloadId, boolean isSyncMode) {
        DownloadDispatcher.getInstance().syncMode(downloadId, isSyncMode);
    }

    @Override
    public void clearAll() {
        downloadInfoStore.clearData();
    }

    @Override
    public int getEffectiveStatus(int downloadId) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return 0;
        DownloadInfo info = policy.getDownloadInfo(downloadId);
        // Returns 0 both when there is no policy and when the id is unknown, so callers cannot
        // tell either case apart from a real status of 0.
        return info == null ? 0 : info.getEffectiveStatus();
    }

    @Override
    public final boolean clearDownloadDataIfNeeded(DownloadInfo info) {
        if (info == null) return false;
        // Clears data only when isMissingFileError returns true for the info's status, save path
        // and name.
        boolean deleted = DownloadUtils.isMissingFileError(info.getEffectiveStatus(), info.getSavePath(), info.getName());
        if (deleted) {
            // With flag 33554432 set, the full clearDownloadData path runs with isForeground true.
            // Otherwise only the policy's cache for that id is cleared.
            if (DownloadFlagUtils.hasFlag(33554432)) {
                clearDownloadData(info.getDownloadId(), true);
            } else {
                int downloadId = info.getDownloadId();
                final ThreadPolicy policy = threadPolicy;
                if (policy != null) {
                    policy.clearDownloadCache(downloadId);
                }
            }
        }
        // Returns the result of the check, which is true even when the policy is null and nothing
        // was cleared.
        return deleted;
    }

    @Override
    public void pauseAll(List<String> taskKeyFilter) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        // The filter list is passed through unchanged, null included, for the policy to interpret.
        policy.pauseAll(taskKeyFilter);
    }

    @Override
    public void restartAll(List<String> taskKeyFilter) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.restartAll(taskKeyFilter);
    }

    @Override
    public void setSpeedLimit(int downloadId, long curOffset) {
        final ThreadPolicy policy = threadPolicy;
        if (policy == null) return;
        policy.setSpeedLimit(downloadId, curOffset);
    }

    /**
     * Decodes an XOR-encoded string from {@link #encodedStrings}.
     */
    private static String decode(int start, int end, int key) {
        // Takes the entries from start inclusive to end exclusive and XORs each with key. For
        // example, decode(0, 19, key) yields 19 characters. An end value beyond the array length
        // throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
