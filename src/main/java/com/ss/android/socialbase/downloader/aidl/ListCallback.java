package com.ss.android.socialbase.downloader.aidl;

import java.util.List;

/**
 * Receives the urls a scheduler hands back.
 */
public interface ListCallback {

    boolean isReady();

    void onUrlsReceived(List<String> urls);
}
