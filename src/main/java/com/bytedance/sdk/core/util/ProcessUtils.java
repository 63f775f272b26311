/*
 * Answers two questions about the current process: whether its name matches the app package, and
 * whether the system ranks it as foreground.
 */
package com.bytedance.sdk.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /**
     * Whether this process is the app's own, named like its package.
     */
    public static boolean isMainProcess(Context context) {
        // Application.getProcessName is only available from API 28; a null name is treated as the
        // main process.
        String name = Application.getProcessName();
        return name == null || name.equals(context.getPackageName());
    }

    /**
     * Whether this process runs in the foreground.
     */
    public static boolean isProcessActive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A null list, or a list with no entry for this pid, is treated as not foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts; visible or service importance gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
