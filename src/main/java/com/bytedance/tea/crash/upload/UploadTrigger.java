package com.bytedance.tea.crash.upload;

import android.content.Context;
import android.content.Intent;

import com.bytedance.tea.crash.device2.AppDirs;
import com.bytedance.tea.crash.device2.Logger;
import com.bytedance.tea.crash.device2.NetworkUtils;

import java.io.File;

/**
 * Starts the upload service when stored reports wait and a network is up.
 */
public final class UploadTrigger {
    /**
     * Does nothing unless at least one report waits and a network is available.
     */
    public static void start(Context context) {
        File[] reports = AppDirs.getCrashDir(context).listFiles();
        // listFiles gives null if the directory is missing or unreadable, so null is treated like
        // an empty directory.
        if (reports == null || reports.length == 0 || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        try {
            // startService can throw, for example when background starts are not allowed. The
            // failure is logged, and the reports stay for a later call.
            context.startService(new Intent(context, CrashUploadService.class));
        } catch (Throwable e) {
            Logger.logWarning(e);
        }
    }
}
