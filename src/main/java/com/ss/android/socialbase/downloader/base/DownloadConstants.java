package com.ss.android.socialbase.downloader.base;

/**
 * Values shared by the notification and install screens.
 */
public final class DownloadConstants {
    public static String LABEL_PREFIX = "";
    public static volatile String defaultType = "";

    private DownloadConstants() {
    }
}
