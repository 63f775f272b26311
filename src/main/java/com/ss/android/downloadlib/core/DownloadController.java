/*
 * Binds one download model, with its config, extra params and a map of state listeners, and drives
 * that download from lookup to start or resume, with listener work done on the main thread. The
 * setters store their values and copy config, extra and model into AdInfoManager under downloadId.
 * resume marks the controller running and starts a QueryTask that finds any existing DownloadInfo
 * for the URL and checks the installed app version. bindDownloadId then either shows an ad dialog,
 * opens a deep link in a browser, or calls startDownloadIfNeeded, which continues an existing task
 * in handleDownloadState or starts a new one in scheduleCallbacks. Status and browser-switch
 * results come back as messages on mainHandler to onMessage, and removeCallback shuts everything
 * down once the last listener is gone.
 */
package com.ss.android.downloadlib.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.downloadad.api.model.DownloadExtras;
import com.ss.android.downloadad.api.model.AdDownloadModel;
import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadsdk.api.config.PermissionCallback;
import com.ss.android.downloadapi.base.callback.DefaultStatusListener;
import com.ss.android.download.api.model.DownloadHelper;
import com.ss.android.downloadad.api.model.builder.DownloadConfigBuilder;
import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.download.api.download.DownloadStateListener;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.AdInfoStore;
import com.ss.android.downloadlib.core.model.AppCheckResult;
import com.ss.android.downloadlib.core.model.AppStatusManager;
import com.ss.android.downloadlib.launch.AppLauncher;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.launch.DownloadUtils;
import com.ss.android.downloadlib.launch.MessageHandler;
import com.ss.android.downloadlib.launch.ProgressCallback;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.appdownloader.DownloadLauncher;
import com.ss.android.socialbase.appdownloader.callback.AppDownloadListener;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageListener so that messages sent to mainHandler, including ones this class sends
 * to itself, are delivered to onMessage.
 */
public class DownloadController implements DownloadManagerApi, MessageHandler.MessageListener {

    /**
     * Character data that decode reads by range; the ranges passed in this class run back to back
     * from 0 to 294, each read with its own key.
     */
    private static short[] ENCODED = {9466, 9466, 9450, 9441, 9465, 9440, 9442, 9441, 9455, 9450, 9451, 9468, 9425,
            9453, 9455, 9442, 9442, 9452, 9455, 9453, 9445, 9425, 9466, 9465, 9447, 9453, 9451, 9883, 9872, 9864, 9873,
            9875, 9872, 9886, 9883, 9888, 9882, 9865, 9882, 9873, 9867, 9888, 9872, 9871, 9867, 2996, 2999, 2997, 3005,
            2953, 2979, 2981, 2995, 2953, 2981, 3001, 2992, 2978, 2980, 2995, 2992, 2953, 3002, 3007, 2981, 2978, 2995,
            3000, 2995, 2980, 7273, 7292, 7275, 7295, 7286, 7275, 7284, 7259, 7276, 7277, 7277, 7286, 7287, 7258, 7285,
            7280, 7290, 7282, 7246, 7280, 7277, 7281, 7255, 7292, 7278, 7261, 7286, 7278, 7287, 7285, 7286, 7288, 7293,
            7292, 7275, 7225, 7290, 7286, 7287, 7277, 7280, 7287, 7276, 7292, 7225, 7293, 7286, 7278, 7287, 7285, 7286,
            7288, 7293, 7221, 7225, 7274, 7277, 7288, 7277, 7276, 7274, 7203, 8626, 8629, 8608, 8627, 8629, 8673, 8613,
            8622, 8630, 8623, 8621, 8622, 8608, 8613, 8673, 8615, 8608, 8616, 8621, 8612, 8613, 8685, 8673, 8616, 8613,
            8700, 8689, 396, 392, 404, 414, 406, 418, 412, 397, 397, 418, 408, 403, 412, 415, 401, 408, 418, 398, 394,
            404, 393, 414, 405, 6602, 6595, 6604, 6598, 6606, 6599, 6630, 6605, 6613, 6604, 6606, 6605, 6595, 6598, 6530,
            6603, 6598, 6552, 5346, 5306, 5308, 5303, 5278, 5291, 5308, 5288, 5281, 5308, 5283, 5260, 5307, 5306, 5306,
            5281, 5280, 5261, 5282, 5287, 5293, 5285, 5364, 2082, 2083, 2072, 2083, 2095, 2084, 2083, 2089, 2157, 2111,
            2088, 2080, 2082, 2107, 2088, 2062, 2092, 2081, 2081, 2095, 2092, 2094, 2086, 2110, 2060, 2083, 2089, 2048,
            2088, 2110, 2110, 2092, 2090, 2088, 2110, 2145, 2157, 2089, 2082, 2106, 2083, 2081, 2082, 2092, 2089, 2072,
            2111, 2081, 2167, 4174, 4165, 4170, 4169, 4167, 4174, 4212, 4174, 4166, 4187, 4191, 4178, 4212, 4167, 4162,
            4184, 4191, 4174, 4165, 4174, 4185, 7804};

    /**
     * One character, taken from the final slot of ENCODED.
     */
    private static final String TAG = decode(293, 294, 7706);

    /**
     * Bound to the main looper, so onMessage, notifyCallbacks and the messages posted from
     * scheduleCallbacks and bindDownloadId all run on the main thread; removeCallback drops
     * everything still pending on it.
     */
    private final MessageHandler mainHandler = new MessageHandler(Looper.getMainLooper(), this);

    /**
     * Values are either a DownloadStateListener or a SoftReference to one, depending on a setting
     * read in putCallback.
     */
    private final Map<Integer, Object> callbacks = new ConcurrentHashMap<>();

    /**
     * Handed to startDownload and registered with DownloadTaskRegistry for the task id; it is
     * built with mainHandler, the same handler onMessage listens on.
     */
    private final DownloadTaskListener downloadListener = new DownloadTaskHandler.StatusMessageListener(mainHandler);

    /**
     * Held weakly so the controller does not keep a Context alive; getContext falls back to the
     * global context once it is cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * Stays -1 until setDownloadModel or bindDownloadId with a positive id sets it, and it is the
     * key for every AdInfoManager and EventLogger call, so setters called earlier store their
     * values under -1.
     */
    private long downloadId = -1;

    /**
     * resume, scheduleCallbacks and bindDownloadId dereference this without a null check, so
     * setDownloadModel must run before them.
     */
    private DownloadModel downloadModel = null;

    /**
     * Null means getConfigOrDefault builds a default on each call.
     */
    private DownloadConfig config = null;

    private DownloadExtra extraParams = null;

    /**
     * Created lazily by getDownloadHelper and dropped in removeCallback, so a new one is built
     * after the controller restarts.
     */
    private DownloadHelper downloadHelper;

    /**
     * Only clearCache and resetState touch this, and both only clear it.
     */
    private SoftReference<Object> cache;

    private DownloadTaskHandler taskHandler = new DownloadTaskHandler();

    /**
     * Schedules start and resume work; its isCancelled flag is checked at the top of each
     * VoidCallback, and handleDownloadState cancels it for final statuses.
     */
    private DownloadStarter eventHandler = new DownloadStarter(mainHandler);

    /**
     * Latest known task info, set by status messages in onMessage and by QueryTask, and cleared by
     * removeCallback; many branches test it for null to choose between continuing a task and
     * starting a new one.
     */
    private DownloadInfo downloadInfo;

    /**
     * The info that cancelAll marked with status -4, compared by identity when a query result
     * arrives.
     */
    private DownloadInfo cancelledInfo;

    /**
     * True when the config check mode is 0; recomputed in every setConfig call and passed to
     * getStatusCode.
     */
    private boolean needsCheck;

    /**
     * Set by resume and cleared only when removeCallback empties the listener map; while false,
     * onMessage drops every message.
     */
    private boolean running;

    /**
     * At most one query runs at a time: resume cancels an unfinished one before starting the next,
     * and removeCallback cancels it on stop.
     */
    private QueryTask queryTask;

    private long lastStopTime;

    /**
     * Read once at construction; chooses between addMainListener and setMainListener each time the
     * listener is registered for a task.
     */
    private final boolean resumeEnabled = DownloadSettings.getGlobal().isEnabled(decode(0, 27, 9358));

    /**
     * A status code of 1 from the handler ends the attempt here, with an optional status 1 report
     * and a reset; any other code goes on to handleDownloadState, with report passed along as its
     * showDialog flag.
     */
    private void startDownloadIfNeeded(boolean report) {
        int status = taskHandler.getStatusCode(needsCheck);

        if (status != 1) {
            handleDownloadState(report);
            return;
        }

        if (report) {
            EventLogger.getInstance().reportStatus(downloadId, 1);
        }

        resetState();

        return;
    }

    private DownloadHelper getDownloadHelper() {
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper();
        }
        return downloadHelper;
    }

    /**
     * Message 3 carries a DownloadInfo status update, 4 is the delayed follow-up that
     * bindDownloadId posts after a browser open, and 5 is a second switch result; other values are
     * ignored.
     */
    @Override
    public final void onMessage(Message msg) {

        // Messages that arrive before resume or after the last listener is removed are dropped
        // here.
        if (msg == null || !running) {
            return;
        }

        switch (msg.what) {
            case 3:
                downloadInfo = (DownloadInfo) msg.obj;
                taskHandler.handleStatusMessage(msg, getDownloadHelper(), callbacks);
                break;
            case 4: {
                // When the global ad listener is intercepting, the switch is left to it: nothing
                // is reported and no download starts.
                if (DownloadGlobals.getAdListener() != null && DownloadGlobals.getAdListener().isIntercepting()) {
                    break;
                }

                EventLogger.getInstance().reportSwitch(downloadId, false, 2);
                // false is passed so that status 2 is not reported again on this fallback.
                startDownloadIfNeeded(false);
                break;
            }
            case 5: {
                if (DownloadGlobals.getAdListener() != null && DownloadGlobals.getAdListener().isIntercepting()) {
                    break;
                }

                EventLogger.getInstance().reportSwitch(downloadId, false, 1);

                // A finished-state info is routed through handleDownloadState; otherwise only the
                // local state is reset.
                if (taskHandler.isFinishedState(downloadInfo)) {
                    handleDownloadState(false);
                } else {
                    resetState();
                }

                break;
            }
            default:
                break;
        }

        return;
    }

    /**
     * statCode is the id returned by startDownload and picks the per-task settings; when the
     * setting read here is above 1 (default 1) and the model has a package name, the record also
     * notes whether that package is installed.
     */
    private StatRecord createStatRecord(DownloadModel model, int statCode) {
        StatRecord record = new StatRecord(model, getConfigOrDefault(), getExtraOrDefault(), statCode);
        DownloadSettings settings = DownloadSettings.forId(statCode);

        boolean installed;
        if (settings.optInt(decode(27, 45, 9983), 1) > 1) {
            try {
                String packageName = downloadModel.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    // getPackageInfo throws when the package is absent, so in that case the catch
                    // skips setAppInstalled and the record keeps its default value.
                    installed = DownloadGlobals.getContext().getPackageManager().getPackageInfo(packageName, 0) != null;
                    record.setAppInstalled(installed);
                }
            } catch (Throwable ignored) {
            }
        }

        return record;
    }

    /**
     * Prefers the Context given to setContext and falls back to the global one when none was given
     * or it has been collected.
     */
    private Context getContext() {
        if (contextRef == null || contextRef.get() == null) {
            return DownloadGlobals.getContext();
        }
        return contextRef.get();
    }

    /**
     * Starts a brand-new download: the scheduled start uses task id 0 and zero current and total
     * bytes, unlike the resume path in handleDownloadState.
     */
    private void scheduleCallbacks() {

        eventHandler.setModel(new AdInfoManager.ModelHolder(downloadId, downloadModel,
                getConfigOrDefault(), getExtraOrDefault()));
        eventHandler.scheduleDownload(0, 0L, 0L, new VoidCallback() {
            @Override
            public final void onReady() {
                if (eventHandler.isCancelled()) {
                    return;
                }

                for (DownloadStateListener l : DownloadTaskHandler.getDownloadListeners(callbacks)) {
                    l.onDownloadStart(downloadModel, getExtraOrDefault());
                }

                // A result of 0 means no task was started; any other value is the new task id and
                // keys the stat record.
                int result = taskHandler.startDownload(DownloadGlobals.getContext(), downloadListener);
                StatRecord record = createStatRecord(downloadModel, result);

                AdInfoManager.getInstance().putRecord(record);
                record.setDownloadId(result);
                record.setStartTime(System.currentTimeMillis());
                // Start bytes are 0 because this path always begins from scratch; the resume path
                // records the current byte count instead.
                record.setStartBytes(0L);

                if (result != 0) {
                    DownloadInfo info = downloadInfo;
                    if (info == null) {
                        taskHandler.ensureCallback();
                    } else {
                        taskHandler.onDownloadStatusChanged(info);
                    }
                } else {
                    // On failure a placeholder info with status -1 goes through the normal
                    // status-message path, so listeners see the failure just as they would a real
                    // task update.
                    DownloadInfo info = new DownloadInfo.Builder(downloadModel.getDownloadUrl()).build();
                    info.setStatus(-1);
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = info;
                    mainHandler.sendMessage(msg);

                    EventLogger.getInstance().reportDownloadProgress(downloadId, new DownloadException(2,
                            decode(132, 159, 8641)));
                    AppUtils.reportCurrentStack();
                }

                // True when an info is already known at this point, for example one set by a
                // status message.
                boolean dialogShown = downloadInfo != null;

                if (taskHandler.shouldSkipDialog(dialogShown)) {
                    resetState();
                }
            }
        });
    }

    /**
     * running is set first so status messages are handled as soon as they arrive; config and extra
     * are copied again under the current downloadId in case they were set before the model.
     */
    @Override
    public final void resume() {

        DefaultStatusListener adDownloadController = null;

        running = true;
        AdInfoManager.getInstance().putConfig(downloadId, getConfigOrDefault());
        AdInfoManager.getInstance().putExtra(downloadId, getExtraOrDefault());

        taskHandler.setDownloadId(downloadId);

        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }

        queryTask = new QueryTask();
        // The query gets the download URL and the package name; only the URL is read in
        // doInBackground.
        ProgressCallback.executeTask(queryTask,
                new String[]{downloadModel.getDownloadUrl(), downloadModel.getPackageName()});

        // When the setting is 1 (also the default) a DefaultStatusListener is registered once
        // under Integer.MIN_VALUE, and it then counts as a listener in removeCallback.
        if (DownloadGlobals.getSettings().optInt(decode(272, 293, 4139), 1) == 1
                && callbacks.get(Integer.MIN_VALUE) == null) {
            adDownloadController = new DefaultStatusListener();
            putCallback(Integer.MIN_VALUE, adDownloadController);
        }

        return;
    }

    /**
     * With a known info that is at status -3 or still downloading in the registry, the existing
     * task is continued; otherwise a new download is started, after a storage permission check
     * when the download mode is 0.
     */
    private void handleDownloadState(boolean showDialog) {

        if (downloadInfo != null) {

            boolean taskExists;
            if (downloadInfo.getStatus() == -3) {
                taskExists = true;
            } else {
                taskExists = DownloadTaskRegistry.isDownloading(downloadInfo.getId());
            }

            if (taskExists) {
                new StringBuilder(decode(70, 132, 7193)).append(downloadInfo.getStatus());
                taskHandler.onDownloadStatusChanged(downloadInfo);

                if (downloadInfo != null && downloadModel != null) {
                    downloadInfo.setExternalTag(downloadModel.getExtraData());
                }

                StatRecord record;

                int id = downloadInfo.getId();
                int status = downloadInfo.getStatus();
                record = AdInfoManager.getInstance().getStatRecord(downloadInfo);
                // For these three statuses the task is resumed from its current bytes; for
                // example, an info at status -2 with 4096 of 10000 bytes sets the record's start
                // bytes to 4096 and schedules with id, 4096 and 10000.
                if ((status == -4)
                        || (status == -2)
                        || (status == -1)) {

                    if (record != null) {
                        record.setStartTime(System.currentTimeMillis());
                        record.setStartBytes(downloadInfo.getCurBytes());
                    }

                    // The info is marked as not a first download before the resume is scheduled.
                    downloadInfo.setFirstDownload(false);
                    eventHandler.setModel(new AdInfoManager.ModelHolder(downloadId, downloadModel,
                            getConfigOrDefault(), getExtraOrDefault()));
                    eventHandler.scheduleDownload(id, downloadInfo.getCurBytes(), downloadInfo.getTotalBytes(),
                            new VoidCallback() {
                                @Override
                                public final void onReady() {
                                    if (eventHandler.isCancelled()) {
                                        return;
                                    }

                                    DownloadLauncher.getInstance()
                                            .handleDownloadStatus(DownloadGlobals.getContext(), id, status);
                                }
                            });
                    return;
                }

                // For a final status any pending scheduled start is cancelled before the launcher
                // handles the status and the install result is processed.
                if (InstallCallbackHelper.isFinalStatus(status)) {
                    eventHandler.cancel();
                }

                DownloadLauncher.getInstance().handleDownloadStatus(DownloadGlobals.getContext(), id, status);
                InstallCallbackHelper.handleInstallResult(record, downloadInfo, status);

                return;
            }
        }

        // showDialog is true only when startDownloadIfNeeded was called with report set, as from
        // bindDownloadId.
        if (showDialog) {
            EventLogger.getInstance().reportStatus(downloadId, 2);
        }

        int status = DownloadUtils.getDownloadMode(downloadModel);

        if (status != 0) {
            scheduleCallbacks();
        } else {
            // If permission is denied nothing happens; the download starts only in onGranted.
            taskHandler.checkStoragePermission(new PermissionCallback() {
                @Override
                public final void onDenied(String url) {
                }

                @Override
                public final void onGranted() {
                    scheduleCallbacks();
                }
            });
        }

        return;
    }

    /**
     * A null listener is ignored and an existing key is replaced; the setting decides whether the
     * map holds the listener strongly or through a SoftReference that the collector may clear.
     */
    private DownloadController putCallback(int type, DownloadStateListener listener) {

        if (listener != null) {
            if (DownloadGlobals.getSettings().optInt(decode(45, 70, 3030)) == 1) {
                callbacks.put(type, listener);
            } else {
                callbacks.put(type, new SoftReference<Object>(listener));
            }
        }

        return this;
    }

    /**
     * Passing null keeps getExtraOrDefault on its default; the copy in AdInfoManager uses the
     * current downloadId, which is -1 if no model has been set yet.
     */
    @Override
    public final DownloadManagerApi setExtraParams(DownloadExtra extraParams) {
        this.extraParams = extraParams;
        AdInfoManager.getInstance().putExtra(downloadId, getExtraOrDefault());
        return this;
    }

    /**
     * A null Context leaves any earlier weak reference in place but is still passed to
     * initContext.
     */
    @Override
    public final DownloadManagerApi setContext(Context context) {

        if (context != null) {
            contextRef = new WeakReference<>(context);
        }

        DownloadGlobals.initContext(context);

        return this;
    }

    /**
     * A positive id whose model is known in AdInfoManager rebinds the controller to that model; a
     * non-positive id only reports the current stack and the method goes on with the model it
     * already has.
     */
    @Override
    public final void bindDownloadId(long downloadId) {

        boolean dialogShown;

        boolean confirmed;

        DownloadModel model;

        if (downloadId > 0) {
            model = AdInfoManager.getInstance().getModel(downloadId);
            if (model != null) {
                this.downloadModel = model;
                this.downloadId = downloadId;
                taskHandler.setDownloadId(this.downloadId);
            }
        } else {
            AppUtils.reportCurrentStack();
        }

        getContext();
        // When the ad dialog is shown, the dialog takes over and nothing else is started here.
        dialogShown = taskHandler.tryShowAdDialog();

        if (dialogShown) {
            return;
        }

        // The browser path is tried only when the setting is 0 (also the default) and the helper
        // accepts both the model and the current info.
        confirmed = DownloadGlobals.getSettings().optInt(decode(159, 182, 509), 0) == 0
                && BrowserOpenHelper.supportsModel(downloadModel) && BrowserOpenHelper.supportsInfo(downloadInfo);

        if (confirmed) {
            String url = downloadModel.getDeepLink().getOpenUrl();
            EventLogger.getInstance().reportStatus(this.downloadId, 2);
            confirmed = AppLauncher.openInBrowser(DownloadGlobals.getContext(), url);

            // After a successful browser open, message 4 with the model id is posted after the
            // helper's delay, and onMessage then starts the fallback download unless an ad
            // listener is intercepting.
            if (confirmed) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = downloadModel.getId();
                mainHandler.sendMessageDelayed(msg, BrowserOpenHelper.getInstance().getDelayMillis());
                BrowserOpenHelper.getInstance().track(downloadModel);
            } else {
                EventLogger.getInstance().reportSwitch(this.downloadId, false, 0);
            }
        }

        // Reached when the browser path was not tried or the browser failed to open; both cases
        // start or resume normally and report status 2 if a new download starts.
        if (!confirmed) {
            new StringBuilder(decode(182, 200, 6562)).append(downloadId).append(decode(200, 223, 5326));
            startDownloadIfNeeded(true);
        }
    }

    @Override
    public final DownloadManagerApi setConfig(DownloadConfig downloadConfig) {
        config = downloadConfig;
        // For example, a config with check mode 0 sets needsCheck to true; a null config uses the
        // default config's check mode.
        needsCheck = getConfigOrDefault().getCheckMode() == 0;
        AdInfoManager.getInstance().putConfig(downloadId, getConfigOrDefault());
        return this;
    }

    /**
     * A null model is ignored; otherwise the model's id becomes downloadId, so config and extra
     * set afterwards are keyed under it.
     */
    @Override
    public final DownloadManagerApi setDownloadModel(DownloadModel downloadModel) {

        StatRecord record;

        if (downloadModel != null) {
            AdInfoManager.getInstance().putModel(downloadModel);
            downloadId = downloadModel.getId();
            this.downloadModel = downloadModel;

            // For ad models the extra data is refreshed, and a stored record whose state is not 3
            // is updated and saved again.
            if (com.ss.android.downloadlib.core.DownloadUtils.isAdDownloadModel(downloadModel)) {
                AdDownloadModel extraModel = (AdDownloadModel) downloadModel;
                extraModel.refreshExtra();
                record = AdInfoManager.getInstance().getRecordById(downloadId);
                if (record != null && record.getState() != 3L) {
                    record.updateState();
                    AdInfoStore.getInstance().save(record);
                }
            }
        }

        return this;
    }

    /**
     * Does nothing when no info is known or the launcher returns no listener.
     */
    @Override
    public final void unbindDownload() {

        AppDownloadListener deviceInfo;
        if (downloadInfo != null) {
            deviceInfo = DownloadLauncher.getInstance().getDeviceInfo();

            if (deviceInfo != null) {
                deviceInfo.onDetach(downloadInfo);
            }

        }

        return;
    }

    @Override
    public final DownloadManagerApi addCallback(int type, DownloadStateListener listener) {
        return putCallback(type, listener);
    }

    /**
     * If the cache still holds an object it is cleared after the config and extra are read;
     * otherwise the default controller, context, extra and config are looked up and nothing is
     * changed.
     */
    private void resetState() {
        if (cache != null && cache.get() != null) {
            cache.get();

            getConfigOrDefault();
            getExtraOrDefault();

            cache = null;

            return;
        }

        DownloadGlobals.getDefaultController();
        getContext();

        getExtraOrDefault();
        getConfigOrDefault();
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    /**
     * Posted to mainHandler so listeners are called on the main thread; a post still pending when
     * removeCallback clears the handler is dropped.
     */
    public final void notifyCallbacks() {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadStateListener l : DownloadTaskHandler.getDownloadListeners(callbacks)) {
                    l.onStatusUpdate(getDownloadHelper());
                }
            }
        });
    }

    /**
     * Key 0 clears every listener. Returns true only when the map ends up empty: for example, with
     * listeners under Integer.MIN_VALUE and 7, removing 7 leaves the default listener and returns
     * false with the controller still running.
     */
    @Override
    public final boolean removeCallback(int key) {
        boolean allRemoved = false;

        if (key == 0) {
            callbacks.clear();
        } else {
            callbacks.remove(key);
        }

        if (callbacks.isEmpty()) {
            running = false;
            // Recorded only when the controller stops, so getLastStopTime returns 0 until the
            // first stop.
            lastStopTime = System.currentTimeMillis();

            if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
                queryTask.cancel(true);
            }

            taskHandler.onDownloadReset(downloadInfo);

            new StringBuilder(decode(223, 272, 2125)).append(downloadInfo == null ? "" : downloadInfo.getName());

            // Drops every pending message and post, including a delayed message 4 from
            // bindDownloadId.
            mainHandler.removeCallbacksAndMessages(null);
            downloadHelper = null;

            downloadInfo = null;
            allRemoved = true;
        }

        return allRemoved;
    }

    @Override
    public final long getLastStopTime() {
        return lastStopTime;
    }

    @Override
    public final DownloadManagerApi clearCache() {
        cache = null;
        return this;
    }

    @Override
    public final void removeDownloadModel() {
        AdInfoManager.getInstance().removeModel(downloadId);
    }

    /**
     * With no listeners nothing is done, and the current info is not marked.
     */
    public final void cancelAll() {
        if (callbacks.size() == 0) {
            return;
        }

        for (DownloadStateListener l : DownloadTaskHandler.getDownloadListeners(callbacks)) {
            l.onIdle();
        }

        if (downloadInfo != null) {
            // Marking and recording the info makes a query result arriving later drop its info
            // instead of adopting it, as checked in onPostExecute.
            downloadInfo.setStatus(-4);
            cancelledInfo = downloadInfo;
        }
    }

    /**
     * A default built here is not stored, so each call with no config builds a new one.
     */
    @NonNull
    private DownloadConfig getConfigOrDefault() {
        DownloadConfig c = config;
        if (c == null) {
            c = new DownloadConfigBuilder().build();
        }
        return c;
    }

    /**
     * Same as getConfigOrDefault: the default is built on each call and not kept.
     */
    @NonNull
    private DownloadExtra getExtraOrDefault() {
        DownloadExtra extra = extraParams;
        if (extra == null) {
            extra = new DownloadExtras.Builder().build();
        }
        return extra;
    }

    // Each character is stored XOR-ed with the given key.
    private static String decode(int start, int end, int key) {
        // start must not exceed end, and end must lie within ENCODED; the result has end minus
        // start characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Passed to scheduleDownload; each onReady body here checks eventHandler.isCancelled before
     * doing anything.
     */
    interface VoidCallback {
        void onReady();
    }

    interface LongCallback {
        void onDownloadId(long downloadId);
    }

    /**
     * Does the lookup for an existing task off the main thread and applies the result and the
     * installed-version check on the main thread in onPostExecute; it is an inner class, so it
     * reads and writes the controller's fields directly.
     */
    private final class QueryTask extends AsyncTask {

        /**
         * Character data for decodeTaskString; the ranges used run back to back from 0 to 111.
         */
        private static short[] TASK_ENCODED = {-20673, -20696, -20675, -20702, -20673, -20679, -20718, -20692,
                -20675, -20700, -20718, -20699, -20700, -20697, -20692, -20690, -20698, -29423, -29414, -29417, -29423,
                -29415, -29395, -29421, -29438, -29413, -29395, -29414, -29413, -29416, -29421, -29423, -29415, -29395,
                -29436, -29417, -29440, -29439, -29413, -29411, -29412, -29395, -29423, -29411, -29418, -29417, -29395,
                -29418, -29413, -29420, -29420, -26295, -26278, -26291, -26292, -26282, -26288, -26287, -26272, -26276,
                -26288, -26277, -26278, -26272, -26277, -26282, -26279, -26279, -22222, -22219, -22232, -22225, -22214,
                -22217, -22217, -22210, -22209, -22268, -22227, -22210, -22231, -22232, -22222, -22220, -22219, -22268,
                -22216, -22220, -22209, -22210, -28078, -28077, -28080, -28069, -28071, -28079, -28059, -28082, -28093,
                -28086, -28065, -24919, -24904, -24927, -24937, -24928, -24927, -24926, -24919, -24917, -24925};

        /**
         * Only the first parameter, the download URL, is used; an empty URL yields null.
         */
        @Override
        protected final Object doInBackground(Object[] params) {

            String[] taskParams = (String[]) params;

            String downloadUrl;

            DownloadInfo info = null;

            if (taskParams != null && (taskParams.length <= 0 || !TextUtils.isEmpty(taskParams[0]))) {
                downloadUrl = taskParams[0];

                // A task matching both the URL and the model's file path is preferred; the
                // launcher's lookup by URL alone is the fallback.
                if (downloadModel != null && !TextUtils.isEmpty(downloadModel.getFilePath())) {
                    info = DownloadTaskRegistry.findInfo(downloadUrl, downloadModel.getFilePath());
                }

                if (info == null) {
                    info = DownloadLauncher.getInstance().findDownloadInfo(DownloadGlobals.getContext(), downloadUrl);
                }
            }

            return info;
        }

        /**
         * Does nothing if the task was cancelled or no model is set; exceptions inside are printed
         * and swallowed, so changes made before the exception stay in place.
         */
        @Override
        protected final void onPostExecute(Object result) {

            DownloadInfo info = (DownloadInfo) result;

            AppCheckResult checkResult;

            StatRecord record;

            int versionDelta;

            JSONObject json;

            DownloadSettings settings;

            int controlValue;

            int versionDiff;

            int deviation;

            super.onPostExecute(info);
            // versionDelta holds the model's version code and versionDiff holds the installed
            // app's version code from the check.
            if (!isCancelled() && downloadModel != null) {
                try {
                    checkResult = AppUtils.queryAppVersionInfo(downloadModel.getPackageName(),
                            downloadModel.getVersionCode(),
                            downloadModel.getVersionName());
                    AppStatusManager.getInstance();
                    versionDelta = downloadModel.getVersionCode();
                    versionDiff = checkResult.getVersionCode();
                    record = AdInfoManager.getInstance().getStatRecord(info);

                    if (record != null) {
                        settings = DownloadSettings.forId(record.getDownloadId());
                        controlValue = settings.optInt(decodeTaskString(0, 17, -20659), 0);

                        if (controlValue != 0) {
                            // For example, a model version of 100 and an installed version of 700
                            // give 600, which is above the default threshold of 500, so an event
                            // with the difference is reported; a model version of 0 or less never
                            // reports.
                            deviation = versionDiff - versionDelta;
                            if (versionDelta > 0
                                    && deviation > settings.optInt(decodeTaskString(17, 51, -29326), 500)) {
                                json = new JSONObject();
                                try {
                                    json.put(decodeTaskString(51, 68, -26305), deviation);
                                    json.put(decodeTaskString(68, 90, -22181), versionDiff);
                                    json.put(decodeTaskString(90, 101, -28102), 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                EventLogger.getInstance().reportWithExtra(decodeTaskString(101, 111, -24888), json,
                                        record);
                            }
                        }
                    }

                    boolean installed = checkResult.isInstalled();

                    // An existing task is reused unless the app is missing and the task is no longer valid.
                    if (info != null && info.getId() != 0
                            && (installed || !(info.getStatus() == -3 && !info.isFileComplete()))) {
                        DownloadTaskRegistry registry;

                        if (downloadInfo != null && downloadInfo == cancelledInfo && downloadInfo.getStatus() == -4) {
                            downloadInfo = null;
                        } else {
                            downloadInfo = info;
                            // With resumeEnabled the listener is added next to any others for the
                            // task; otherwise it is set as the task's single main listener.
                            if (resumeEnabled) {
                                registry = DownloadTaskRegistry.getInstance(DownloadGlobals.getContext());
                                registry.addMainListener(downloadInfo.getId(), downloadListener);
                            } else {
                                registry = DownloadTaskRegistry.getInstance(DownloadGlobals.getContext());
                                registry.setMainListener(downloadInfo.getId(), downloadListener);
                            }
                        }

                        // Listeners get the adopted info, or null when a cancelled info was
                        // dropped, and the method ends here without the installed check below.
                        taskHandler.notifyListeners(downloadInfo, getDownloadHelper(),
                                DownloadTaskHandler.getDownloadListeners(callbacks));
                        taskHandler.reportDownloadStarted(downloadInfo);

                        return;
                    }

                    if (info != null) {
                        // A task at status -3 whose file is incomplete has its notification
                        // cancelled and the current info cleared.
                        if (info.getStatus() == -3 && !info.isFileComplete()) {
                            DownloadNotificationManager.getInstance().cancel(info.getId());
                            downloadInfo = null;
                        }
                    }

                    // An info still held from earlier gets the listener registered again for its
                    // task id.
                    if (downloadInfo != null) {
                        DownloadTaskRegistry registry;
                        if (resumeEnabled) {
                            registry = DownloadTaskRegistry.getInstance(getContext());
                            registry.addMainListener(downloadInfo.getId(), downloadListener);
                        } else {
                            registry = DownloadTaskRegistry.getInstance(getContext());
                            registry.setMainListener(downloadInfo.getId(), downloadListener);
                        }
                    }

                    // When the app is not installed, listeners go idle and the info is cleared;
                    // when it is installed, a placeholder info with status -3 is sent to listeners
                    // instead.
                    if (!installed) {
                        for (DownloadStateListener listener : DownloadTaskHandler.getDownloadListeners(callbacks)) {
                            listener.onIdle();
                        }

                        downloadInfo = null;
                    } else {
                        downloadInfo = new DownloadInfo.Builder(downloadModel.getDownloadUrl()).build();
                        downloadInfo.setStatus(-3);
                        taskHandler.notifyListeners(downloadInfo, getDownloadHelper(),
                                DownloadTaskHandler.getDownloadListeners(callbacks));
                    }

                    taskHandler.reportDownloadStarted(downloadInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        /**
         * Same scheme as decode, applied to TASK_ENCODED.
         */
        private static String decodeTaskString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (TASK_ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}
