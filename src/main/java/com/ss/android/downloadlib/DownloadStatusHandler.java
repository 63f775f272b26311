/*
 * Reacts to download status changes for tasks with a StatRecord: -1 reports failure, -3 hands off
 * to finish handling, and 2001 and 11 start an install check with codes 2001 and 2000. For
 * retryable errors it also sends one-time events guarded by the record's uploaded flag, may queue
 * a DownloadRunnable, and may post a toast. The Handler is bound to the main looper at
 * construction, so posted work runs on the UI thread whatever thread delivers the callback.
 */
package com.ss.android.downloadlib;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.task.DownloadRunnable;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.launch.DownloadUtils;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.appdownloader.callback.TaskCallback;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import org.json.JSONObject;

public class DownloadStatusHandler implements TaskCallback {

    private static String TAG = "e";
    /**
     * Every event name and settings key used here is a slice of this table read through
     * decodeString.
     */
    private static short[] ENCODED = {4018, 4025, 4001, 4024, 4026, 4025, 4023, 4018, 3977, 4016, 4023, 4031, 4026, 4019,
            4018, 3977, 4016, 4025, 4004, 3977, 4005, 4006, 4023, 4021, 4019, 5664, 5675, 5683, 5674, 5672, 5675, 5669,
            5664, 5659, 5671, 5669, 5674, 5659, 5686, 5665, 5687, 5680, 5669, 5686, 5680, 6089, 6086, 6095, 6091, 6084,
            6133, 6105, 6106, 6091, 6089, 6095, 6133, 6105, 6109, 6083, 6110, 6089, 6082, 6133, 6089, 6086, 6085, 6105,
            6095, 6094, 2171, 2164, 2173, 2169, 2166, 2155, 2152, 2169, 2171, 2173, 2119, 2155, 2159, 2161, 2156, 2171,
            2160, 2119, 2167, 2152, 2173, 2166, 6562, 6585, 6590, 6566, 6542, 6591, 6590, 6542, 6580, 6591, 6590, 6564,
            6582, 6585, 6542, 6562, 6561, 6576, 6578, 6580, 6542, 6565, 6590, 6576, 6562, 6565, 9530, 9511, 9532, 9530,
            9519, 9515, 9526, 9520, 9521, 9472, 9522, 9516, 9528, 9472, 9523, 9530, 9521, 9528, 9515, 9527};
    private Handler mHandler;

    public DownloadStatusHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onStatusChanged(DownloadInfo info, DownloadException exception, int status) {
        // A null info or a task without a StatRecord ends processing with no events sent.
        if(info == null) {
            return;
        }
        StatRecord record = AdInfoManager.getInstance().getStatRecord(info);
        if(record == null) {
            return;
        }

        // Any exception from reporting or the handlers is printed here and never reaches the
        // downloader that called back.
        try {
            if(status == -1) {
                DownloadException reportException = null;
                // Without an exception a -1 status still reports the finish, passing a null
                // exception.
                if(exception != null) {
                    boolean isNetworkException = com.ss.android.socialbase.downloader.netutil.DownloadUtils.isRetryableError(exception);
                    if(isNetworkException) {
                        EventLogger.getInstance();
                        EventLogger.reportEvent(decodeString(0, 25, 4054),
                                record);
                        // The flag is set before reporting, so this block runs at most once per
                        // record across repeated failures.
                        if(!record.getUploaded()) {
                            record.setUploaded(true);
                            EventLogger.getInstance();
                            EventLogger.reportEvent(decodeString(25, 45, 5700),
                                    record);
                            // Whether the task installs the app picks which of two events is sent;
                            // only the install case queues a DownloadRunnable on the cached
                            // executor.
                            boolean appInstall = DownloadUtils.isInstalledByTask(info.getDownloadId());
                            if(!appInstall) {
                                EventLogger.getInstance();
                                EventLogger.reportEvent(decodeString(45, 70, 6058),
                                        record);
                            } else {
                                EventLogger.getInstance();
                                EventLogger.reportEvent(decodeString(70, 92, 2072),
                                        record);
                                AppExecutors.getInstance().executeCached(new DownloadRunnable(info));
                            }
                        }
                        // The toast needs no landing listener or a disabled one, a stored model
                        // with app ads enabled, and the per-download setting equal to 1, which
                        // defaults to 0 when absent.
                        if(DownloadGlobals.getLandingListener() == null
                                || !DownloadGlobals.getLandingListener().isEnabled()) {
                            final DownloadModel model = AdInfoManager.getInstance().getModel(record.getEventId());
                            if(model != null && model.isAppAdEnabled()) {
                                final DownloadSettings settings = DownloadSettings.forDownload(info.getDownloadId());
                                boolean clickReport = settings.getInt(decodeString( 92, 118, 6609),
                                        0) == 1;
                                if(clickReport) {
                                    // Posted to the main-looper handler so the toast is shown on
                                    // the UI thread; settings and model are final so the anonymous
                                    // Runnable can capture them, and it carries its own table and
                                    // decoder.
                                    mHandler.post(new Runnable() {
                                        private short[] ENCODED = {-20088, -20087, -20039, -20093, -20088, -20087,
                                                -20077, -20095, -20082, -20039, -20075, -20074, -20089, -20091, -20093,
                                                -20039, -20078, -20087, -20089, -20075, -20078, -20039, -20078, -20093,
                                                -20066, -20078, -14432, -11892, -944, -2144, -8846, 13052, -5883, 10939,
                                                22532, 11519, -14067, -11506, -3322, -2427, 11485};

                                        @Override
                                        public final void run() {
                                            // The tag is read when the Runnable runs, with the
                                            // second decoded string as the fallback for a missing
                                            // key.
                                            String eventTag = settings.getString(decodeString(0, 26, -19994),
                                                    decodeString(26, 41, -22776));
                                            DownloadGlobals.getEventHelper().showToast(2,
                                                    DownloadGlobals.getContext(), model, eventTag, null, 0);
                                        }

                                        // XOR-decodes the slice [start, end) of ENCODED with the given key
                                        private String decodeString(int start, int end, int key) {
                                            char[] chars = new char[end - start];
                                            for (int index = 0; index < end - start; index++) {
                                                chars[index] = (char) (ENCODED[start + index] ^ key);
                                            }
                                            return new String(chars);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // The length limit defaults to 500 when unset and is applied to the message by
                    // AppUtils.truncate; the reported exception keeps the original error code with
                    // that message, while notifyEventDetail still receives the original exception.
                    JSONObject settings = DownloadGlobals.getSettings();
                    int extraSize = settings.optInt(decodeString(118, 138, 9567),
                            500);
                    String errMsg = AppUtils.truncate(exception.getMessage(), extraSize);
                    reportException = new DownloadException(exception.getErrorCode(), errMsg);
                }
                EventLogger.getInstance();
                EventLogger.reportDownloadFinish(info, reportException);
                DownloadTaskManager.getInstance().notifyEventDetail(info, exception, "");
            } else if (status == -3) {
                AdDownloadEventHandler.handleDownloadFinished(info, record);
            } else if(status == 2001) {
                AdDownloadEventHandler.getInstance().startInstallCheck(info,
                        record, 2001);
            } else if(status == 11) {
                AdDownloadEventHandler.getInstance().startInstallCheck(info,
                        record, 2000);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    // XOR-decodes the slice [start, end) of ENCODED with the given key
    private static String decodeString(int start, int end, int key) {
        // Same XOR scheme as the other classes: n table entries give an n-character string, and
        // the range must lie inside ENCODED.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
