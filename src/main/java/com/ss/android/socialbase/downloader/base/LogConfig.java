package com.ss.android.socialbase.downloader.base;

import com.ss.android.socialbase.downloader.logging.Logger;

/**
 * Host-facing log settings; hands on to Logger.
 */
public final class LogConfig {
    private LogConfig() {
    }

    public static void setLogTag(String tag) {
        Logger.setTag(tag);
    }
}
