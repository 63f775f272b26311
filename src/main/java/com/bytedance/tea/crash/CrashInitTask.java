/*
 * Deferred startup step, run from the handler: it opens the crash database and then starts the
 * upload trigger with the same context. The cleaner runs only when cleanupEnabled is true, and the
 * only constructor sets it to false.
 */
package com.bytedance.tea.crash;

import android.content.Context;

import com.bytedance.tea.crash.database.CrashDatabaseManager;
import com.bytedance.tea.crash.looper.CrashCleaner;
import com.bytedance.tea.crash.upload.UploadTrigger;

final class CrashInitTask implements Runnable {
    final Context context;
    final boolean cleanupEnabled;

    @Override
    public final void run() {
        // The database is opened first, so it is ready before the upload trigger starts.
        CrashDatabaseManager.getInstance().open(context);
        UploadTrigger.start(context);
        if (cleanupEnabled) {
            CrashCleaner.getInstance(context).clean();
        }
    }

    CrashInitTask(Context context) {
        this.context = context;
        this.cleanupEnabled = false;
    }
}
