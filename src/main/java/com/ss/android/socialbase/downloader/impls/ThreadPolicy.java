/*
 * Keeps a config builder per task id, holding the task's listeners and callbacks, and turns public
 * commands into calls on the subclass's running tasks and on the stored DownloadInfo records.
 * startTask and mergeTask put builders in the map. resume, retry and restart all end in startTask.
 * cancel, clearDownloadData and clearDownloadCache take builders out again. A command for a task
 * that is not running edits its stored record instead; for example, pause marks an active record
 * -2. The subclass supplies the running side: submitting, finding, cancelling, removing and
 * listing tasks.
 */
package com.ss.android.socialbase.downloader.impls;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.scheduler.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine of one process: keeps the config of each task it was given (its listeners and
 * callbacks), runs tasks through the subclass's task manager and carries out pause, resume,
 * restart, cancel and delete on them and on their stored records.
 */
public abstract class ThreadPolicy {

    /**
     * Store of DownloadInfo records and their chunks. Every status read and every persisted change
     * below goes through it.
     */
    protected final DownloadInfoStore downloadCache = DownloadCenter.getDownloadInfoStore();
    /**
     * Maps task id to the builder that carries its listeners. SparseArray is not thread-safe, so
     * every access here takes this array's own lock.
     */
    private final SparseArray<DownloadConfigBuilder> builders = new SparseArray<>();

    /**
     * Called by startTask only after the builder is in the map, so getBuilder already returns it
     * while the task is being set up.
     */
    public abstract void submitTask(int id, DownloadConfigBuilder builder);

    public abstract void cancelTask(int id);

    protected abstract DownloadTask getTask(int id);

    public abstract List<Integer> getTaskIds();

    public abstract boolean isTaskRunning(int id);

    public abstract void removeTask(DownloadTask task);

    public abstract void removeTaskById(int id);

    /** Runs a task, or adds its listeners to the one already running under the same id. */
    public void startTask(DownloadConfigBuilder builder) {
        DownloadInfo info = builder == null ? null : builder.getManager();
        if (info == null) {
            return;
        }
        int id = info.getId();
        DownloadConfigBuilder running = getBuilder(id);
        // A live task keeps its own builder and only gains the new listeners. No second task is
        // submitted for the same id.
        if (running != null && isTaskRunning(id)) {
            running.mergeFrom(builder);
            return;
        }
        // A stopped or unknown task's builder is replaced outright, so any listeners on the older
        // builder are dropped.
        synchronized (builders) {
            builders.put(id, builder);
        }
        submitTask(id, builder);
    }

    /** Adds a builder's listeners to the known config of its task. */
    public void mergeTask(DownloadConfigBuilder builder) {
        DownloadInfo info = builder == null ? null : builder.getManager();
        if (info == null) {
            return;
        }
        DownloadConfigBuilder known = getBuilder(info.getId());
        // Unlike startTask, this never submits, so the merged listeners wait until the task is
        // started or resumed.
        if (known == null) {
            synchronized (builders) {
                builders.put(info.getId(), builder);
            }
        } else {
            known.mergeFrom(builder);
        }
    }

    protected DownloadConfigBuilder getBuilder(int id) {
        synchronized (builders) {
            return builders.get(id);
        }
    }

    public void onTaskPaused(DownloadConfigBuilder builder) {
        if (builder != null && builder.getManager() != null) {
            pause(builder.getManager().getId());
        }
    }

    /** A task reached a status: a finished task leaves the running set. */
    public void onStatusChanged(int id, int status) {
        // These are the codes that ListenerDispatcher sends to onFailure, onSuccess and onCancel.
        // Pause (-2) keeps the task in the running set.
        if (status == -3 || status == -1 || status == -4) {
            removeTaskById(id);
        }
    }

    public DownloadInfo getDownloadInfo(int id) {
        return downloadCache == null ? null : downloadCache.getDownloadInfo(id);
    }

    public List<DownloadInfo> getDownloadInfos(String url) {
        return downloadCache == null ? null : downloadCache.getInfosByName(url);
    }

    public List<DownloadInfo> findDownloadInfos(String url) {
        return getDownloadInfos(url);
    }

    public boolean isDownloading(int id) {
        DownloadInfo info = getDownloadInfo(id);
        if (info == null) {
            return isTaskRunning(id);
        }
        // Either source is enough. A record with an active status counts even with no live task,
        // and a live task counts even if its record lags.
        return DownloadStatusUtils.isActiveStatus(info.getStatus()) || isTaskRunning(id);
    }

    public boolean isPaused(int id) {
        DownloadInfo info = getDownloadInfo(id);
        // Only the stored record decides. A task paused in memory whose record still shows another
        // status reads as not paused.
        return info != null && info.getStatus() == -2;
    }

    public boolean canResume(int id) {
        DownloadInfo info = getDownloadInfo(id);
        // No record means no resume point, so this returns false.
        return info != null && info.isBreakpointAvailable();
    }

    public void pause(int id) {
        // A live task pauses itself. The record is touched here only when no task exists.
        DownloadTask task = getTask(id);
        if (task != null) {
            task.pause();
            return;
        }
        DownloadInfo info = getDownloadInfo(id);
        // Only an active record is rewritten. A finished, failed or already paused record stays as
        // it is.
        if (info != null && DownloadStatusUtils.isActiveStatus(info.getStatus())) {
            info.setStatus(-2);
            downloadCache.updateDownloadInfo(info);
        }
    }

    public void pauseAll(List<String> mimeTypes) {
        // Walks a copy of the ids, so tasks leaving the running set during the loop don't disturb
        // the iteration.
        for (Integer id : new ArrayList<>(getTaskIds())) {
            pause(id);
        }
    }

    public void stopAll() {
        pauseAll(null);
    }

    /** Continues a task from its stored bytes. */
    public void resume(int id) {
        DownloadConfigBuilder builder = getBuilder(id);
        // With no builder in memory, one is rebuilt from the stored record. If there is no record
        // either, there is nothing to continue and the call does nothing.
        if (builder == null) {
            DownloadInfo info = getDownloadInfo(id);
            if (info == null) {
                return;
            }
            builder = new DownloadConfigBuilder(info);
        } else if (builder.getManager() != null) {
            DownloadInfo stored = getDownloadInfo(id);
            if (stored != null) {
                // Refreshes the kept builder's info from the stored record, so the task continues
                // from the stored progress rather than the in-memory copy.
                builder.getManager().copyFrom(stored, false);
            }
        }
        // If the task is still running, startTask only merges this builder into it.
        startTask(builder);
    }

    public void retry(int id) {
        resume(id);
    }

    /** Starts a task again from its first byte. */
    public void restart(int id) {
        DownloadTask task = getTask(id);
        // The live task is cancelled and dropped first, so the resume below cannot merge into it
        // and starts a new one.
        if (task != null) {
            task.cancel();
            removeTaskById(id);
        }
        DownloadInfo info = getDownloadInfo(id);
        // Temp file, download state and chunks are all cleared and the reset record is written
        // before resume, so resume copies the reset state and starts from zero.
        if (info != null) {
            deleteTempFile(info);
            info.resetDownloadState();
            downloadCache.removeChunks(id);
            downloadCache.updateDownloadInfo(info);
        }
        resume(id);
    }

    public void restartAll(List<String> mimeTypes) {
        for (Integer id : new ArrayList<>(getTaskIds())) {
            restart(id);
        }
    }

    /** Stops a task and forgets it; with deleteFile its files and record go too. */
    public void cancel(int id, boolean deleteFile) {
        // The record is read before cancelTask, so its state from before the cancel is what gets
        // marked -4.
        DownloadInfo info = getDownloadInfo(id);
        cancelTask(id);
        if (info != null) {
            info.setStatus(-4);
            // With deleteFile the record and files are removed, so the -4 is never stored. Without
            // it, the record keeps -4.
            if (deleteFile) {
                clearDownloadData(id, true);
            } else {
                downloadCache.updateDownloadInfo(info);
            }
        }
        // Dropping the builder makes later addListener, setListener and callback calls for this id
        // do nothing until it is started or merged again.
        synchronized (builders) {
            builders.remove(id);
        }
    }

    public void clearDownloadData(int id, boolean deleteTarget) {
        DownloadInfo info = getDownloadInfo(id);
        cancelTask(id);
        if (info != null) {
            deleteTempFile(info);
            // The temp file always goes; the finished file at its save path goes only when
            // deleteTarget is set.
            if (deleteTarget) {
                DownloadUtils.deleteFileIfExists(info.getSavePath(), info.getName());
            }
        }
        clearDownloadCache(id);
    }

    public void clearDownloadCache(int id) {
        // Chunks, the record and the builder are all removed, with no running task touched.
        // clearDownloadData cancels first.
        downloadCache.removeChunks(id);
        downloadCache.removeDownloadInfo(id);
        synchronized (builders) {
            builders.remove(id);
        }
    }

    private static void deleteTempFile(DownloadInfo info) {
        // Both parts are needed to name the file. The result of delete is not checked, so a
        // missing file is not an error.
        if (info.getTempPath() != null && info.getTempName() != null) {
            new File(info.getTempPath(), info.getTempName()).delete();
        }
    }

    public void setSpeedLimit(int id, long bytesPerSecond) {
        DownloadInfo info = getDownloadInfo(id);
        // Changes only the record the store returns. Builders and running tasks are not touched
        // here.
        if (info != null) {
            info.setThrottleSpeed(bytesPerSecond);
        }
    }

    public void addListener(int id, int hash, DownloadTaskListener listener, ListenerType kind, boolean notify) {
        DownloadConfigBuilder builder = getBuilder(id);
        // Listeners can only join a task whose builder is known, which means after startTask or
        // mergeTask.
        if (builder != null) {
            builder.addSegment(hash, listener, kind, notify);
        }
    }

    public void setListener(int id, int hash, DownloadTaskListener listener, ListenerType kind, boolean notify,
                            boolean replace) {
        DownloadConfigBuilder builder = getBuilder(id);
        if (builder == null) {
            return;
        }
        // Removing first keeps the same listener from being registered twice under this kind.
        if (replace) {
            builder.removeSegment(hash, listener, kind, notify);
        }
        builder.addSegment(hash, listener, kind, notify);
    }

    public void removeListener(int id, int hash, DownloadTaskListener listener, ListenerType kind, boolean notify) {
        DownloadConfigBuilder builder = getBuilder(id);
        if (builder != null) {
            builder.removeSegment(hash, listener, kind, notify);
        }
    }

    public void setDownloadCallback(int id, DownloadCallback callback) {
        DownloadConfigBuilder builder = getBuilder(id);
        if (builder != null) {
            builder.setDownloadInfo(callback);
        }
    }

    public DownloadCallback getDownloadCallback(int id) {
        DownloadConfigBuilder builder = getBuilder(id);
        // Each of these getters returns null when no builder is known for the id.
        return builder == null ? null : builder.getDownloadCallback();
    }

    public ChunkListener getChunkListener(int id) {
        DownloadConfigBuilder builder = getBuilder(id);
        return builder == null ? null : builder.getExtraInfo();
    }

    public UriResolver getUriResolver(int id) {
        DownloadConfigBuilder builder = getBuilder(id);
        return builder == null ? null : builder.getHeaderProvider();
    }
}
