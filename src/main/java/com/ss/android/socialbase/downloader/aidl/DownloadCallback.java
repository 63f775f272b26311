package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Notification event handler of a task, with its tag.
 */
public interface DownloadCallback {

    void onEvent(int event, DownloadInfo info, String tag, String data);

    String getTag();

    boolean handle(boolean enabled);
}
