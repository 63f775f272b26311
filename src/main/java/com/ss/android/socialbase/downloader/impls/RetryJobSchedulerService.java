/*
 * Schedules and runs download retries through the platform JobScheduler on API 21 and later. The
 * static scheduleRetryJob cancels any job already keyed to the download's id. It then books a new
 * job for that id with a minimum delay, a network requirement and an optional deadline. For
 * downloads under SDK monitoring, it reports status changes through the registry's ExtraConfig
 * before and after booking. When the job fires, onStartJob passes the job id to
 * RetryScheduler.retryById as the download id and returns false, so the job counts as finished at
 * once.
 */
package com.ss.android.socialbase.downloader.impls;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.downloader.ExtraConfig;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

@TargetApi(21)
public class RetryJobSchedulerService extends JobService {
    /**
     * XOR-encoded character table, sliced and decoded by decode in the same way as in the handle
     * service.
     */
    static private short[] encodedChars = {8865, 8868, 8873, 8888, 8872, 8867, 8878, 8879, 8894, 8871, 8878, 8889, 3088, 3111, 3126, 3120, 3131, 3089, 3105, 3114, 3111, 3110, 3127, 3118, 3111, 3120, 3089, 3111, 3120, 3124, 3115, 3105, 3111, 5486, 5502, 5493, 5496, 5497,
            5480, 5489, 5496, 5437, 5496, 5487, 5487, 5437, 5496, 5487, 5487, 5470, 5490, 5497, 5496, 5437, 5408, 5437, -26986, -26975, -26960, -26954, -26947,
            -26985, -26969, -26964, -26975, -26976, -26959, -26968, -26975, -26954, -26985, -26975, -26954, -26958, -26963, -26969, -26975, -27514, -27513, -27462,
            -27491, -27512, -27493, -27491, -27485, -27514, -27509, -27451, -27447, -27520, -27507, -27447, -27436, -27447};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Does nothing when the info is null, the delay is not positive or no app context exists.
     */
    static void scheduleRetryJob(DownloadInfo downloadInfo, long delayMillis, boolean unmeteredOnly, int retryMode) {
        JobScheduler jobScheduler;
        if (downloadInfo != null && delayMillis > 0) {
            Context context = DownloadCenter.getAppContext();
            if (context != null) {
                boolean scheduled = true;
                // Monitored downloads report status (2, 3) before scheduling; the registry is
                // initialized first so its config can be fetched.
                if (downloadInfo.isNeedSdkMonitor()) {
                    DownloadTaskRegistry.init(DownloadCenter.getAppContext());
                    ExtraConfig config = DownloadTaskRegistry.getExtraConfig();
                    if (config != null) {
                        config.onStatusChanged(downloadInfo, 2, 3);
                    }
                }
                try {
                    // Looks up the system service by a decoded name; a null result ends scheduling
                    // silently.
                    jobScheduler = (JobScheduler) context.getSystemService(decode(0, 12, 8907));
                    if (jobScheduler == null) {
                        return;
                    }
                    try {
                        // Cancelling first makes the new job replace any pending retry for the
                        // same download; a failure here is printed and ignored.
                        jobScheduler.cancel(downloadInfo.getId());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    long deadlineMillis;
                    // With retryMode 1, unmeteredOnly false and delay 5000, the job waits at least
                    // 5000 ms with a deadline of 65000 ms. With retryMode 0, or unmeteredOnly with
                    // mode 1, it waits 1000 ms and has no deadline.
                    if (retryMode != 0 && (!unmeteredOnly || retryMode == 2)) {
                        deadlineMillis = 60000 + delayMillis;
                    } else {
                        delayMillis = 1000;
                        deadlineMillis = 0;
                    }
                    // Network type 1 is NETWORK_TYPE_ANY and 2 is NETWORK_TYPE_UNMETERED. The
                    // download id doubles as the job id, so each download has at most one job.
                    JobInfo.Builder deadline = new JobInfo.Builder(downloadInfo.getId(), new ComponentName(context.getPackageName(), RetryJobSchedulerService.class.getName())).setMinimumLatency(delayMillis).setRequiredNetworkType(!unmeteredOnly ? 1 : 2).setRequiresCharging(false).setRequiresDeviceIdle(false);
                    // An override deadline lets the job run once it passes even if the network
                    // constraint is unmet, so it is set only when positive.
                    if (deadlineMillis > 0) {
                        deadline.setOverrideDeadline(deadlineMillis);
                    }
                    // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value above
                    // 0 means the job was accepted.
                    int result = jobScheduler.schedule(deadline.build());
                    if (result > 0 && downloadInfo.isNeedSdkMonitor()) {
                        DownloadTaskRegistry.init(DownloadCenter.getAppContext());
                        ExtraConfig config2 = DownloadTaskRegistry.getExtraConfig();
                        if (config2 != null) {
                            config2.onStatusChanged(downloadInfo, 3, 3);
                        }
                    }
                    if (result <= 0) {
                        scheduled = false;
                    }
                    if (!scheduled) {
                        // A failed booking is logged with the scheduler's result code.
                        Logger.warn(decode(12, 33, 3138), decode(33, 56, 5405) + result);
                    }
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule a job stopped before it finished.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initializes the download center before onStartJob uses the retry scheduler.
        DownloadCenter.init(this);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters != null) {
            int jobId = jobParameters.getJobId();
            Logger.info(decode(56, 77, -26940), decode(77, 94, -27415) + jobId);
            // The job id was set to the download id when scheduling, so this retries that
            // download.
            RetryScheduler.getInstance().retryById(jobId);
        }
        // False tells the system no work remains on another thread, which ends the job.
        return false;
    }
}
