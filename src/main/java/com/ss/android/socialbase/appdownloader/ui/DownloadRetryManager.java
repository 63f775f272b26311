/*
 * Takes batches of stored download records and decides, per record, whether to start it again,
 * show its notification again, or park its id until connectivity returns. Each decision uses the
 * connection state sampled once per batch, plus per-task settings that limit retry count, total
 * age and interval. Parked ids live in pendingIds. One receiver is registered after a batch leaves
 * ids parked; it replays them through handleTask once the network is up, then unregisters itself.
 */
package com.ss.android.socialbase.appdownloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.appdownloader.DownloadLauncher;
import com.ss.android.socialbase.appdownloader.DownloadRequestBuilder;
import com.ss.android.socialbase.appdownloader.callback.Interceptor;
import com.ss.android.socialbase.appdownloader.notification.AppDownloadNotification;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.downloader.ExtraConfig;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Restarts paused downloads (-5, -2) and shows finished ones (-3) again from a batch of stored
 * tasks. It either starts them again now or parks their ids until the network is back.
 */
public final class DownloadRetryManager implements DownloadListener {

    /**
     * Non-null only while a receiver is registered; processTasks checks it so that at most one
     * exists. It is reset to null after unregistering or after a failed registration.
     */
    private BroadcastReceiver receiver;
    /**
     * Download ids waiting for connectivity. The list is created lazily, holds each id at most
     * once, and is emptied by the receiver.
     */
    private List<Integer> pendingIds;

    @Override
    public final void handleTasks(final List<DownloadInfo> list, final int method) {
        // On the main thread the work moves to DownloadCenter's executor and its exceptions are
        // only printed. On other threads it runs inline and exceptions reach the caller.
        if (DownloadUtils.isMainThread()) {
            DownloadCenter.getMainExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        processTasks(list, method);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            processTasks(list, method);
        }
    }

    @Override
    public final List<String> getPackages() {
        return AppInstaller.getRequiredPermissions();
    }

    private void processTasks(final List<DownloadInfo> tasks, int method) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        DownloadLauncher.getInstance();
        Context appContext = DownloadCenter.getAppContext();
        if (appContext == null) {
            return;
        }
        // Sampled once, so every task in the batch sees the same connection state.
        boolean networkConnected = DownloadUtils.isNetworkConnected(appContext);
        for (DownloadInfo info : tasks) {
            handleTask(appContext, info, networkConnected, method);
        }
        // Registers only when this batch or an earlier one left ids parked and no receiver is in
        // place yet.
        if (this.pendingIds != null && !this.pendingIds.isEmpty() && this.receiver == null) {
            // 网络可用时重试等待中的任务
            this.receiver = new BroadcastReceiver() {
                // This inner table and its decode shadow the outer ones, so the ranges used inside
                // the receiver index this 42-entry array.
                private final short[] encodedStrings = {25316, 25289, 25309, 25286, 25291, 25280, 25338, 25293, 25307, 25309, 25285, 25293, 30253, 30252, 30224, 30247, 30241, 30247, 30251, 30260, 30247, 30306, 30328, 30306, 30261, 30251, 30244, 30251, 30306, 30241, 30253, 30252, 30252, 30247, 30241, 30262, 30247, 30246, 30306, 30307, 30307, 30307};

                @Override
                public final void onReceive(Context context, Intent intent) {
                    final Context ctx = context.getApplicationContext();
                    // A broadcast that still finds no connection is ignored, and the receiver
                    // stays registered for the next one.
                    if (!DownloadUtils.isNetworkConnected(ctx)) {
                        return;
                    }
                    Logger.debug(
                            decode(0, 12, 25256),
                            decode(12, 42, 30274));
                    DownloadCenter.getMainExecutor().execute(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                if (pendingIds != null && !pendingIds.isEmpty()) {
                                    // Copies and then clears the list before replaying, so an id
                                    // is dropped even when its record is missing or no longer
                                    // qualifies.
                                    Integer[] pendingRetryIds = new Integer[pendingIds.size()];
                                    pendingIds.toArray(pendingRetryIds);
                                    pendingIds.clear();
                                    for (Integer pendingRetryId : pendingRetryIds) {
                                        DownloadTaskRegistry.init(ctx);
                                        DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(pendingRetryId);
                                        if (downloadInfo != null) {
                                            // Only -5 tasks, or -2 tasks with a breakpoint, are
                                            // replayed, with the network treated as connected and
                                            // method 2.
                                            if (downloadInfo.getStatus() == -5 || (downloadInfo.getStatus() == -2 && downloadInfo.isBreakpointAvailable())) {
                                                handleTask(ctx, downloadInfo, true, 2);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // Unregistering after posting the replay means each receiver handles one
                        // reconnect. Clearing the field lets the next batch register a new
                        // receiver.
                        ctx.unregisterReceiver(receiver);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    receiver = null;
                }

                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encodedStrings[start + i] ^ key);
                    }
                    return new String(chars);
                }
            };
            try {
                IntentFilter filter = new IntentFilter();
                // The filter takes one action, built from entries 393 to 428 of the outer table.
                filter.addAction(decode(393, 429, 9628));
                appContext.registerReceiver(this.receiver, filter);
            } catch (Throwable e) {
                e.printStackTrace();
                // Clearing the field lets a later batch try to register again.
                this.receiver = null;
            }
        }
    }

    /**
     * A per-task setting picks the check. When that setting is absent or false, isResumable
     * decides.
     */
    private static boolean canRetry(DownloadInfo info) {
        DownloadSettings settings = DownloadSettings.getInstance(info.getDownloadId());
        if (!settings.getBoolean(decode(354, 393, 1225), false)) {
            return DownloadUtils.isResumable(info);
        }
        // For example, a forced task that cannot resume passes only when the setting is true.
        return DownloadUtils.isResumable(info) || info.isForce();
    }

    private static JSONObject parseJson(String json) {
        // Null or empty text and text that fails to parse all give null.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Acts only on tasks in status -5, -3 or -2. handled says whether the network counts as connected, and
     * selfDiagnosisConfig is passed through to notifyStatus.
     */
    private void handleTask(Context context, DownloadInfo timestamp, boolean handled, int selfDiagnosisConfig) {
        if (timestamp != null) {
            if ((timestamp.getStatus() == -5 || timestamp.getStatus() == -3 || timestamp.getStatus() == -2)) {
                // -5 tasks enter here only if their MIME type matches a fixed text, ignoring case,
                // or if they cannot resume. A resumable -5 task of another type matches none of
                // the branches and is left alone.
                if (timestamp.getStatus() == -5 && (decode(0, 19, 9980).equalsIgnoreCase(timestamp.getMimeType()) || !DownloadUtils.isResumable(timestamp))) {
                    DownloadSettings type = DownloadSettings.getInstance(timestamp.getDownloadId());
                    // Defaults are a count limit of 0, a total window of 72 hours and an interval
                    // of 12 hours.
                    int nextCount = type.getInt(decode(19, 42, 931), 0);
                    double nextTime = type.getDouble(decode(42, 65, 3717), 72.0D);
                    double nextTs = type.getDouble(decode(65, 88, 3099), 12.0D);
                    long ts = System.currentTimeMillis();
                    // True while the task is still inside the total window: with 72 hours, the
                    // time since getSavedTotal must be under 259,200,000 ms.
                    boolean isTimeout = ts - timestamp.getSavedTotal() < nextTime * 3600000.0D;
                    // With the 12-hour default, more than 43,200,000 ms must have passed since
                    // getSavedDuration.
                    boolean isIntervalExceeded = ts - timestamp.getSavedDuration() > nextTs * 3600000.0D;
                    // With the default limit of 0, any saved count of 0 or more fails, so only the
                    // override below can start a retry.
                    boolean shouldRetry = timestamp.getSavedCount() < nextCount && isTimeout && isIntervalExceeded;
                    // A task with a breakpoint is retried while connected, whatever its count and
                    // timing.
                    if (timestamp.isBreakpointAvailable() && handled) {
                        shouldRetry = true;
                    }
                    boolean shouldProcess = false;
                    if (shouldRetry) {
                        boolean deleteABTask = type.getInt(decode(88, 111, 663), 1) == 1;
                        boolean retryNoNet = type.getInt(decode(111, 139, 5159), 0) == 1;
                        // The defaults are 1 and 0, so with defaults the task restarts at once
                        // even offline. It is parked only when offline and both settings are 1.
                        if (handled || !deleteABTask || !retryNoNet) {
                            enqueue(timestamp, deleteABTask);
                            timestamp.updateLastCheckTime();
                            // The count rises only on a real restart, so a parked task keeps its
                            // count until it is replayed.
                            timestamp.setSavedCountValue(timestamp.getSavedCount() + 1);
                            timestamp.saveExtraJson();
                            if (timestamp.isBreakpointAvailable() && handled) {
                                timestamp.markAutoNotification();
                                ExtraConfig asCallback = DownloadLauncher.getInstance().getDownloadManager();
                                if (asCallback != null) {
                                    // Reports status code 5 with the caller's method value.
                                    asCallback.onStatusChanged(timestamp, 5, selfDiagnosisConfig);
                                }
                            }
                            shouldProcess = true;
                        } else {
                            if (pendingIds == null) {
                                pendingIds = new ArrayList<Integer>();
                            }
                            int id = timestamp.getDownloadId();
                            // Each id is parked once, so repeated batches do not queue a task
                            // twice.
                            if (!pendingIds.contains(id)) {
                                pendingIds.add(id);
                            }
                            timestamp.markAsyncPending();
                            DownloadTaskRegistry.resume(timestamp.getId());
                        }
                    }
                    Logger.info(
                            decode(139, 151, 9313),
                            new StringBuilder(decode(151, 172, 5494))
                                    .append(timestamp.getTitle())
                                    .append(decode(172, 196, 4321))
                                    .append(shouldRetry)
                                    .append(decode(196, 216, 2574))
                                    .append(shouldProcess)
                                    .toString());
                    // Called for every task that reaches this branch, telling the interceptor
                    // whether the task was restarted now.
                    Interceptor interceptor = DownloadLauncher.getInstance().getInterceptor();
                    if (interceptor != null) {
                        interceptor.intercept(timestamp, shouldProcess);
                    }
                } else if (timestamp.getStatus() == -3 && canRetry(timestamp)) {
                    DownloadSettings settings = DownloadSettings.getInstance(timestamp.getDownloadId());
                    // An installed app ends the check with no change to the counter or the
                    // notification.
                    if (AppInstaller.isAppAlreadyInstalled(context, timestamp)) {
                        return;
                    }
                    // Uses the same defaults as the -5 path, but the counter is getSavedFlags and
                    // the interval is measured from getSavedOffset.
                    int extremeMaxCount = settings.getInt(decode(216, 242, 8005), 0);
                    double maxTotalTimeHour = settings.getDouble(decode(242, 268, 7854), 72.0D);
                    double maxCount = settings.getDouble(decode(268, 294, 8500), 12.0D);
                    long ts = System.currentTimeMillis();
                    boolean isTimeout = ts - timestamp.getSavedTotal() < maxTotalTimeHour * 3600000.0D;
                    boolean isIntervalExceeded = ts - timestamp.getSavedOffset() > maxCount * 3600000.0D;
                    boolean shouldRetry = timestamp.getSavedFlags() < extremeMaxCount && isTimeout && isIntervalExceeded;
                    Logger.info(
                            decode(294, 306, 4258),
                            new StringBuilder(decode(306, 330, 8173))
                                    .append(timestamp.getTitle())
                                    .append(decode(330, 354, 9341))
                                    .append(shouldRetry)
                                    .toString());
                    if (shouldRetry) {
                        // Reuses the notification already registered for this download id, or
                        // creates and registers a new one.
                        DownloadNotification notification = DownloadNotificationManager.getInstance().findNotification(timestamp.getDownloadId());
                        if (notification == null) {
                            notification = new AppDownloadNotification(
                                    context,
                                    timestamp.getDownloadId(),
                                    timestamp.getTitle(),
                                    timestamp.getTitle(),
                                    timestamp.getPackageName(),
                                    timestamp.isAsyncPending());
                            DownloadNotificationManager.getInstance().addNotification(notification);
                        } else {
                            notification.update(timestamp);
                        }
                        notification.setStatus(timestamp.getStatus());
                        notification.setProgress(timestamp.getCurBytes(), timestamp.getTotalBytes());
                        notification.updateNotification(timestamp.getEffectiveStatus(), null, false, false);
                        timestamp.onNotificationShown();
                        // Raising and saving the counter here makes the count limit hold across
                        // batches.
                        timestamp.setSavedFlags(timestamp.getSavedFlags() + 1);
                        timestamp.saveExtraJson();
                    }
                } else if (timestamp.getStatus() == -2 && timestamp.isBreakpointAvailable()) {
                    // Unlike -5 tasks, these restart with no count or time limit whenever the
                    // batch saw a connection.
                    if (handled) {
                        enqueue(timestamp, true);
                        timestamp.saveExtraJson();
                        timestamp.markAutoNotification();
                        Interceptor interceptor = DownloadLauncher.getInstance().getInterceptor();
                        if (interceptor != null) {
                            interceptor.intercept(timestamp, true);
                        }
                        ExtraConfig downloadManager = DownloadLauncher.getInstance().getDownloadManager();
                        if (downloadManager != null) {
                            downloadManager.onStatusChanged(timestamp, 5, selfDiagnosisConfig);
                        }
                    } else {
                        if (pendingIds == null) {
                            pendingIds = new ArrayList<Integer>();
                        }
                        int id = timestamp.getDownloadId();
                        if (!pendingIds.contains(id)) {
                            pendingIds.add(id);
                        }
                        // Unlike the -5 path, this parked path does not mark the task async
                        // pending.
                        DownloadTaskRegistry.resume(timestamp.getId());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds a start request from the stored record and hands it to DownloadLauncher. flag is
     * true from the -2 path and comes from the delete setting on the -5 path. setIgnoreResult is
     * true when flag or isForce holds, and the extra JSON is null when the stored extra is empty
     * or fails to parse.
     */
    private static void enqueue(DownloadInfo file, boolean flag) {
        DownloadRequestBuilder builder = new DownloadRequestBuilder(DownloadCenter.getAppContext(), file.getUrl())
                .setFileName(file.getTitle())
                .setPackageName(file.getPackageName())
                .setAppName(file.getTitle())
                .setEnabled((file.getStatus() == -4))
                .setIgnoreResult(file.isForce() || flag)
                .setAsyncStart(file.isAsyncPending())
                .setNotificationTag(file.getMimeType())
                .setEnabled(file.isNeedIndependentProcess())
                .enableDeepLink()
                .setEnabled(file.isShowNotification())
                .setDeleteOnFail(file.isRetryable())
                .setRetryCount(file.getRetryCount())
                .setBufferSize(file.getMaxBytes())
                .setProgressInterval(file.getMinProgressTimeMsInterval())
                .enableBackground()
                .setSaveDir(file.getSavePath())
                .setResumeEnabled(file.isAutoResumeEnabled())
                .setRetryOnError(file.isForce())
                .setMaxTasks(file.getMaxCount())
                .setRetryOnError(file.isNeedRetryDelay())
                .setWifiOnly(file.isOnlyWifi())
                .setForceDownload(file.isForce())
                .setDownloadMode(file.getLinkMode())
                .setSilentInstall(file.isAutoInstall())
                .setUseMultiThread(file.isNeedReuseFirstConnection())
                .setNotifyOnComplete(file.isNotifyOnComplete())
                .setWifiOnly(file.isOnlyWifi())
                .setExtraJson(parseJson(file.getExtra()))
                .setStoreKey(file.getExternalTag())
                .setPriority(file.getMaxCount());
        DownloadLauncher.getInstance().startDownload(builder);
    }

    private static short[] encodedStrings = {9885, 9868, 9868, 9872, 9877, 9887, 9885, 9864, 9877, 9875, 9874, 9939, 9864, 9864, 9868, 9885, 9864, 9887, 9876, 965, 962, 970, 975, 966, 967, 1020, 977, 966, 976, 982, 974, 966, 1020, 974, 962, 987, 1020, 960, 972, 982, 973, 983, 3811, 3812, 3820, 3817, 3808, 3809, 3802, 3831, 3808, 3830, 3824, 3816, 3808, 3802, 3816, 3812, 3837, 3802, 3821, 3818, 3824, 3831, 3830, 3197, 3194, 3186, 3191, 3198, 3199, 3140, 3177, 3198, 3176, 3182, 3190, 3198, 3140, 3190, 3186, 3189, 3140, 3187, 3188, 3182, 3177, 3176, 753, 758, 766, 763, 754, 755, 712, 741, 754, 740, 738, 762, 754, 712, 761, 754, 754, 755, 712, 736, 766, 753, 766, 5185, 5190, 5198, 5195, 5186, 5187, 5240, 5205, 5186, 5204, 5202, 5194, 5186, 5240, 5193, 5186, 5186, 5187, 5240, 5200, 5190, 5198, 5203, 5240, 5200, 5198, 5185, 5198, 9261, 9216, 9236, 9231, 9218, 9225, 9267, 9220, 9234, 9236, 9228, 9220, 5402, 5399, 5379, 5400, 5397, 5406, 5412, 5395, 5381, 5379, 5403, 5395, 5466, 5462, 5400, 5399, 5403, 5395, 5462, 5451, 5462, 4301, 4289, 4226, 4224, 4239, 4274, 4233, 4238, 4246, 4271, 4238, 4245, 4232, 4231, 4232, 4226, 4224, 4245, 4232, 4238, 4239, 4289, 4316, 4289, 2594, 2606, 2666, 2657, 2681, 2656, 2658, 2657, 2671, 2666, 2652, 2667, 2685, 2683, 2659, 2667, 2666, 2606, 2611, 2606, 7984, 7979, 7980, 7979, 7990, 7985, 7972, 7977, 7977, 7962, 7991, 7968, 7990, 7984, 7976, 7968, 7962, 7976, 7972, 7997, 7962, 7974, 7978, 7984, 7979, 7985, 7899, 7872, 7879, 7872, 7901, 7898, 7887, 7874, 7874, 7921, 7900, 7883, 7901, 7899, 7875, 7883, 7921, 7875, 7887, 7894, 7921, 7878, 7873, 7899, 7900, 7901, 8513, 8538, 8541, 8538, 8519, 8512, 8533, 8536, 8536, 8555, 8518, 8529, 8519, 8513, 8537, 8529, 8555, 8537, 8541, 8538, 8555, 8540, 8539, 8513, 8518, 8519, 4334, 4291, 4311, 4300, 4289, 4298, 4336, 4295, 4305, 4311, 4303, 4295, 8088, 8067, 8068, 8067, 8094, 8089, 8076, 8065, 8065, 8127, 8072, 8094, 8088, 8064, 8072, 8129, 8141, 8067, 8076, 8064, 8072, 8141, 8144, 8141, 9297, 9309, 9246, 9244, 9235, 9262, 9237, 9234, 9226, 9267, 9234, 9225, 9236, 9243, 9236, 9246, 9244, 9225, 9236, 9234, 9235, 9309, 9280, 9309, 1212, 1191, 1184, 1191, 1210, 1213, 1192, 1189, 1189, 1174, 1194, 1192, 1191, 1174, 1191, 1190, 1213, 1174, 1211, 1196, 1210, 1212, 1188, 1196, 1174, 1199, 1190, 1211, 1174, 1199, 1190, 1211, 1194, 1196, 1174, 1213, 1192, 1210, 1186, 9725, 9714, 9720, 9710, 9715, 9717, 9720, 9650, 9714, 9721, 9704, 9650, 9727, 9715, 9714, 9714, 9650, 9695, 9683, 9682, 9682, 9689, 9695, 9672, 9685, 9674, 9685, 9672, 9669, 9667, 9695, 9684, 9693, 9682, 9691, 9689};

    /**
     * Returns end - start chars, each being entry start + i XOR-ed with key. Every range passed in
     * must stay within this table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
