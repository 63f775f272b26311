/*
 * Tracks live download controllers keyed by a model's tag, recycles released ones through an idle
 * list, and fans status events out to registered listeners on the main thread. startTask reuses
 * the active controller for a tag, takes one from the idle list, or builds a new
 * DownloadController. releaseTask moves a controller to idle when removeCallback reports true, and
 * at most once every two minutes drops idle controllers stopped more than two minutes ago. The
 * notify methods post to a main-looper Handler, so listener callbacks run on the UI thread in
 * registration order.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.download.api.download.DownloadStateListener;
import com.ss.android.download.api.model.status.DownloadStatusListener;
import com.ss.android.downloadlib.core.DownloadController;
import com.ss.android.downloadlib.core.DownloadManagerApi;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTaskManager {

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile DownloadTaskManager instance;
    /**
     * Copy-on-write, so the cleanup loop in releaseTask iterates a snapshot while other threads
     * add or remove entries.
     */
    private final List<DownloadManagerApi> idleTasks = new CopyOnWriteArrayList();
    private final Map<String, DownloadManagerApi> activeTasks = new ConcurrentHashMap();
    private final CopyOnWriteArrayList<DownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper in the constructor, so the singleton can be created from any thread
     * and still deliver events on the UI thread.
     */
    private Handler mainHandler;
    /**
     * Starts at 0, so the first releaseTask that reaches the throttle check always runs a cleanup.
     */
    private long lastCleanupTime;

    /**
     * Synchronised and rechecks the size, because startTask tested isEmpty without the lock and
     * another thread may have emptied the list since; an empty list falls back to createTask.
     */
    private synchronized void reuseOrCreate(Context context, int adId, DownloadStateListener callback, DownloadModel model) {
        if (idleTasks.size() <= 0) {
            createTask(context, adId, callback, model);
        } else {
            // Takes the oldest entry, since releaseTask appends at the end, so idle controllers
            // are reused first in, first out.
            DownloadManagerApi idleTask = idleTasks.remove(0);
            idleTask.setContext(context).addCallback(adId, callback).setDownloadModel(model).resume();
            activeTasks.put(model.getTag(), idleTask);
        }
    }

    public final DownloadController findTask(String tag) {
        // Returns null for an empty tag, an empty map, or a stored controller that is not a
        // DownloadController.
        if (activeTasks == null || activeTasks.size() == 0 || TextUtils.isEmpty(tag)) {
            return null;
        }
        DownloadManagerApi manager = activeTasks.get(tag);
        if (manager instanceof DownloadController) {
            return (DownloadController) manager;
        }
        return null;
    }

    private DownloadTaskManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final void notifyStart(final DownloadInfo downloadInfo) {
        // The listener list is read when the runnable runs, not when it is posted, so a listener
        // added in between still receives the event.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadStatusListener listener : listeners) {
                    listener.onStart(downloadInfo);
                }
            }
        });
    }

    public final void notifyStartDetail(final DownloadInfo downloadInfo, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadStatusListener listener : listeners) {
                    listener.onStartDetail(downloadInfo, message);
                }
            }
        });
    }

    public final void releaseTask(String listenerTag, int releaseNetwork) {
        if (TextUtils.isEmpty(listenerTag)) {
            return;
        }
        DownloadManagerApi manager = activeTasks.get(listenerTag);
        if (manager == null) {
            return;
        }
        // When removeCallback returns false, the controller stays active under its tag.
        if (manager.removeCallback(releaseNetwork)) {
            idleTasks.add(manager);
            activeTasks.remove(listenerTag);
        }

        long now = System.currentTimeMillis();
        // Throttle: for example, a cleanup at time t blocks the one at t+60 s, while the one at
        // t+130 s runs.
        if (now - lastCleanupTime < 120000L) return;
        lastCleanupTime = now;
        if (idleTasks.isEmpty()) return;

        long threshold = System.currentTimeMillis();
        List<DownloadManagerApi> removedTasks = new ArrayList<>();

        for (DownloadManagerApi manager2 : idleTasks) {
            // Example: an idle controller stopped at 100 s and checked at 250 s has been stopped
            // 150 s, which exceeds 120 s, so its model is removed and it leaves the pool.
            if (!manager2.isRunning() && threshold - manager2.getLastStopTime() > 120000L) {
                manager2.removeDownloadModel();
                removedTasks.add(manager2);
            }
        }

        if (!removedTasks.isEmpty()) {
            // Removal happens in one step after the loop, so the snapshot being iterated is not
            // changed mid-walk.
            idleTasks.removeAll(removedTasks);
        }

    }

    private void createTask(Context context, int adId, DownloadStateListener callback, DownloadModel model) {
        // A null model creates nothing and reports nothing to the caller.
        if (model == null) {
            return;
        }
        DownloadManagerApi task = new DownloadController();
        task.setContext(context).addCallback(adId, callback).setDownloadModel(model).resume();
        activeTasks.put(model.getTag(), task);
    }

    public final void addListener(DownloadStatusListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final void startTask(Context context, int adId, DownloadStateListener callback, DownloadModel model) {
        // A tag is required because it is the map key; without one the call is dropped silently.
        if (model == null || TextUtils.isEmpty(model.getTag())) {
            return;
        }
        DownloadManagerApi manager = activeTasks.get(model.getTag());
        if (manager != null) {
            // An existing controller is rebound with the new context, callback and model, then
            // resumed, and stays under the same key.
            manager.setContext(context).addCallback(adId, callback).setDownloadModel(model).resume();
            return;
        }
        // This check runs without the lock; reuseOrCreate repeats it under the lock before
        // removing anything.
        if (!idleTasks.isEmpty()) {
            reuseOrCreate(context, adId, callback, model);
        } else {
            createTask(context, adId, callback, model);
        }

    }

    public final void stopTask(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        DownloadManagerApi manager = activeTasks.get(tag);
        if (manager != null) {
            // The controller is unbound but stays in activeTasks, so a later startTask with the
            // same tag reuses it.
            manager.unbindDownload();
        }

    }

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    public final void notifyAdEvent(final DownloadModel downloadModel, @Nullable final DownloadExtra extra,
                                    @Nullable final DownloadConfig config) {
        // extra and config may be null and are passed to listeners unchanged.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadStatusListener listener : listeners) {
                    listener.onAdEvent(downloadModel, extra, config);
                }
            }
        });
    }

    public final void notifyEventDetail(final DownloadInfo downloadInfo, final DownloadException exception, final String label) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadStatusListener listener : listeners) {
                    listener.onEventDetail(downloadInfo, exception, label);
                }
            }
        });
    }

    public final void scheduleTask(String linkMode, long delayMillis, DownloadConfig adId, DownloadExtra callback) {
        if (!TextUtils.isEmpty(linkMode)) {
            DownloadManagerApi api = activeTasks.get(linkMode);
            if (api != null) {
                // Runs on an active controller only, in a fixed chained order: config, extra
                // params, cache clear, then bindDownloadId with the long argument.
                api.setConfig(adId).setExtraParams(callback).clearCache().bindDownloadId(delayMillis);
            }
        }
    }

    public final void notifyError(final DownloadInfo downloadInfo, final String message) {
        // Delivered like the other notifications: posted to the main thread and sent to each
        // listener in registration order.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadStatusListener listener : listeners) {
                    listener.onError(downloadInfo, message);
                }
            }
        });
    }
}
