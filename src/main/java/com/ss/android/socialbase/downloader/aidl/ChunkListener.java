package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Checks a finished task's file: accept, reject or verify it.
 */
public interface ChunkListener {

    boolean accept(DownloadInfo info);

    boolean reject(DownloadInfo info);

    boolean verify(DownloadInfo info);
}
