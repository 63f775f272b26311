package com.ixtavio.cmn.func.download.task2;

import android.os.Handler;

import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.func.download.DownloadRequest;

/**
 * Reports the state changes of requests and runs the manager's work on its handler.
 */
public class TaskDispatcher {

    private final Handler handler;

    public TaskDispatcher(Handler handler) {
        this.handler = handler;
    }

    public void dispatch(DownloadRequest request, TaskInfo info) {
        if (request != null && info != null) {
            LogManager.debug("TaskDispatcher", request.filePath + " " + info);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
