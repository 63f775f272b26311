/*
 * Collects six storage figures in bytes into one JSON object: app data size, system partition free
 * and total space, app external data size, and external free and total space. Directory sizes are
 * summed recursively by getDirectorySize. Partition sizes come from StatFs, with block arithmetic
 * before API 18, or from File space queries. Each helper turns a failure into 0, so one bad source
 * does not lose the others. External figures are read only while isExternalStorageMounted holds.
 */
package com.bytedance.tea.crash.device2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONObject;

public final class StorageInfo {

    /**
     * Sums file lengths below directory recursively. listFiles returns null for a non-directory or
     * an unreadable path, so such input counts as 0; a plain file passed in also gives 0 rather
     * than its length.
     */
    private static long getDirectorySize(File directory) {
        File[] files = directory.listFiles();
        long totalBytes = 0;
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            totalBytes += file.isDirectory() ? getDirectorySize(file) : file.length();
        }
        return totalBytes;
    }

    /**
     * From API 18, StatFs reports free bytes directly. Older versions multiply available blocks by
     * block size in long arithmetic; for example, 1000 blocks of 4096 bytes give 4,096,000. A path
     * StatFs rejects ends in the catch and returns 0.
     */
    private static long getFreeBytes(File statPath) {
        long availableBlocksLong = 0;
        long freeSpace = 0;
        try {
            StatFs statFs = new StatFs(statPath.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocksLong = statFs.getFreeBytes();
            } else {
                long blockSizeLong = statFs.getBlockSize();
                availableBlocksLong = statFs.getAvailableBlocks();
                freeSpace = availableBlocksLong * blockSizeLong;
                return freeSpace;
            }
        } catch (Throwable th) {
            return 0L;
        }
        return availableBlocksLong;
    }

    private static long getSystemTotalSpace() {
        try {
            return getTotalBytes(Environment.getRootDirectory());
        } catch (Exception e) {
            return 0L;
        }
    }

    private static boolean isExternalStorageMounted() {
        // Calling equals on the decoded constant means a null storage state returns false instead
        // of throwing.
        return decodeString(73, 80, 1988).equals(Environment.getExternalStorageState());
    }

    private static long getExternalTotalSpace() {
        try {
            if (isExternalStorageMounted()) {
                return Environment.getExternalStorageDirectory().getTotalSpace();
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * Puts the six values in a fixed order and always returns the object. The helpers already
     * return 0 on failure, so the catch only matters if a put throws, which would leave the later
     * keys absent.
     */
    public static JSONObject getStorageInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put(decodeString(0, 14, 8886), getAppDataSize(context));
            info.put(decodeString(14, 24, 417), getSystemFreeSpace());
            info.put(decodeString(24, 35, 7744), getSystemTotalSpace());
            info.put(decodeString(35, 50, 9645), getExternalAppDataSize(context));
            info.put(decodeString(50, 61, 9464), getExternalFreeSpace());
            info.put(decodeString(61, 73, 8394), getExternalTotalSpace());
        } catch (Exception ignore) {
        }
        return info;
    }

    /**
     * Same API split as getFreeBytes, using block count times block size on old versions. For
     * example, 2,000,000 blocks of 4096 bytes give 8,192,000,000, a value that needs long
     * arithmetic.
     */
    private static long getTotalBytes(File directory) {
        long blockSizeLong = 0;
        long totalBytes = 0;
        long blockCountLong = 0;
        try {
            StatFs statFs = new StatFs(directory.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalBytes = statFs.getTotalBytes();
            } else {
                blockSizeLong = statFs.getBlockSize();
                blockCountLong = statFs.getBlockCount();
                totalBytes = blockCountLong * blockSizeLong;
                return totalBytes;
            }
        } catch (Throwable th) {
            return 0;
        }
        return totalBytes;
    }

    private static long getAppDataSize(Context context) {
        try {
            // The parent of the files directory is the app's private data directory, so the sum
            // covers files and every sibling folder under it. A null parent makes getDirectorySize
            // throw a NullPointerException, which is reported as 0.
            return getDirectorySize(context.getFilesDir().getParentFile());
        } catch (Exception e) {
            return 0L;
        }
    }


    private static long getSystemFreeSpace() {
        try {
            return getFreeBytes(Environment.getRootDirectory());
        } catch (Exception e) {
            return 0L;
        }
    }

    private static long getExternalAppDataSize(Context context) {
        try {
            if (isExternalStorageMounted()) {
                // getExternalFilesDir(null) can return null, which yields 0. Its parent covers the
                // app's whole external directory rather than just the files folder.
                File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    return getDirectorySize(externalFilesDir.getParentFile());
                }
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    private static long getExternalFreeSpace() {
        try {
            if (isExternalStorageMounted()) {
                return Environment.getExternalStorageDirectory().getFreeSpace();
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    private static short[] encodedChars = {8927, 8920, 8920, 8915, 8900, 8937, 8919, 8902, 8902, 8937, 8899, 8901, 8915, 8914, 456, 463, 463, 452, 467, 510, 455, 467, 452, 452, 7721, 7726, 7726, 7717, 7730, 7711, 7732, 7727, 7732, 7713, 7724, 9694, 9673, 9678, 9676, 9695, 9673, 9714, 9676, 9693, 9693, 9714, 9688, 9694, 9672, 9673, 9355, 9372, 9371, 9369, 9354, 9372, 9383, 9374, 9354, 9373, 9373, 8377, 8366, 8361, 8363, 8376, 8366, 8341, 8382, 8357, 8382, 8363, 8358, 1961, 1963, 1969, 1962, 1968, 1953, 1952};

    /**
     * XORs encodedChars from start up to end with key, giving a string of end - start characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (key ^ encodedChars[start + i]);
        }
        return new String(chars);
    }
}
