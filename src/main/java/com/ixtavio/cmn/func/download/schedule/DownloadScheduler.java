package com.ixtavio.cmn.func.download.schedule;

import com.ixtavio.cmn.func.download.DownloadRequest;

/**
 * Takes a request that may not run on the current network, to start it later.
 */
public interface DownloadScheduler {

    void schedule(DownloadRequest request);
}
