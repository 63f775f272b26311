package com.ss.android.socialbase.appdownloader.callback;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Told of a failed download that the retry manager takes up.
 */
public interface Interceptor {

    void intercept(DownloadInfo downloadInfo, boolean retrying);
}
