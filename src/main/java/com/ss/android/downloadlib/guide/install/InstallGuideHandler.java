/*
 * Decides whether a finished download should show an install guide and opens it when allowed.
 * canIntercept passes only when a guide dialog handler is registered globally and
 * InstallGuideLimiter.shouldShowGuide allows this download id. intercept then reports an event
 * with the download's stat record and launches InstallGuideActivity, handing it the callback.
 */
package com.ss.android.downloadlib.guide.install;

import androidx.annotation.NonNull;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.appdownloader.intercept.Notifier;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * 安装引导拦截器，满足条件时打开安装引导页。
 */
public final class InstallGuideHandler implements Notifier {

    @Override
    public final boolean canIntercept(@NonNull DownloadInfo downloadInfo) {
        // Short-circuit order means the limiter, which reads settings and preferences, runs only
        // once a handler exists.
        return DownloadGlobals.getGuideDialogHandler() != null && InstallGuideLimiter.shouldShowGuide(downloadInfo.getDownloadId());
    }

    @Override
    public final void intercept(@NonNull DownloadInfo downloadInfo, @NonNull com.ss.android.socialbase.appdownloader.callback.Notifier callback) {
        StatRecord statRecord = AdInfoManager.getInstance().getStatRecord(downloadInfo);
        EventLogger.getInstance().reportEvent(decode(0, 18, 6775), statRecord);
        InstallGuideActivity.launch(downloadInfo.getDownloadId(), callback);
    }

    private static short[] stringPool = {6686, 6681, 6660, 6659, 6678, 6683, 6683, 6696, 6672, 6658, 6686, 6675, 6674, 6696,
            6660, 6687, 6680, 6656};

    /**
     * Rebuilds a string by XOR-ing each pool entry in [start, end) with key; end below start or
     * beyond the pool length makes array creation or indexing throw.
     */
    private static String decode(int start, int end, int key) {
        char[] c = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            c[i] = (char) (stringPool[start + i] ^ key);
        }
        return new String(c);
    }
}
