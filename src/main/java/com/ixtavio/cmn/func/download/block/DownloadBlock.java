package com.ixtavio.cmn.func.download.block;

/**
 * A byte range of a download whose progress is watched.
 */
public interface DownloadBlock {

    long getStart();

    long getEnd();

    long getDownloaded();

    interface ProgressListener {

        void onProgress(long bytes);
    }
}
