package com.ss.android.socialbase.downloader.base;

/**
 * Process-wide values set by the host before the engine starts.
 */
public final class DownloadEnv {
    public static volatile String packageName;

    private DownloadEnv() {
    }
}
