/*
 * Static front for callers of the download engine. Each per-task call asks DownloadDispatcher for
 * the DownloadStorage that handles the id and forwards to it, while list queries and bulk removal
 * go straight to DownloadDispatcher's static methods. A missing handler never throws: reads give
 * null, 0 or false, and commands do nothing. getInstance and newBuilder run init first, so the
 * engine is set up before a caller gets a registry or a builder. Bulk resume and recovery are
 * built from the same query, status and resume calls that callers can use one by one.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.impls.DownloadStorageFactory;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's entry for its users: starts the engine, builds tasks and finds, pauses, resumes,
 * restarts and cancels them, in this process or the independent download process (chosen per
 * task by the dispatcher).
 */
public final class DownloadTaskRegistry {

    /**
     * Only the two listener methods are instance methods and everything else is static, so this
     * single instance exists for them; the private constructor keeps it the only one.
     */
    private static final DownloadTaskRegistry INSTANCE = new DownloadTaskRegistry();

    private DownloadTaskRegistry() {
    }

    /**
     * The context reaches setAppContext only when it is non-null, but DownloadCenter.init runs on
     * every call, including the repeat calls from getInstance and newBuilder.
     */
    public static void init(Context context) {
        if (context != null) {
            DownloadCenter.setAppContext(context);
        }
        DownloadCenter.init(context);
    }

    public static DownloadTaskRegistry getInstance(Context context) {
        init(context);
        return INSTANCE;
    }

    /** A new task for the given context; the caller sets its url, name and path, then download(). */
    public static DownloadConfigBuilder newBuilder(Context context) {
        init(context);
        return new DownloadConfigBuilder();
    }

    /**
     * The dispatcher may return null for an id, which is why every caller below checks the result
     * before using it.
     */
    private static DownloadStorage storage(int id) {
        return DownloadDispatcher.getInstance().getHandler(id);
    }

    public static DownloadInfo getDownloadInfo(int id) {
        DownloadStorage storage = storage(id);
        return storage == null ? null : storage.getDownloadInfo(id);
    }

    /**
     * Maps the url and path to an id through DownloadCenter.getSettingInt, then looks that id up
     * as getDownloadInfo does.
     */
    public static DownloadInfo findInfo(String url, String savePath) {
        return getDownloadInfo(DownloadCenter.getSettingInt(url, savePath));
    }

    public static List<DownloadInfo> getDownloadInfoList(String url) {
        return DownloadDispatcher.getDownloadInfoList(url);
    }

    public static List<DownloadInfo> queryAll(String mimeType) {
        return DownloadDispatcher.queryDownloadInfos(mimeType);
    }

    /**
     * Never returns null: a null list from queryAll gives an empty result, and null entries and
     * entries whose status is -3 are dropped.
     */
    public static List<DownloadInfo> queryUnfinished(String mimeType) {
        List<DownloadInfo> unfinished = new ArrayList<>();
        List<DownloadInfo> all = queryAll(mimeType);
        if (all != null) {
            for (DownloadInfo info : all) {
                if (info != null && info.getStatus() != -3) {
                    unfinished.add(info);
                }
            }
        }
        return unfinished;
    }

    public static int getDownloadStatus(int id) {
        DownloadInfo info = getDownloadInfo(id);
        // 0 stands for both an unknown id and a record whose status is 0.
        return info == null ? 0 : info.getStatus();
    }

    public static boolean isDownloading(int id) {
        DownloadStorage storage = storage(id);
        return storage != null && storage.isDownloading(id);
    }

    public static boolean isTaskPending(int id) {
        DownloadInfo info = getDownloadInfo(id);
        // Pending means the stored record is in a status that DownloadStatusUtils counts as active
        // while its storage is not downloading it; the record and the handler are looked up
        // separately.
        return info != null && DownloadStatusUtils.isActiveStatus(info.getStatus()) && !isDownloading(id);
    }

    public static void pause(int id) {
        DownloadStorage storage = storage(id);
        if (storage != null) {
            storage.pause(id);
        }
    }

    public static void resume(int id) {
        DownloadStorage storage = storage(id);
        if (storage != null) {
            storage.resume(id);
        }
    }

    public static void restart(int id) {
        DownloadStorage storage = storage(id);
        if (storage != null) {
            storage.restart(id);
        }
    }

    /** Stops a task; with deleteFile its files and record go too. */
    public static void cancel(int id, boolean deleteFile) {
        DownloadStorage storage = storage(id);
        if (storage != null) {
            storage.cancel(id, deleteFile);
        }
    }

    public static void clearDownloadData(List<String> mimeTypes) {
        DownloadDispatcher.removeDownloads(mimeTypes);
    }

    public static void restartTasks(List<String> mimeTypes) {
        // Unlike the per-id calls, this always goes to the in-process storage instead of asking
        // the dispatcher.
        DownloadStorage storage = DownloadStorageFactory.getStorage(false);
        if (storage != null) {
            storage.restartAll(mimeTypes);
        }
    }

    /** Resumes the failed and paused tasks of the given mime types. */
    public static void resumeTasks(List<String> mimeTypes) {
        if (mimeTypes == null) {
            return;
        }
        for (String mimeType : mimeTypes) {
            // queryUnfinished has already dropped null entries, so getStatus and getId are called
            // without checks.
            for (DownloadInfo info : queryUnfinished(mimeType)) {
                // Only statuses -1 and -2 are resumed; other unfinished statuses are left alone.
                if (info.getStatus() == -1 || info.getStatus() == -2) {
                    resume(info.getId());
                }
            }
        }
    }

    /** Tasks left running when the process died are resumed if they can go on. */
    public static void recoverCacheDownloadInfo() {
        DownloadInfoStore cache = DownloadCenter.getDownloadInfoStore();
        if (cache == null) {
            return;
        }
        for (DownloadInfo info : cache.getUnfinishedInfos(null)) {
            // Same test as isTaskPending, but it uses the status in the cached record instead of
            // one fetched again through the dispatcher.
            if (DownloadStatusUtils.isActiveStatus(info.getStatus()) && !isDownloading(info.getId())) {
                resume(info.getId());
            }
        }
    }

    public static ExtraConfig getExtraConfig() {
        return DownloadCenter.getExtraConfig();
    }

    public static DownloadCallback getDownloadCallback(int id) {
        DownloadStorage storage = storage(id);
        return storage == null ? null : storage.getDownloadCallback(id);
    }

    public static UriResolver getUriResolver(int id) {
        DownloadStorage storage = storage(id);
        return storage == null ? null : storage.getUriResolver(id);
    }

    public void addMainListener(int id, DownloadTaskListener listener) {
        DownloadStorage storage = storage(id);
        if (storage != null && listener != null) {
            // The listener's hashCode is its key, so registering the same object again uses the
            // same key; a null listener or an id with no handler is ignored.
            storage.addDownloadListener(id, listener.hashCode(), listener, ListenerType.PRIMARY, true);
        }
    }

    public void setMainListener(int id, DownloadTaskListener listener) {
        DownloadStorage storage = storage(id);
        if (storage != null && listener != null) {
            storage.setDownloadListener(id, listener.hashCode(), listener, ListenerType.PRIMARY, true, true);
        }
    }
}
