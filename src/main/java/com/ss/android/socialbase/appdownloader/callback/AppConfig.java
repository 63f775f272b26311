package com.ss.android.socialbase.appdownloader.callback;

/**
 * The host's app-level download configuration handed to DownloadLauncher.init.
 */
public interface AppConfig {
}
