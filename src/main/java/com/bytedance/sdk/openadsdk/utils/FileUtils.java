/*
 * File helpers that delete a file or a whole directory tree, set a file's modification time to
 * now, and read a whole file, giving null when the read fails.
 */
package com.bytedance.sdk.openadsdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because a directory must be empty before it can be removed; listFiles
        // returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
