package com.ss.android.socialbase.downloader.constant;

/**
 * Priority a retry count is adjusted by.
 */
public enum DownloadPriority {
    LOW, MEDIUM, HIGH
}
