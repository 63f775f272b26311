/*
 * Runs the lifecycle of one download task and turns each event into a stored record and a status
 * dispatch. Entry points for start, pause, prepare, progress, retry, failure, cancel and
 * completion write through the download info store. Most then call dispatchStatus, which reloads
 * task info and listener sets from the config holder, sets the task status and notifies the
 * tertiary listeners directly. It then posts a handler message or tells the global thread policy.
 * Progress reports are throttled by a byte step and a time interval set in onPrepared, and
 * resumeDownload ends in checkAndSave after DownloadUtils verifies or reuses the file.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.aidl.StatusListener;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.ErrorListener;
import com.ss.android.socialbase.downloader.aidl.JsonCallback;
import com.ss.android.socialbase.downloader.aidl.JsonHolder;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.base.ChunkStatus;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.base.SizeUnit;
import com.ss.android.socialbase.downloader.base.StatusFlag;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.DownloadPausedException;
import com.ss.android.socialbase.downloader.exception.DownloadTaskException;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.impls.ThreadPolicy;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.netutil.ListenerDispatcher;
import com.ss.android.socialbase.downloader.report.DownloadReporter;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One instance wraps one config holder; the task info, listener sets, callback and monitor fields
 * are copies that syncFromProvider replaces before every status dispatch, so they can change
 * between calls.
 */
public class DownloadTaskRunner {

    /**
     * Table sliced by decodeString; each caller passes a half-open range and its own key, and the
     * last slice read is the one-entry range used for TAG.
     */
    private static short encodedChars[]={7567,7552,7569,7606,7578,7581,7560,7579,7581,7606,7582,7552,7581,7553,7606,7567,7552,7557,7564,7606,7564,7569,7552,7578,7581,7606,7580,7577,7565,7560,7581,7564,7606,7564,7579,7579,7558,7579,6472,6490,6477,6494,6525,6482,6487,6494,6522,6472,6511,6490,6473,6492,6494,6479,6517,6490,6486,6494,6427,6484,6485,6504,6478,6488,6488,6494,6472,6472,1598,1599,1554,1598,1596,1569,1597,1588,1573,1588,1589,5268,5279,5255,5278,5276,5279,5265,5268,5295,5270,5265,5273,5276,5269,5268,5295,5267,5272,5269,5267,5275,5295,5278,5269,5252,1549,1562,1547,1549,1542,1568,1548,1564,1559,1562,1563,1546,1555,1562,8207,8206,8227,8207,8205,8208,8204,8197,8212,8197,8230,8207,8210,8230,8201,8204,8197,8229,8216,8201,8211,8212,8256,8197,8216,8201,8211,8212,8244,8193,8210,8199,8197,8212,8230,8201,8204,8197,8238,8193,8205,8197,8256,8201,8211,8256,6580,6646,6625,6624,6580,6647,6625,6630,6618,6645,6649,6641,6580,6653,6631,6580,4035,4053,4050,4050,4037,4046,4052,3968,4034,4057,4052,4037,4051,3968,4041,4051,3968,4046,4047,4052,3968,4037,4049,4053,4033,4044,4051,3968,4052,4047,3968,4052,4047,4052,4033,4044,3968,4034,4057,4052,4037,4051,3980,3968,4034,4057,4052,4037,4051,3968,4035,4040,4033,4046,4039,4037,4036,3968,4055,4041,4052,4040,3968,4048,4050,4047,4035,4037,4051,4051,3968,3994,3968,9447,9457,9462,9414,9469,9456,9441,9463,9380,9453,9463,9380,9396,9384,9380,9446,9469,9456,9441,9463,9380,9447,9452,9445,9450,9443,9441,9440,9380,9459,9453,9456,9452,9380,9460,9462,9451,9447,9441,9463,9463,9380,9406,9380,758,717,726,707,718,736,731,726,711,721,642,715,721,642,658,654,642,704,731,726,711,721,642,705,714,707,716,709,711,710,642,725,715,726,714,642,722,720,717,705,711,721,721,642,664,642,3523,3468,3469,3488,3468,3470,3475,3471,3462,3479,3462,3463,3523,3472,3479,3458,3473,3479,3523,3472,3458,3477,3462,3523,3461,3466,3471,3462,3523,3458,3472,3523,3479,3458,3473,3460,3462,3479,3523,3469,3458,3470,3462,5902,5903,5922,5902,5900,5905,5901,5892,5909,5892,5927,5902,5907,5927,5896,5901,5892,5924,5913,5896,5906,5909,1384,1385,1348,1384,1386,1399,1387,1378,1395,1378,1345,1384,1397,1345,1390,1387,1378,1346,1407,1390,1396,1395,4739};

    /**
     * Only the first 32 entries are read, by the chunked-download failure log in resumeDownload;
     * the rest is never touched.
     */
    private static final short[] policyVerifyLogChars = {7910, 7924, 7907, 7920, 7891, 7932, 7929, 7920, 7892, 7910, 7873, 7924,
            7911, 7922, 7920, 7905, 7899, 7924, 7928, 7920, 7861, 7930, 7931, 7891, 7924, 7932, 7929, 7920,
            7921, 7861, 7855, 7861, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Only the first 32 entries are read, by the file-reuse failure log in resumeDownload.
     */
    private static final short[] verifyLogChars = {2217, 2235, 2220, 2239, 2204, 2227, 2230, 2239, 2203, 2217, 2190, 2235, 2216,
            2237, 2239, 2222, 2196, 2235, 2231, 2239, 2298, 2229, 2228, 2204, 2235, 2227, 2230, 2239, 2238,
            2298, 2272, 2298, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Target for status messages when listener sets exist; if null, dispatchStatus falls back to
     * the thread policy instead.
     */
    private final Handler mainHandler;

    /**
     * Source that syncFromProvider re-reads; handleFileCheck also takes the validator from it
     * directly.
     */
    private DownloadConfigBuilder taskHolder;
    /**
     * Zero until onPrepared runs, so before that any interval satisfies "interval >=
     * minIntervalMillis" and every progress update is reported.
     */
    private int minIntervalMillis;
    /**
     * Uptime in milliseconds of the last reported progress update.
     */
    private volatile long lastUpdateTime = 0L;
    /**
     * Byte threshold for throttled progress reports, computed from the total size in onPrepared;
     * zero before then.
     */
    private long minBytesStep;
    /**
     * Primary listener set; together with the secondary set it decides whether dispatchStatus
     * posts to the handler.
     */
    private SparseArray<DownloadTaskListener> primarySegments;
    /**
     * Set by onPrepared so that the first non-final progress report sets status 4 on the task
     * before dispatching.
     */
    private boolean pendingRecord = false;

    /**
     * Tertiary listener set, notified synchronously on every dispatch, including status -4 which
     * stops before the handler step.
     */
    private SparseArray<DownloadTaskListener> mainListeners;

    /**
     * Monitor from the holder; when it is a JsonHolder, its listed statuses get the same error
     * callback and report as retryable statuses.
     */
    private JsonCallback retryPolicy;

    /**
     * Counts for handler dispatch only when the task info allows secondary listeners.
     */
    private SparseArray<DownloadTaskListener> secondaryListeners;

    /**
     * False until the first onProgressUpdate call; that call always reports, and nothing here sets
     * it back to false.
     */
    private boolean started = false;
    /**
     * Receives onError for retryable or monitored statuses; any exception it throws is swallowed
     * in dispatchStatus.
     */
    private ErrorListener statusCallback;

    /**
     * Renames the target file, runs validation and dispatches status -3. The order depends on
     * syncWrite: with it, the info record is written last, after rename, validation and dispatch.
     * Without it, the record is written first, and later changes are stored only by what
     * handleFileCheck writes itself. Validation errors propagate to the caller.
     */
    public final void updateFileName(String name) throws DownloadException {
        Logger.debug(TAG, decodeString(118,164,8288) + name + decodeString(164,180,6548)
                + taskInfo.getMd5());
        if (syncWrite) {
            DownloadUtils.renameTargetFile(taskInfo, name);
            handleFileCheck();
            notifyPaused();
            downloadDao.updateDownloadInfo(taskInfo);
        } else {
            downloadDao.updateDownloadInfo(taskInfo);

            DownloadUtils.renameTargetFile(taskInfo, name);
            handleFileCheck();
            notifyPaused();
        }
    }

    /**
     * Static initialisers run in source order, so this must stay below encodedChars; declared
     * above it, decodeString would index a null array.
     */
    private static String TAG=decodeString(430,431,4837);

    /**
     * Bytes added since the last reported progress; onProgressUpdate clears it on each report, and
     * onFailure and onRetryableError also clear it.
     */
    private final AtomicLong pendingBytes = new AtomicLong();
    /**
     * Package-visible and replaced by syncFromProvider whenever the holder is non-null, so a
     * reference kept elsewhere may go stale.
     */
    DownloadInfo taskInfo;
    /**
     * Taken from DownloadCenter once, in the constructor.
     */
    final DownloadInfoStore downloadDao;
    /**
     * Per-task setting read at construction; false when the holder has no download info.
     */
    private final boolean syncWrite;

    /**
     * Proceeds only when the size is unknown or current bytes equal total bytes, e.g. 100 of 100;
     * with 60 of 100 it fails with 1027. Inside, zero or negative current bytes fail with 1026
     * before any file work. Otherwise the file is verified, through chunks or by reusing an
     * existing file, and both callbacks end in checkAndSave or onError.
     */
    public final void resumeDownload() {
        // Elapsed time is updated first so it is recorded on every exit path, including the early
        // errors.
        taskInfo.updateElapsedNanos(false);
        if (taskInfo.isSizeUnknown()
                || taskInfo.getCurBytes() == taskInfo.getTotalBytes()) {
            if (taskInfo.getCurBytes() <= 0) {
                Logger.debug(TAG, taskInfo.toString());
                onError(new DownloadTaskException(1026, decodeString(253,297,9348)+taskInfo.getDiskPolicy()));
                return;
            }
            if (!taskInfo.isSizeUnknown()
                    && taskInfo.getTotalBytes() <= 0) {
                Logger.debug(TAG, taskInfo.toString());
                onError(new DownloadTaskException(1044, decodeString(297,343,674)+taskInfo.getDiskPolicy()));
                return;
            }
            Logger.debug(TAG, taskInfo.getMd5()
                    + decodeString(343,386,3555));
            // The holder's current monitor is preferred over the cached retryPolicy, which is only
            // as fresh as the last dispatch.
            JsonCallback finalRetryHandler = retryPolicy;
            final DownloadConfigBuilder taskHolder = this.taskHolder;
            if (taskHolder != null) {
                finalRetryHandler = taskHolder.getMonitor();
            }
            // Tasks with chunk records go through the chunk-aware start with the monitor; others
            // try to reuse the file already on disk.
            if (taskInfo.hasChunks()) {
                DownloadUtils.startDownloadWithCallbacks(taskInfo,
                        finalRetryHandler,
                        new StatusListener() {
                            @Override
                            public final void onFailed(DownloadException e) {
                                // A null exception logs an empty suffix, and onError still
                                // receives the null.
                                Logger.debug(TAG, decodeFrom(policyVerifyLogChars, 0, 32, 7829)
                                        + (e != null ? e.getErrorMessage() : ""));
                                onError(e);
                            }

                            @Override
                            public final void onSuccess() {
                                checkAndSave();
                            }
                        });
            } else {
                DownloadUtils.tryReuseExistingFile(taskInfo,
                        new StatusListener() {
                            @Override
                            public final void onFailed(DownloadException e) {
                                Logger.debug(TAG, decodeFrom(verifyLogChars, 0, 32, 2266)
                                        + (e != null ? e.getErrorMessage() : ""));
                                onError(e);
                            }

                            @Override
                            public final void onSuccess() {
                                checkAndSave();
                            }
                        });
            }


            // Without this return, a successful hand-off would fall through to the 1027 error
            // below.
            return;
        }
        Logger.debug(TAG, taskInfo.toString());
        onError(new DownloadTaskException(1027, decodeString(180,253,4000)+taskInfo.getDiskPolicy()));
    }

    /**
     * Finishes a verified resume: a validation failure goes to onError and stops before anything
     * is marked complete. Then the first-download flag is cleared, status -3 is dispatched, the
     * record is marked complete with the total bytes and the chunk records are dropped. Any other
     * throwable, from the store or a listener, becomes a 1008 error.
     */
    private void checkAndSave() {
        try {
            Logger.debug(TAG, decodeString(38,68,6459));
            try {
                handleFileCheck();
            } catch (DownloadException e) {
                onError(e);
                return;
            }
            taskInfo.setFirstDownload(false);
            notifyPaused();
            downloadDao.markCompleted(taskInfo.getId(),
                    taskInfo.getTotalBytes());
            downloadDao.removeChunks(taskInfo.getId());
        } catch (Throwable e) {
            onError(new DownloadException(1008, DownloadUtils.buildErrorMessage(e, decodeString(68,79,1617))));
        }
    }

    /**
     * A task waiting asynchronously only has its status normalised; nothing is stored or
     * dispatched. Otherwise a repeat download dispatches 6 and then 2. dispatchStatus stores both
     * as status 2, but listeners see both values.
     */
    public final void pauseDownload() {
        if (taskInfo.isAsyncWaiting()) {
            taskInfo.normalizeStatus();
            return;
        }
        downloadDao.markStarted(taskInfo.getId());
        if (!taskInfo.isFirstDownload()) {
            dispatchStatus(6, null, true);
        }
        dispatchStatus(2, null, true);
    }

    /**
     * Records size, ETag and, only if the task has none yet, the md5. A store failure is printed
     * and ignored, so status 3 is still dispatched. The throttling thresholds are set after that
     * dispatch, and any scheduled retry for the task is dropped.
     */
    public final void onPrepared(long total, String eTag, String md5) {
        taskInfo.setTotalBytes(total);
        taskInfo.setETag(eTag);
        if (!TextUtils.isEmpty(md5)
                && TextUtils.isEmpty(taskInfo.getMd5())) {
            taskInfo.setMd5(md5);
        }
        try {
            downloadDao.updateDetails(taskInfo.getId(), total,
                    eTag, md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchStatus(3, null, true);
        minBytesStep = taskInfo.computeProgressStep(total);
        minIntervalMillis = taskInfo.getMinProgressTimeMsInterval();
        pendingRecord = true;
        RetryScheduler.getInstance().removeRetryInfo(taskInfo.getId());
    }

    /**
     * Status 1 is set at once, while storing and dispatching run later on the main executor. With
     * no executor, only the in-memory status changes.
     */
    public final void startDownload() {
        if (taskInfo.isAsyncWaiting())
            return;
        taskInfo.setStatus(1);
        Executor executor = DownloadCenter.getMainExecutor();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    downloadDao.markQueued(taskInfo.getId());
                    dispatchStatus(1, null, true);
                }
            });
        }
    }

    /**
     * Central status path. It reads the old status, syncs from the holder and adjusts retry state,
     * then runs the error callback and report for retryable or monitored statuses. It stores the
     * mapped status, closes active flags after a -3 or -1 status and notifies the tertiary
     * listeners. Finally it either posts to the handler or informs the thread policy.
     */
    private void dispatchStatus(int status,
                                DownloadException e,
                                boolean notifyHandlers) {
        int oldStatus = taskInfo.getStatus();

        // A late progress report arriving after status -3 is dropped, so it cannot overwrite that
        // status.
        if (oldStatus == -3 && status == 4) {
            return;
        }
        // The old status was read before this sync, so it comes from the info object in use before
        // the holder is re-read.
        syncFromProvider();
        // Failure statuses other than 4 clear the pending-retry flag, and interrupted ones also
        // reset the retry time to zero.
        if (status != 4
                && DownloadStatusUtils.isFailure(status)) {
            taskInfo.setPendingRetry(false);
            if (DownloadStatusUtils
                    .isInterrupted(status)) {
                taskInfo.updateCurRetryTime(0);
            }
        }
        boolean isExpStatus = false;

        JsonCallback retryHandler = retryPolicy;

        // Statuses listed by a JsonHolder monitor are treated like retryable ones below; a null or
        // empty list adds none.
        if (retryHandler != null
                && retryHandler instanceof JsonHolder) {
            int[] expStatus = ((JsonHolder) retryHandler)
                    .getStatuses();
            if (expStatus != null
                    && expStatus.length > 0) {
                for (int exp : expStatus) {
                    if (status == exp) {
                        isExpStatus = true;
                        break;
                    }
                }
            }
        }


        if (DownloadStatusUtils.isRetryable(status)
                || isExpStatus) {

            // The callback is guarded so that a throwing listener cannot stop the report or the
            // status update.
            try {
                if (statusCallback != null)
                    statusCallback.onError(taskInfo, e, status);
            } catch (Throwable ignore) {

            }
            DownloadReporter
                    .reportInfo(retryPolicy,
                            taskInfo, e, status);
        }
        // Status 6 is stored as 2 and -6 as -3; the listeners below still receive the raw value
        // passed in.
        if (status == 6) {
            taskInfo.setStatus(2);
        } else if (status == -6) {
            taskInfo.setStatus(-3);
        } else {
            taskInfo.setStatus(status);
        }

        // Leaving status -3 or -1 moves any chunk, async or disk flag still marked ACTIVE to
        // FINISHED.
        if (oldStatus == -3
                || oldStatus == -1) {
            if (taskInfo.getChunkMode() == ChunkStatus.ACTIVE) {
                taskInfo.setChunkMode(ChunkStatus.FINISHED);
            }
            if (taskInfo.getAsyncStatus() == StatusFlag.ACTIVE) {
                taskInfo.setAsyncStatus(StatusFlag.FINISHED);
            }
            if (taskInfo.getDiskPolicy() == SizeUnit.ACTIVE) {
                taskInfo.setDiskPolicy(SizeUnit.FINISHED);
            }
        }
        ListenerDispatcher
                .dispatch(status, mainListeners,
                true,
                taskInfo, e);
        // Status -4 reaches only the tertiary listeners: neither the handler nor the thread policy
        // hears of it.
        if (status == -4) {
            return;
        }
        // By Java precedence this reads "!notifyHandlers || (no primary && no usable secondary) ||
        // mainHandler == null". For example, with primary empty, two secondary listeners and
        // secondary listeners not allowed, the thread policy is used.
        if (!notifyHandlers
                || (primarySegments == null
                || primarySegments
                .size() <= 0)
                && (secondaryListeners == null
                || secondaryListeners
                .size() <= 0
                || !taskInfo.allowSecondaryListeners())
                || mainHandler == null) {
            ThreadPolicy threadPolicy = DownloadCenter
                    .getThreadPolicy();
            if (threadPolicy != null) {
                threadPolicy.onStatusChanged(
                        taskInfo.getId(),
                        status);
            }
        } else {
            // The message's what is the status, arg1 the task id and obj the exception, which may
            // be null.
            mainHandler.obtainMessage(status,
                    taskInfo.getId(), 0, e)
                    .sendToTarget();
        }
    }

    /**
     * Nothing is stored, and the dispatch reaches only the tertiary listeners.
     */
    public final void onCancel() {
        dispatchStatus(-4, null, true);
    }

    /**
     * The status is set before storing; a store error is printed so the -2 dispatch still runs.
     */
    public final void onSuspended() {
        taskInfo.setStatus(-2);
        try {
            downloadDao.markPaused(taskInfo.getId(),
                    taskInfo.getCurBytes());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        dispatchStatus(-2, null, true);
    }

    /**
     * Records a failure and dispatches it. A cause of SQLiteFullException removes the record
     * rather than marking it failed, and a failure to mark it failed also falls back to removal.
     * When a per-task setting equals 1, the error is retryable and the network is down, the error
     * is replaced by 1013 for wifi-only tasks or 1049 otherwise. A DownloadPausedException
     * dispatches -2 instead of -1, and a second positive setting then queues a retry.
     */
    public final void onError(DownloadException e) {
        DownloadException outEcp = null;
        taskInfo.updateElapsedNanos(false);
        if (e != null && e.getCause() != null
                && e.getCause() instanceof SQLiteFullException) {
            try {
                downloadDao.removeRecord(taskInfo.getId());
            } catch (SQLiteException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                downloadDao
                        .markFailed(taskInfo.getId(), taskInfo.getCurBytes());
            } catch (SQLiteException e2) {
                try {
                    downloadDao.removeRecord(taskInfo.getId());
                } catch (SQLiteException e1) {
                    e1.printStackTrace();
                }
            }

        }
        outEcp = e;
        if (DownloadSettings.obtain(taskInfo.getId())
                .optInt(decodeString(79,104,5360), 0)
                == 1 && DownloadUtils.isRetryableError(e)) {
            Context appContext = DownloadCenter.getAppContext();
            if (appContext != null
                    && !DownloadUtils.isNetworkConnected(appContext)) {
                if (taskInfo.isOnlyWifi()) {
                    outEcp = new DownloadException(1013, e.getErrorMessage());
                } else {
                    outEcp = new DownloadException(1049, e.getErrorMessage());
                }
            }
        }
        // The stored failure is the possibly replaced exception, the same one sent to listeners.
        taskInfo.setFailedException(outEcp);
        dispatchStatus(
                outEcp instanceof DownloadPausedException ? -2
                        : -1,
                outEcp, true);
        if (DownloadSettings
                .obtain(taskInfo.getId())
                .optInt(decodeString(104,118,1663),
                        0) > 0) {
            // The retry is queued after the dispatch, so listeners see the failure status first.
            RetryScheduler.getInstance().retryDownload(taskInfo);
        }
    }

    /**
     * Validation runs first, so a validation error propagates to the caller before status -3 is
     * dispatched or anything is marked complete. With syncWrite, the full info record is also
     * rewritten at the end.
     */
    public final void onSaveComplete() throws DownloadException {
        if (syncWrite) {
            handleFileCheck();
            Logger.debug(TAG, decodeString(386,408,5985));
            dispatchStatus(-3, null, true);
            downloadDao.markCompleted(taskInfo.getId(),
                    taskInfo.getTotalBytes());
            downloadDao.removeChunks(taskInfo.getId());
            downloadDao.updateDownloadInfo(taskInfo);
        } else {
            handleFileCheck();
            Logger.debug(TAG, decodeString(408,430,1287));
            dispatchStatus(-3, null, true);
            downloadDao.markCompleted(taskInfo.getId(),
                    taskInfo.getTotalBytes());
            downloadDao.removeChunks(taskInfo.getId());
        }
    }

    /**
     * Sets status -7 in memory, then stores the record state; a store error is printed so the -7
     * dispatch still runs.
     */
    public final void cancelDownload() {
        taskInfo.setStatus(-7);
        try {
            downloadDao.markPrepared(taskInfo.getId());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        dispatchStatus(-7, null, true);
    }

    /**
     * Bypasses dispatchStatus: no listener is notified and nothing is stored. Only the thread
     * policy hears status 8.
     */
    public final void onCompleted() {
        taskInfo.setStatus(8);
        taskInfo.setAsyncStatus(StatusFlag.WAITING);
        ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
        if (threadPolicy != null) {
            threadPolicy.onStatusChanged(
                    taskInfo.getId(),
                    8);
        }
    }

    /**
     * Sends status -3 through the full dispatch path; used by updateFileName and checkAndSave.
     */
    private void notifyPaused() {
        dispatchStatus(-3, null, true);
    }

    // The first update always reports; later ones only once enough bytes or time have accumulated.
    public final boolean onProgressUpdate(long stepBytes) {
        boolean needNotify = true;
        // Both counters grow on every call, whether or not this update is reported.
        pendingBytes.addAndGet(stepBytes);
        taskInfo.increaseCurBytes(stepBytes);
        final long timestamp = SystemClock
                .uptimeMillis();
        // With a step of 1000 bytes and 500 ms: 300 bytes after 100 ms is not reported. A further
        // 800 bytes at 200 ms gives 1100 >= 1000, so it is reported and both counters reset.
        if (started) {
            final long interval = timestamp
                    - lastUpdateTime;
            needNotify = pendingBytes
                    .get() >= minBytesStep
                    || interval >= minIntervalMillis;
            if (needNotify) {
                lastUpdateTime = timestamp;
                pendingBytes.set(0L);
            }
        } else {
            started = true;
            lastUpdateTime = timestamp;
            pendingBytes.set(0L);
        }
        return notifyProgress(needNotify);
    }

    /**
     * At the final byte, only the stored progress is updated and false is returned, with no
     * status-4 dispatch. Otherwise status 4 is dispatched on every call, so tertiary listeners see
     * each update. Handlers are involved only when the task wants posted progress and the throttle
     * allows. The return value is the throttle decision alone.
     */
    private boolean notifyProgress(boolean notifyHandlers) {
        if (taskInfo.getCurBytes() == taskInfo
                .getTotalBytes()) {
            try {
                downloadDao.updateProgress(taskInfo.getId(),
                        taskInfo.getCurBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (pendingRecord) {
                pendingRecord = false;
                taskInfo.setStatus(4);
            }
            dispatchStatus(
                    4,
                    null,
                    taskInfo.isNeedPostProgress()
                            && notifyHandlers);
            return notifyHandlers;
        }
        return false;
    }

    /**
     * Clears throttled bytes and marks the record retrying, then dispatches 10 for a retry or 9
     * otherwise.
     */
    public final void onFailure(DownloadException e,
                                boolean isRetry) {
        taskInfo.updateElapsedNanos(false);
        pendingBytes.set(0L);
        downloadDao.markRetrying(taskInfo.getId());

        dispatchStatus(isRetry ? 10 : 9, e, true);
    }

    /**
     * With a null holder the previous values are kept; otherwise the task info, the three listener
     * sets, the callback and the monitor are all replaced together.
     */
    private void syncFromProvider() {
        final DownloadConfigBuilder provider = this.taskHolder;
        if (provider != null) {
            taskInfo = provider.getDownloadInfo();
            primarySegments = this.taskHolder.getSegments(ListenerType.PRIMARY);
            secondaryListeners = this.taskHolder.getSegments(ListenerType.SECONDARY);
            mainListeners = this.taskHolder.getSegments(ListenerType.TERTIARY);
            statusCallback = this.taskHolder.getCallback();
            retryPolicy = this.taskHolder.getMonitor();
        }
    }

    /**
     * Same bookkeeping as onFailure, but dispatches 7 when automatic and 5 otherwise.
     */
    public final void onRetryableError(DownloadException e,
                                       boolean isAuto) {
        taskInfo.updateElapsedNanos(false);
        pendingBytes.set(0L);
        downloadDao.markRetrying(taskInfo.getId());
        dispatchStatus(isAuto ? 7 : 5, e, true);
    }

    /**
     * Does nothing without a validator or when isValid rejects the info. Otherwise it dispatches
     * 11 and stores the info both before and after validate, so the stored record shows the state
     * on each side of the check. A DownloadException is rethrown unchanged; any other throwable is
     * wrapped as 1071.
     */
    private void handleFileCheck() throws DownloadException {
        TaskValidator checker = taskHolder.getTaskValidator();
        if (checker != null) {
            try {
                final DownloadInfo info = this.taskInfo;
                if (checker.isValid(info)) {
                    dispatchStatus(11, null, true);
                    downloadDao.updateDownloadInfo(info);
                    checker.validate(info);
                    downloadDao.updateDownloadInfo(info);
                }
            } catch (DownloadException e3) {
                throw e3;
            } catch (Throwable e2) {
                throw new DownloadException(1071, e2);
            }
        }
    }

    /**
     * Syncs from the holder before the handler and store are assigned; this is safe because
     * syncFromProvider only copies fields and dispatches nothing.
     */
    public DownloadTaskRunner(DownloadConfigBuilder taskHolder,
                              Handler handler) {
        this.taskHolder = taskHolder;
        syncFromProvider();
        this.mainHandler = handler;

        this.downloadDao = DownloadCenter.getDownloadInfoStore();

        final DownloadInfo info = taskHolder.getDownloadInfo();
        if (info != null) {
            // Uses the holder's info directly, and the setting is looked up by that task's id.
            this.syncWrite = DownloadSettings
                    .obtain(info.getId())
                    .optBoolean(decodeString(0,38,7657));
        } else {
            this.syncWrite = false;
        }
    }

    // XOR-decodes a slice of the encoded character table.
    private static String decodeString(int start,int end,int key){
        // The output length is end minus start, and each character is the table value XOR the key.
        // An end before start throws NegativeArraySizeException, and a range past the table throws
        // ArrayIndexOutOfBoundsException.
        char[] chars=new char[end-start];
        for(int i=0;i<end-start;i++){
            chars[i]= (char) (encodedChars[start+i]^key);
        }
        return new String(chars);
    }

    /**
     * Same XOR slice as decodeString, but over a caller-supplied array; used with the two 32-entry
     * log tables.
     */
    private static String decodeFrom(short[] source, int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (source[start + i] ^ key);
        }
        return new String(chars);
    }
}
