package com.ss.android.downloadlib.launch;

import android.os.AsyncTask;

/**
 * Runs a controller's background query on the shared pool.
 */
public final class ProgressCallback {

    private ProgressCallback() {
    }

    @SuppressWarnings("unchecked")
    public static void executeTask(AsyncTask task, String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }
}
