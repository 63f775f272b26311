/*
 * Runs one download synchronously. It refuses the main thread, starts the engine once per process,
 * and wraps the url and file path in the engine's own request before starting it. It then sleeps
 * in 50 ms steps until the state is finished, failed or cancelled. Success means state 105, and
 * the size is then read from the file on disk.
 */
package com.ixtavio.cmn.module.download.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.func.download.DownloadManager;
import com.ixtavio.cmn.func.download.RetryConfig;
import com.ixtavio.cmn.func.download.task2.TaskInfo;
import com.ixtavio.cmn.module.download.DownloadRequest;
import com.ixtavio.cmn.module.download.DownloadResult;
import com.ixtavio.cmn.module.download.Downloader;

import java.io.File;

/**
 * Hands a download to the download engine (func.download.DownloadManager) and waits for its end.
 * The engine reports on the main thread, so this must be called from another thread.
 */
public final class DownloaderImpl implements Downloader {
    private static final int COMPLETED = 105;
    private static final int FAILED = 106;
    private static final int CANCELED = 104;
    /**
     * Guarded by the class lock below, so init runs once, with the retry count of the first
     * request that gets here; later requests' retries never reach init.
     */
    private static boolean engineStarted;

    @Override
    public DownloadResult download(Context context, DownloadRequest request) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("download on the main thread");
        }
        DownloadManager engine = DownloadManager.getInstance();
        synchronized (DownloaderImpl.class) {
            if (!engineStarted) {
                engine.init(context, new RetryConfig(request.retries, true));
                engineStarted = true;
            }
        }
        NetRequest net = new NetRequest.NetRequestBuilder().setHost(Uri.parse(request.url).getHost())
                .setUrl(request.url).build();
        com.ixtavio.cmn.func.download.DownloadRequest task = new com.ixtavio.cmn.func.download.DownloadRequest(
                new com.ixtavio.cmn.func.download.DownloadRequest.Builder().setNetRequest(net).setUrl(request.url)
                        .setFilePath(request.filePath).setSilent(true));
        engine.start(task);
        // The loop reads the volatile state of this TaskInfo, so each check sees the latest value
        // the engine wrote.
        TaskInfo info = (TaskInfo) task.listener;
        while (info.getState() != COMPLETED && info.getState() != FAILED && info.getState() != CANCELED) {
            Thread.sleep(50);
        }
        boolean success = info.getState() == COMPLETED;
        return new DownloadResult(new DownloadResult.Builder().setSuccess(success)
                .setSize(success ? new File(request.filePath).length() : -1L));
    }
}
