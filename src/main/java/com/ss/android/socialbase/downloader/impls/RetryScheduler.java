/*
 * Keeps per-download retry state and decides when a failed download is restarted. Failures enter
 * through retryDownload or retryTask, which build a RetryInfo from per-download settings, mark it
 * scheduled and then either queue a job through RetryJobSchedulerService or post a delayed handler
 * message keyed by the download id. Network and foreground events go through scheduleRetry, which
 * posts a what-0 message that runs a RetryCheckTask over all scheduled entries; per-id messages
 * run retryById. Both paths end in performRetry, which reads the stored status and then restarts,
 * reschedules or drops the entry. retryInfos and pendingCount are changed together under the
 * retryInfos lock.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.downloader.ExtraConfig;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.InsufficientSpaceException;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 下载失败重试调度器[单例实现]
 *
 * <ul>
 *   <li>管理所有下载任务的重试信息，包括最大重试次数、重试间隔、各错误码的重试配置</li>
 *   <li>监听网络变化（网络连接、Wi-Fi 切换、应用前台恢复）自动触发重试</li>
 *   <li>支持 Handler 定时重试和 JobScheduler（API 21+）两种调度模式</li>
 *   <li>延迟重试时自动增加间隔（increaseDelay）</li>
 * </ul>
 *
 * <p>通过 {@link #getInstance()} 获取单例。</p>
 */
public class RetryScheduler implements Handler.Callback, ForegroundMonitor.ForegroundListener {

    /** 单例 */
    private static volatile RetryScheduler instance;

    /**
     * Runs on the main looper with this object as callback, so handleMessage receives both what-0
     * batch triggers and per-download delayed messages whose what is the download id.
     */
    private final Handler handler;
    /**
     * Read once at construction; retryTask only advances an entry's count and delay after queuing
     * a job when this is true.
     */
    private final boolean jobSchedulerSupported;
    /**
     * Set by the network-callback setup or lazily by getNetworkType, whichever runs first.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Time of the last accepted scheduleRetry call, guarded by synchronized(this) and used for its
     * 20-second throttle.
     */
    private long lastTriggerTime;
    /** 重试信息数组 */
    final SparseArray<RetryInfo> retryInfos = new SparseArray<RetryInfo>();
    /**
     * Number of entries whose scheduled flag is set; raised in retryTask, lowered in performRetry
     * and clamped at zero.
     */
    int pendingCount = 0;
    final Context context = DownloadCenter.getAppContext();

    private RetryScheduler() {
        this.handler = new Handler(Looper.getMainLooper(), this);
        // The system network callback is registered only when this global setting is 1; otherwise
        // connectivity changes arrive only through onNetworkChanged, onMobileConnected and
        // onWifiConnected being called.
        boolean networkCallbackEnabled = DownloadSettings.getGlobalSettings().optInt(decodeString(0, 20, 7220), 0) == 1;
        if (networkCallbackEnabled) {
            DownloadCenter.getMainExecutor().execute(new Runnable() {
                private final short[] encodedStrings = {-24363, -24359, -24360, -24360, -24365, -24363, -24382, -24353, -24384, -24353, -24382, -24369, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

                @Override
                public void run() {
                    try {
                        // NetworkCallback registration needs API 21; on older versions nothing is
                        // registered.
                        if (context != null && Build.VERSION.SDK_INT >= 21) {
                            Context appContext = context.getApplicationContext();
                            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(decodeString(0, 12, -24394));
                            connectivityManager = manager;
                            // An empty NetworkRequest matches any network, so each network that
                            // becomes available calls onAvailable.
                            manager.registerNetworkCallback(new NetworkRequest.Builder().build(),
                                    new ConnectivityManager.NetworkCallback() {
                                        private final short[] encodedStrings = {-7261, -7276, -7291, -7293, -7288, -7262, -7278, -7271, -7276, -7275, -7292, -7267, -7276, -7293, -16090, -16083, -16068, -16065, -16089, -16070, -16093, -16024, -16089, -16090, -16119, -16066, -16087, -16095, -16092, -16087, -16086, -16092, -16083, -16014, -16024};

                                        @Override
                                        public void onAvailable(Network network) {
                                            Logger.debug(decodeString(0, 14, -7183), decodeString(14, 35, -16056));
                                            // Trigger code 1 with force set, so the 20-second
                                            // throttle is bypassed and any queued batch check is
                                            // replaced.
                                            scheduleRetry(1, true);
                                        }

                                        private String decodeString(int start, int end, int key) {
                                            char[] chars = new char[end - start];
                                            for (int i = 0; i < end - start; i++) {
                                                chars[i] = (char) (encodedStrings[start + i] ^ key);
                                            }
                                            return new String(chars);
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Same XOR decoding as the outer class, applied to this runnable's own table.
                private String decodeString(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encodedStrings[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
        this.jobSchedulerSupported = DownloadUtils.isJobSchedulerSupported();
        // Listening here makes onForeground fire scheduleRetry(4, false) whenever the app returns
        // to the foreground.
        ForegroundMonitor.getInstance().addListener(this);
    }

    /**
     * Double-checked locking on the volatile field builds the scheduler once, even when first
     * calls race.
     */
    public static RetryScheduler getInstance() {
        if (instance == null) {
            synchronized (RetryScheduler.class) {
                if (instance == null) {
                    instance = new RetryScheduler();
                }
            }
        }
        return instance;
    }

    /** 重试调度接口（根据当前网络状态决定延迟重试或 JobScheduler 重试） */
    public final void retryDownload(DownloadInfo info) {
        // Only downloads whose MIME type equals the auto-retry constant are handled; null info or
        // an empty constant returns at once.
        if (info == null
                || TextUtils.isEmpty(DownloadConstants.AUTO_RETRY_TYPE)
                || !DownloadConstants.AUTO_RETRY_TYPE.equals(info.getMimeType())) {
            return;
        }
        // Wi-Fi-only downloads and downloads with a usable breakpoint are both treated as Wi-Fi
        // bound, and retryTask then sets no handler timer for them.
        boolean mustWifi = info.isOnlyWifi()
                || info.isBreakpointAvailable();
        int networkType = getNetworkType();
        retryTask(
                info,
                mustWifi,
                networkType
        );
    }

    /**
     * Runs one retry for taskId. removeOnFail is true from retryById and false from
     * RetryCheckTask; when it is true, the -1 branch adds stepMs to the entry's delay. The
     * scheduled flag is cleared first under the lock, so the entry counts as pending again only if
     * retryTask reschedules it.
     */
    static void performRetry(RetryScheduler manager, int taskId, int networkType, boolean removeOnFail) {
        Context context = manager.context;
        if (context == null) {
            return;
        }

        RetryInfo retryInfo;
        synchronized (manager.retryInfos) {
            // An id without an entry has already been removed or was never scheduled.
            retryInfo = manager.retryInfos.get(taskId);
            if (retryInfo == null) {
                return;
            }
            if (retryInfo.scheduled) {
                retryInfo.scheduled = false;
                manager.pendingCount--;
                if (manager.pendingCount < 0) {
                    manager.pendingCount = 0;
                }
            }
        }

        Logger.info(
                decodeString(285, 299, 6947),
                new StringBuilder(decodeString(299, 341, 2072))
                        .append(taskId)
                        .append(decodeString(341, 356, 3443))
                        .append(retryInfo.retryCount)
                        .append(decodeString(356, 384, 6657))
                        .append(manager.pendingCount)
                        .toString()
        );

        DownloadTaskRegistry.init(context);
        // Missing download info means the task no longer exists, so its retry state is dropped.
        DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(taskId);
        if (downloadInfo == null) {
            manager.removeRetryInfo(taskId);
            return;
        }

        Logger.error(
                decodeString(384, 398, 8271),
                decodeString(398, 429, 941) + taskId
        );

        int state = downloadInfo.getRealStatus();
        // Status -3 or -4 ends retrying and removes the entry without a restart.
        if (state == -3
                || state == -4) {
            manager.removeRetryInfo(taskId);
            return;
        }
        // Status -5, or -2 with a usable breakpoint, is passed to the DownloadListener with code 3
        // instead of being restarted directly, and the entry is then removed. For -2 the
        // ExtraConfig hook is told first, with 4 and 3.
        if (state == -5 || (state == -2 && downloadInfo.isBreakpointAvailable())) {
            if (state == -2) {
                DownloadTaskRegistry.init(DownloadCenter.getAppContext());
                ExtraConfig extraConfig = DownloadTaskRegistry.getExtraConfig();
                if (extraConfig != null) {
                    extraConfig.onStatusChanged(downloadInfo, 4, 3);
                }
            }

            DownloadListener listener = DownloadCenter.getDownloadListener();
            if (listener != null) {
                listener.handleTasks(Collections.singletonList(downloadInfo), 3);
            }
            manager.removeRetryInfo(taskId);
            return;
        }
        // Status -1 is the only case that restarts or reschedules; any other status leaves the
        // entry as it is.
        if (state == -1) {
            boolean wasIdle;
            // With no network, a handler-based entry just waits for a network trigger, while a
            // JobScheduler entry goes back through retryTask to be queued as a job.
            if (networkType == 0) {
                if (!retryInfo.useJobScheduler) {
                    return;
                }
                wasIdle = false;
            } else {
                wasIdle = true;
            }

            DownloadException error = downloadInfo.getFailedException();
            // A storage-full failure restarts now only if hasEnoughSpace approves; otherwise it is
            // rescheduled.
            if (wasIdle && DownloadUtils.isStorageFull(error)) {
                wasIdle = hasEnoughSpace(downloadInfo, error);
            }

            // The attempt is counted whether it restarts now or is rescheduled.
            retryInfo.incrementRetryCount();
            if (wasIdle) {
                Logger.info(
                        decodeString(429, 443, 4045),
                        new StringBuilder(decodeString(443, 487, 277))
                                .append(retryInfo.taskId)
                                .toString()
                );

                // Stamping the time here makes batch checks wait a full intervalMs before they
                // pick this entry again.
                retryInfo.setLastRetryTime(System.currentTimeMillis());
                if (removeOnFail) {
                    retryInfo.increaseDelay();
                }

                downloadInfo.setRetryCount(retryInfo.retryCount);
                // The restart happens only when the effective status is also -1.
                if (downloadInfo.getEffectiveStatus() == -1) {
                    DownloadTaskRegistry.init(context);
                    DownloadTaskRegistry.restart(downloadInfo.getDownloadId());
                }
                return;
            }

            // On the reschedule path too, the delay grows only for per-id timer calls.
            if (removeOnFail) {
                retryInfo.increaseDelay();
            }

            boolean mustWifi = downloadInfo.isOnlyWifi()
                    || downloadInfo.isBreakpointAvailable();
            // Rescheduling goes back through retryTask, which sets scheduled and raises
            // pendingCount again.
            manager.retryTask(
                    downloadInfo,
                    mustWifi,
                    networkType
            );
        }
    }

    /**
     * Builds an entry from per-download settings the first time an id is seen. Configured times
     * are seconds and are multiplied by 1000. Without a config the entry gets 60 retries, a
     * 60-second interval and step, no JobScheduler and no code list. A configured interval of 10
     * becomes 10000 ms, which RetryInfo then raises to 20000.
     */
    private RetryInfo getOrCreateRetryInfo(int downloadId) {
        // The lookup and any creation happen under the lock, so two callers never build separate
        // entries for one id.
        RetryInfo retryInfo = null;
        if (retryInfo == null) {
            synchronized (retryInfos) {
                retryInfo = retryInfos.get(downloadId);
                if (retryInfo == null) {
                    DownloadSettings settings = DownloadSettings.forDownload(downloadId);
                    // Defaults to 0, which makes canRetry reject every trigger code from 1 to 5 in
                    // batch checks; per-id timers are not affected.
                    int maxNetworkType = settings.optInt(decodeString(721, 735, 5353), 0);

                    int maxRetryCount = 60;
                    int retryInterval = 60;
                    int stepInterval = 60;
                    boolean useJobScheduler = false;
                    int[] retryCodes = null;
                    JSONObject config = settings.optJSONObject(decodeString(735, 756, 4425));
                    if (config != null) {
                        maxRetryCount = config.optInt(decodeString(756, 765, 437), 60);
                        retryInterval = config.optInt(decodeString(765, 777, 1049), 60);
                        stepInterval = config.optInt(decodeString(777, 802, 2645), 60);
                        // JobScheduler mode needs both API 21 and this flag set to 1.
                        useJobScheduler = (Build.VERSION.SDK_INT >= 21 && config.optInt(decodeString(802, 819, 2185), 0) == 1);
                        // An unparsable code list yields null, so containsCode then matches
                        // nothing.
                        retryCodes = parseIntArray(config.optString(decodeString(819, 835, 6355)));
                    }

                    retryInfo = new RetryInfo(
                            downloadId,
                            maxNetworkType,
                            maxRetryCount,
                            retryInterval * 1000,
                            stepInterval * 1000,
                            useJobScheduler,
                            retryCodes
                    );
                }
                retryInfos.put(downloadId, retryInfo);
            }
        }
        return retryInfo;
    }

    /**
     * Decides whether a storage-full download may restart now. The needed bytes come from the
     * exception when it is an InsufficientSpaceException, otherwise total bytes minus current
     * bytes; enough free space returns true at once.
     */
    private static boolean hasEnoughSpace(DownloadInfo info, DownloadException error) {
        long availableSpace;
        try {
            availableSpace = DownloadUtils.getAvailableSpace(info.getSaveDirPath());
        } catch (DownloadException e) {
            e.printStackTrace();
            // A failed lookup counts as zero free space, so the decision falls to the separate
            // setting checked further down.
            availableSpace = 0L;
        }

        long requiredSpace = (error instanceof InsufficientSpaceException)
                ? ((InsufficientSpaceException) error).getRequiredBytes()
                : info.getTotalBytes() - info.getCurBytes();

        if (availableSpace < requiredSpace) {
            DownloadSettings settings = DownloadSettings.forDownload(info.getDownloadId());
            // When this setting is not 1, too little space always means no restart.
            if (settings.optInt(decodeString(487, 511, 2736), 0) == 1) {
                if (availableSpace > 0L) {
                    // storeRatio is counted in megabytes here. With 300 MB free and the default
                    // 100, 200 MB remains and the restart goes ahead; with 80 MB free the result
                    // is -20 MB and the method returns false.
                    int storeRatio = settings.optInt(decodeString(511, 533, 4127), 100);
                    // A ratio of 0 or less skips the reserve check and allows the restart.
                    if (storeRatio > 0) {
                        long reservedSpace = availableSpace - (storeRatio * 1048576L);

                        Logger.info(
                                decodeString(533, 547, 3177),
                                new StringBuilder(decodeString(547, 575, 8213))
                                        .append(DownloadUtils.bytesToMegabytes(availableSpace))
                                        .append(decodeString(575, 589, 7464))
                                        .append(storeRatio)
                                        .append(decodeString(589, 607, 8094))
                                        .append(DownloadUtils.bytesToMegabytes(reservedSpace))
                                        .append(decodeString(607, 609, 2643))
                                        .toString()
                        );

                        if (reservedSpace <= 0L) {
                            Logger.warn(decodeString(609, 623, 926), decodeString(623, 692, 6689));
                            return false;
                        }
                    }
                    return true;
                }
                // With zero free space, the answer depends on a separate setting being 1.
                return settings.optInt(decodeString(692, 720, 7080), 0) == 1;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 0 is the batch trigger from scheduleRetry: arg1 carries the trigger code and arg2
        // the force flag. The scan runs on the executor, not on the main thread.
        if (msg.what == 0) {
            int networkType = msg.arg1;
            boolean removeOnFail = (msg.arg2 == 1);
            DownloadCenter.getMainExecutor().execute(new RetryCheckTask(this, networkType, removeOnFail));
            return true;
        }

        Logger.info(
                decodeString(847, 861, 19882),
                new StringBuilder(decodeString(861, 899, 24807))
                        .append(msg.what)
                        .toString()
        );
        // Any other what is a download id posted by retryTask.
        retryById(msg.what);
        return true;
    }

    /**
     * Queues a retry for a failed download. It returns without changes when there is no failure
     * exception or when retryCount already exceeds maxRetryCount.
     */
    final void retryTask(DownloadInfo info, boolean mustWifi, int networkType) {
        DownloadException baseError = info.getFailedException();
        if (baseError == null) {
            return;
        }

        RetryInfo retryInfo = getOrCreateRetryInfo(info.getDownloadId());
        if (retryInfo.retryCount > retryInfo.maxRetryCount) {
            Logger.warn(
                    decodeString(78, 92, 8202),
                    new StringBuilder(decodeString(92, 120, 2921))
                            .append(retryInfo.taskId)
                            .append(decodeString(120, 136, 4059))
                            .append(retryInfo.retryCount)
                            .append(decodeString(136, 149, 9444))
                            .append(retryInfo.maxRetryCount)
                            .toString()
            );
            return;
        }

        int errorCode = baseError.getErrorCode();
        // Storage-full and retryable errors pass, as do downloads with auto-resume and a usable
        // breakpoint; any other failure passes only when its code is in the entry's configured
        // list.
        if (!DownloadUtils.isStorageFull(baseError)
                && !DownloadUtils.isRetryableError(baseError)
                && (!info.isAutoResumeEnabled() || !info.isBreakpointAvailable())) {
            if (!containsCode(retryInfo, errorCode)) {
                return;
            }
            Logger.info(
                    decodeString(149, 163, 7999),
                    new StringBuilder(decodeString(163, 186, 4054))
                            .append(retryInfo.taskId)
                            .append(decodeString(186, 201, 6208))
                            .append(errorCode)
                            .toString()
            );
        }

        // wifiOnly is refreshed on every call, so canRetry uses the latest requirement.
        retryInfo.wifiOnly = mustWifi;
        synchronized (retryInfos) {
            // The scheduled flag guards pendingCount, so repeated calls for one id are counted
            // once.
            if (!retryInfo.scheduled) {
                retryInfo.scheduled = true;
                pendingCount++;
            }
        }

        int delay = retryInfo.getDelay();
        Logger.info(
                decodeString(201, 215, 1366),
                new StringBuilder(decodeString(215, 243, 9372))
                        .append(retryInfo.taskId)
                        .append(decodeString(243, 262, 8118))
                        .append(delay)
                        .append(decodeString(262, 285, 7987))
                        .append(pendingCount)
                        .toString()
        );

        if (retryInfo.useJobScheduler) {
            if (networkType == 0) {
                // With no network, the job is queued with the base interval instead of the grown
                // delay.
                retryInfo.resetDelay();
            }
            RetryJobSchedulerService.scheduleRetryJob(info, delay, mustWifi, networkType);
            if (jobSchedulerSupported) {
                retryInfo.setLastRetryTime(System.currentTimeMillis());
                retryInfo.incrementRetryCount();
                retryInfo.increaseDelay();
            }
            return;
        }

        // Wi-Fi-bound entries get no timer; they stay scheduled for batch checks, where canRetry
        // requires availableNetworkType 2.
        if (mustWifi) {
            return;
        }
        // Removing first keeps at most one pending timer per id, so the newest delay replaces any
        // earlier one.
        handler.removeMessages(info.getDownloadId());
        handler.sendEmptyMessageDelayed(info.getDownloadId(), delay);
    }

    /**
     * Turns a delimited list of integers into an array. Empty text gives null, and any element
     * that fails Integer.parseInt makes the whole result null.
     */
    private static int[] parseIntArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            String[] parts = text.split(
                    decodeString(720, 721, 5548)
            );
            if (parts.length <= 0) {
                return null;
            }
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i]);
            }
            return values;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Posts a batch check 2000 ms later. Nothing happens while pendingCount is zero. Forced calls
     * always pass and first remove queued what-0 messages, so only the newest check stays pending.
     */
    private void scheduleRetry(final int networkType, boolean force) {
        if (pendingCount <= 0) {
            return;
        }

        long time = System.currentTimeMillis();
        synchronized (this) {
            // For example, an unforced trigger 5000 ms after the last accepted one returns here,
            // while one at 25000 ms goes ahead and becomes the new reference time.
            if (!force && time - lastTriggerTime < 20000L) {
                return;
            }
            lastTriggerTime = time;
        }

        Logger.info(
                decodeString(20, 34, 7218),
                new StringBuilder(decodeString(34, 65, 5337))
                        .append(networkType)
                        .append(decodeString(65, 77, 97))
                        .append(force)
                        .append(decodeString(77, 78, 8617))
                        .toString()
        );

        if (force) {
            handler.removeMessages(0);
        }
        Message message = Message.obtain();
        message.what = 0;
        message.arg1 = networkType;
        message.arg2 = force ? 1 : 0;
        handler.sendMessageDelayed(message, 2000L);
    }

    /**
     * performRetry clears scheduled and lowers pendingCount before it calls this, so the count
     * stays in step with the remaining entries.
     */
    public final void removeRetryInfo(int downloadId) {
        synchronized (retryInfos) {
            retryInfos.remove(downloadId);
        }
    }

    /**
     * Runs performRetry for one id on the executor with removeOnFail true, so each rescheduled
     * retry waits stepMs longer than the previous one.
     */
    final void retryById(final int taskId) {
        DownloadCenter.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int networkType = getNetworkType();
                    performRetry(RetryScheduler.this, taskId, networkType, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Trigger code 3, subject to the 20-second throttle.
     */
    public final void onNetworkChanged() {
        scheduleRetry(3, false);
    }

    /** 0: 无网络, 1: 移动网络, 2: Wi-Fi */
    final int getNetworkType() {
        try {
            if (connectivityManager == null) {
                Context appContext = context.getApplicationContext();
                connectivityManager =
                        (ConnectivityManager) appContext.getSystemService(decodeString(835, 847, 5141));
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                int activeType = networkInfo.getType();
                // Every connected network type other than Wi-Fi is reported as 1.
                return activeType == ConnectivityManager.TYPE_WIFI ? 2 : 1;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public final void onMobileConnected() {
        // Trigger code 5, subject to the throttle.
        scheduleRetry(5, false);
    }

    public final void onWifiConnected() {
        // Trigger code 2, subject to the throttle.
        scheduleRetry(2, false);
    }

    /**
     * Linear scan of the configured codes; a null or empty list matches nothing.
     */
    private static boolean containsCode(RetryInfo retryInfo, int errorCode) {
        int[] codes = retryInfo.retryCodes;
        if (codes != null && codes.length != 0) {
            for (int code : codes) {
                if (code == errorCode) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onForeground() {
        onAppResumed();
    }

    @Override
    public final void onBackground() {
    }

    public final void onAppResumed() {
        // Trigger code 4, also reached through onForeground.
        scheduleRetry(4, false);
    }

    /**
     * Per-download retry state. Interval and step are raised to at least 20000 ms. currentDelay
     * starts at the interval, grows by stepMs with increaseDelay and goes back to the interval
     * with resetDelay; with 60000 ms for both, successive delays are 60000, 120000 and 180000.
     */
    static final class RetryInfo {
        private static short[] encodedStrings = {8401, 8422, 8439, 8433, 8442, 8400, 8416, 8427, 8422, 8423, 8438, 8431, 8422, 8433, 52, 54, 57, 5, 50, 35, 37, 46, 109, 119, 58, 30, 36, 0, 54, 62, 35, 62, 57, 48, 5, 50, 35, 37, 46, 119, 62, 36, 119, 49, 54, 59, 36, 50, 123, 119, 37, 50, 35, 34, 37, 57, 119, 49, 54, 59, 36, 50, 118, 118, 118};
        private int retryCount;
        final int taskId;
        final int maxNetworkType;
        final int maxRetryCount;
        private int currentDelay;
        final int intervalMs;
        final int stepMs;
        final boolean useJobScheduler;
        final int[] retryCodes;
        private boolean wifiOnly;
        /**
         * Written under the scheduler's retryInfos lock; true while the entry is counted in
         * pendingCount.
         */
        private boolean scheduled;
        /**
         * Set when a restart is issued or a job is queued; canRetry measures intervalMs from this
         * time.
         */
        private long lastRetryTime;

        RetryInfo(int taskId, int maxNetworkType, int maxRetryCount, int intervalMs, int stepMs, boolean useJobScheduler, int[] retryCodes) {
            int resolvedInterval = intervalMs < 20000 ? 20000 : intervalMs;
            int resolvedStep = stepMs < 20000 ? 20000 : stepMs;
            this.taskId = taskId;
            this.maxNetworkType = maxNetworkType;
            this.maxRetryCount = maxRetryCount;
            this.intervalMs = resolvedInterval;
            this.stepMs = resolvedStep;
            this.useJobScheduler = useJobScheduler;
            this.retryCodes = retryCodes;
            this.currentDelay = this.intervalMs;
        }

        final void setLastRetryTime(long value) {
            synchronized (this) {
                this.lastRetryTime = value;
            }
        }

        /**
         * Batch eligibility: the entry must be scheduled, the trigger code must not exceed
         * maxNetworkType, attempts must be below maxRetryCount, and a Wi-Fi-bound entry needs
         * availableNetworkType 2. A forced trigger then passes; otherwise intervalMs must have
         * passed, so with 60000 ms an entry restarted 30000 ms ago is skipped.
         */
        final boolean canRetry(long currentTime, int networkType, int availableNetworkType, boolean allowGenericRetry) {
            if (!this.scheduled) {
                Logger.info(decodeString(0, 14, 8323), decodeString(14, 65, 87));
                return false;
            }
            if (maxNetworkType < networkType) return false;
            if (retryCount >= maxRetryCount) return false;
            if (wifiOnly && availableNetworkType != 2) return false;
            if (allowGenericRetry) return true;
            return currentTime - lastRetryTime >= intervalMs;
        }

        final void increaseDelay() {
            synchronized (this) {
                currentDelay += stepMs;
            }
        }

        final void incrementRetryCount() {
            synchronized (this) {
                retryCount += 1;
            }
        }

        final int getDelay() {
            return currentDelay;
        }

        final void resetDelay() {
            currentDelay = intervalMs;
        }

        /**
         * Same XOR decoding as the scheduler, applied to this class's own table.
         */
        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    private static short[] encodedStrings = {7233, 7239, 7249, 7275, 7258, 7249, 7232, 7235, 7259, 7238, 7263, 7275, 7255, 7253, 7256, 7256, 7254, 7253, 7255, 7263, 7264, 7255, 7238, 7232, 7243, 7265, 7249, 7258, 7255, 7254, 7239, 7262, 7255, 7232, 5290, 5306, 5297, 5308, 5309, 5292, 5301, 5308, 5272, 5301, 5301, 5261, 5304, 5290, 5298, 5259, 5308, 5293, 5291, 5280, 5365, 5369, 5301, 5308, 5295, 5308, 5301, 5369, 5348, 5369, 5250, 60, 77, 65, 7, 14, 19, 2, 4, 65, 92, 65, 58, 8692, 8280, 8303, 8318, 8312, 8307, 8281, 8297, 8290, 8303, 8302, 8319, 8294, 8303, 8312, 2845, 2843, 2832, 2874, 2845, 2824, 2843, 2845, 2874, 2826, 2817, 2828, 2829, 2844, 2821, 2828, 2875, 2828, 2845, 2843, 2832, 2885, 2889, 2816, 2829, 2889, 2900, 2889, 4087, 4091, 4022, 3977, 4030, 4015, 4009, 4002, 3992, 4020, 4014, 4021, 4015, 4091, 4070, 4091, 9416, 9412, 9353, 9349, 9372, 9383, 9355, 9361, 9354, 9360, 9412, 9433, 9412, 8045, 8026, 8011, 8013, 8006, 8044, 8028, 8023, 8026, 8027, 8010, 8019, 8026, 8013, 4001, 4030, 4031, 4002, 4019, 4086, 4019, 4004, 4004, 4025, 4004, 4086, 4021, 4025, 4018, 4019, 4090, 4086, 4031, 4018, 4086, 4075, 4086, 6252, 6240, 6181, 6194, 6194, 6191, 6194, 6240, 6179, 6191, 6180, 6181, 6240, 6269, 6240, 1284, 1331, 1314, 1316, 1327, 1285, 1333, 1342, 1331, 1330, 1315, 1338, 1331, 1316, 9448, 9454, 9445, 9423, 9448, 9469, 9454, 9448, 9423, 9471, 9460, 9465, 9464, 9449, 9456, 9465, 9422, 9465, 9448, 9454, 9445, 9382, 9404, 9461, 9464, 9404, 9377, 9404, 8090, 8086, 8146, 8147, 8154, 8151, 8143, 8162, 8159, 8155, 8147, 8187, 8159, 8154, 8154, 8133, 8086, 8075, 8086, 7967, 7955, 8030, 8036, 8018, 8026, 8007, 8026, 8029, 8020, 8033, 8022, 8007, 8001, 8010, 8039, 8018, 8000, 8024, 8000, 7955, 7950, 7955, 7025, 6982, 6999, 6993, 7002, 7024, 6976, 6987, 6982, 6983, 6998, 6991, 6982, 6993, 2172, 2167, 2123, 2171, 2160, 2173, 2172, 2157, 2164, 2173, 2154, 2122, 2173, 2156, 2154, 2145, 2129, 2166, 2123, 2157, 2170, 2124, 2160, 2154, 2173, 2169, 2172, 2082, 2104, 2172, 2167, 2159, 2166, 2164, 2167, 2169, 2172, 2129, 2172, 2104, 2085, 2104, 3423, 3411, 3329, 3350, 3335, 3329, 3338, 3376, 3356, 3334, 3357, 3335, 3411, 3406, 3411, 6701, 6689, 6764, 6742, 6752, 6760, 6773, 6760, 6767, 6758, 6739, 6756, 6773, 6771, 6776, 6741, 6752, 6770, 6762, 6770, 6722, 6766, 6772, 6767, 6773, 6689, 6716, 6689, 8221, 8234, 8251, 8253, 8246, 8220, 8236, 8231, 8234, 8235, 8250, 8227, 8234, 8253, 969, 962, 1022, 974, 965, 968, 969, 984, 961, 968, 991, 1023, 968, 985, 991, 980, 996, 963, 1022, 984, 975, 1017, 965, 991, 968, 972, 969, -863, 964, 969, 919, 3999, 4008, 4025, 4031, 4020, 3998, 4014, 4005, 4008, 4009, 4024, 4001, 4008, 4031, 369, 378, 326, 374, 381, 368, 369, 352, 377, 368, 359, 327, 368, 353, 359, 364, 303, 309, 359, 368, 358, 353, 372, 359, 353, 309, 353, 372, 358, 382, 313, 309, 319, 319, 319, 319, 319, 319, 309, 380, 369, 309, 296, 309, 2755, 2752, 2769, 2771, 2773, 2799, 2774, 2777, 2780, 2780, 2799, 2752, 2769, 2754, 2756, 2799, 2772, 2783, 2759, 2782, 2780, 2783, 2769, 2772, 4204, 4207, 4222, 4220, 4218, 4160, 4217, 4214, 4211, 4211, 4160, 4210, 4214, 4209, 4160, 4212, 4218, 4218, 4207, 4160, 4210, 4221, 3131, 3084, 3101, 3099, 3088, 3130, 3082, 3073, 3084, 3085, 3100, 3077, 3084, 3099, 8295, 8304, 8289, 8295, 8300, 8245, 8294, 8310, 8317, 8304, 8305, 8288, 8313, 8304, 8239, 8245, 8308, 8291, 8308, 8316, 8313, 8308, 8311, 8313, 8304, 8245, 8232, 8245, 7525, 7530, 7428, 7432, 7493, 7489, 7494, 7523, 7501, 7501, 7512, 7432, 7445, 7432, 8147, 8156, 8114, 8126, 8189, 8191, 8176, 8154, 8177, 8169, 8176, 8178, 8177, 8191, 8186, 8126, 8099, 8126, 2590, 2577, 972, 1019, 1002, 1004, 999, 973, 1021, 1014, 1019, 1018, 1003, 1010, 1019, 1004, 6725, 6734, 6770, 6722, 6729, 6724, 6725, 6740, 6733, 6724, 6739, 6771, 6724, 6741, 6739, 6744, 6760, 6735, 6770, 6740, 6723, 6773, 6729, 6739, 6724, 6720, 6725, 6683, 6657, 6722, 6720, 6735, 6757, 6734, 6742, 6735, 6733, 6734, 6720, 6725, 6657, 6685, 6684, 6657, 6673, 6657, 6669, 6657, 6722, 6720, 6735, 6771, 6724, 6741, 6739, 6744, 6657, 6684, 6657, 6727, 6720, 6733, 6738, 6724, 6657, 6656, 6656, 6656, 6656, 7116, 7111, 7135, 7110, 7108, 7111, 7113, 7116, 7159, 7135, 7104, 7117, 7110, 7159, 7131, 7128, 7113, 7115, 7117, 7159, 7110, 7117, 7119, 7113, 7132, 7105, 7134, 7117, 5504, 5275, 5260, 5277, 5275, 5264, 5302, 5274, 5258, 5249, 5260, 5261, 5276, 5253, 5260, 4411, 4396, 4413, 4411, 4400, 4374, 4410, 4394, 4385, 4396, 4397, 4412, 4389, 4396, 4374, 4394, 4390, 4391, 4399, 4384, 4398, 472, 468, 461, 490, 470, 474, 448, 475, 449, 1136, 1143, 1133, 1148, 1131, 1135, 1144, 1141, 1094, 1130, 1148, 1146, 2620, 2619, 2593, 2608, 2599, 2595, 2612, 2617, 2570, 2598, 2608, 2614, 2570, 2612, 2614, 2614, 2608, 2617, 2608, 2599, 2612, 2593, 2620, 2618, 2619, 2300, 2298, 2284, 2262, 2275, 2278, 2283, 2262, 2298, 2282, 2273, 2284, 2285, 2300, 2277, 2284, 2299, 6308, 6331, 6330, 6311, 6326, 6284, 6326, 6305, 6305, 6332, 6305, 6284, 6320, 6332, 6327, 6326, 5238, 5242, 5243, 5243, 5232, 5238, 5217, 5244, 5219, 5244, 5217, 5228, 19960, 19919, 19934, 19928, 19923, 19961, 19913, 19906, 19919, 19918, 19935, 19910, 19919, 19928, 24719, 24710, 24713, 24707, 24715, 24706, 24746, 24706, 24724, 24724, 24710, 24704, 24706, 24779, 24775, 24707, 24712, 24756, 24708, 24719, 24706, 24707, 24722, 24715, 24706, 24725, 24757, 24706, 24723, 24725, 24734, 24779, 24775, 24718, 24707, 24775, 24794, 24775};

    /**
     * XORs each short of encodedStrings from start up to end with key to form the log and settings
     * strings used above.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
