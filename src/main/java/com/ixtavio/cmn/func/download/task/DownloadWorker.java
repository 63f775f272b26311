package com.ixtavio.cmn.func.download.task;

import com.ixtavio.cmn.func.download.DownloadRequest;

/**
 * One running download of the manager.
 */
public interface DownloadWorker {

    void start();

    void pause();

    void cancel();

    DownloadRequest getConfig();

    /**
     * How a worker tells the manager that it stopped.
     */
    interface TaskListener {

        /**
         * The download failed; interrupted is true when it may be resumed later.
         */
        void onResult(DownloadRequest request, boolean interrupted);

        /**
         * The download finished and its slot may be freed.
         */
        void onRemoved(DownloadRequest request);
    }
}
