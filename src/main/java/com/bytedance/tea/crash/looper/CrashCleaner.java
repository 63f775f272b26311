/*
 * Creates the instance only once.
 */
package com.bytedance.tea.crash.looper;

import android.content.Context;

import com.bytedance.tea.crash.device2.AppDirs;
import com.bytedance.tea.crash.device2.FileUtils;

/**
 * Removes the library's stored files.
 */
public final class CrashCleaner {
    private static CrashCleaner instance;
    private final Context context;

    private CrashCleaner(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized CrashCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new CrashCleaner(context);
        }
        return instance;
    }

    /**
     * Deletes the whole storage directory tree, not just single reports.
     */
    public void clean() {
        FileUtils.deleteRecursively(AppDirs.getStorageDir(context));
    }
}
