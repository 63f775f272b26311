package com.ss.android.ad.download;

/**
 * Lifecycle of the ad download records: cleanup and stop.
 */
public interface AdDownloadListener {

    void onCleanupRequest(int cleanType);

    void onStop();
}
