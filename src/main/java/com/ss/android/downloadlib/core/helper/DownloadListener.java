package com.ss.android.downloadlib.core.helper;

/**
 * Registered on a download channel while the download waits for storage space.
 */
public interface DownloadListener {
}
