package com.ss.android.download.client.config;

/**
 * Host switches of the app checks.
 */
public interface AppDownloadConfig {

    boolean isVersionCheckEnabled();
}
