/*
 * Maps a download priority to a retry count: priorities at or below LOW get 1, MEDIUM gets one
 * fewer, and all others keep it.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.constant.DownloadPriority;
import com.ss.android.socialbase.downloader.downloader.RetryCountPolicy;

public final class RetryCountAdjuster implements RetryCountPolicy {
    @Override
    public final int adjustRetryCount(int retryCount, DownloadPriority downloadPriority) {
        if (downloadPriority.ordinal() <= DownloadPriority.LOW.ordinal()) {
            return 1;
        }
        // MEDIUM with 5 gives 4; with 0 gives -1, since no lower bound is applied.
        return downloadPriority == DownloadPriority.MEDIUM ? retryCount - 1 : retryCount;
    }
}
