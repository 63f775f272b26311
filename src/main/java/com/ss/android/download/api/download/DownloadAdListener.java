package com.ss.android.download.api.download;

/**
 * A status listener of an ad, told when its download starts.
 */
public interface DownloadAdListener extends DownloadStateListener {
}
