/*
 * Adapts a caller-supplied ExtraInfo to the downloader's DownloadCallback. getTag and handle defer
 * to the wrapped ExtraInfo, while onEvent acts directly on the DownloadInfo for certain codes.
 */
package com.ss.android.socialbase.appdownloader;

import com.ss.android.socialbase.appdownloader.callback.ExtraInfo;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

final class TaskListener implements DownloadCallback {
    final ExtraInfo extraInfo;

    /**
     * The launcher argument is accepted but not stored.
     */
    TaskListener(DownloadLauncher downloadLauncher, ExtraInfo extraInfo2) {
        this.extraInfo = extraInfo2;
    }

    @Override
    public final void onEvent(int programCode, DownloadInfo downloadInfo, String tag, String detail) {
        // Codes 1, 3, 5, 6 and 7 normalize the task's status. Code 9 and every other code change
        // nothing.
        switch (programCode) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
                downloadInfo.normalizeStatus();
                return;
            case 9:
                DownloadCenter.getAppContext();
                return;
            default:
                return;
        }
    }

    @Override
    public final String getTag() {
        return this.extraInfo.getTag();
    }

    @Override
    public final boolean handle(boolean flag) {
        return this.extraInfo.isEnabled();
    }
}
