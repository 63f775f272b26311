package com.ss.android.socialbase.appdownloader.callback;

/**
 * The host's listener of app download status, set on DownloadLauncher.
 */
public interface StatusListener {
}
