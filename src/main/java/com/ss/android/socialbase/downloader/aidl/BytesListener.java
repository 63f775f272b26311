package com.ss.android.socialbase.downloader.aidl;

/**
 * Asked before bytes are written: true when the writer may discard them.
 */
public interface BytesListener {

    boolean onDownloadUpdate(long currentBytes, long totalBytes, CompletionCallback callback);
}
