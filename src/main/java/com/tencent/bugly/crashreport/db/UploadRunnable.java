/*
 * Runs one RecordManager.uploadRecords pass on an executor thread; any throwable is handed to the
 * logger and dropped, so run always ends normally.
 */
package com.tencent.bugly.crashreport.db;

import com.tencent.bugly.database.Logger;

final class UploadRunnable
implements Runnable {
    private RecordManager owner;

    UploadRunnable(RecordManager recordManager) {
        this.owner = recordManager;
    }

    @Override
    public final void run() {
        try {
            this.owner.uploadRecords();
            return;
        }
        catch (Throwable throwable) {
            Logger.warnWithStack(throwable);
            return;
        }
    }
}
