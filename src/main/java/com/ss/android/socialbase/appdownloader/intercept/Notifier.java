package com.ss.android.socialbase.appdownloader.intercept;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * May hold an install back (for example to show the install guide first) and go on through the
 * callback when done.
 */
public interface Notifier {

    boolean canIntercept(DownloadInfo downloadInfo);

    void intercept(DownloadInfo downloadInfo, com.ss.android.socialbase.appdownloader.callback.Notifier callback);
}
