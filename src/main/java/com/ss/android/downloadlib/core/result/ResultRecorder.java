package com.ss.android.downloadlib.core.result;

import android.net.Uri;

import com.ss.android.socialbase.downloader.aidl.UriResolver;

/**
 * Keeps the result of a task's start; as the task's URI resolver it leaves the APK's URI to the
 * FileProvider.
 */
public class ResultRecorder implements UriResolver {

    private volatile int result;

    public void record(int result) {
        this.result = result;
    }

    /** Gives no URI of its own, so the installer uses the app's FileProvider. */
    @Override
    public Uri resolve(String authority, String path) {
        return null;
    }
}
