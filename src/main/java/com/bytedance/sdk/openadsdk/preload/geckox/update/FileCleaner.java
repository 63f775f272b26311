package com.bytedance.sdk.openadsdk.preload.geckox.update;

import com.bytedance.sdk.openadsdk.preload.geckox.lock.FileLockRefs;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ErrorReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileLock;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileSizes;

import java.io.File;

/**
 * Removes the versions of a channel older than its latest one, except those still being read: a
 * reader holds a lock on a file in the version folder.
 */
public class FileCleaner {

    public static void clean(String channelPath) {
        File channelDir = new File(channelPath);
        Long latest = FileSizes.latestVersion(channelDir);
        if (latest == null) {
            return;
        }
        for (Long version : FileSizes.getVersions(channelDir)) {
            if (version.equals(latest)) {
                continue;
            }
            try {
                File lockFile = freeLockFile(new File(channelDir, String.valueOf(version)));
                if (lockFile != null) {
                    FileLockRefs.removeDirectory(lockFile.getAbsolutePath());
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * A file of the folder to lock it by when none of its files is locked, else null.
     */
    private static File freeLockFile(File versionDir) throws Exception {
        File[] files = versionDir.listFiles();
        File free = null;
        if (files != null) {
            for (File f : files) {
                if (!f.isFile()) {
                    continue;
                }
                FileLock lock = FileLock.tryLockExclusive(f.getAbsolutePath());
                if (lock == null) {
                    return null;
                }
                lock.unlock();
                lock.close();
                free = f;
            }
        }
        return free != null ? free : new File(versionDir, "clean.lock");
    }
}
