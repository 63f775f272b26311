package com.ss.android.socialbase.downloader.aidl;

/**
 * Called once an asynchronous step has finished.
 */
public interface CompletionCallback {

    void onComplete();
}
