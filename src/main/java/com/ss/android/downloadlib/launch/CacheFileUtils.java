package com.ss.android.downloadlib.launch;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ss.android.downloadlib.core.DownloadGlobals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File checks of downloaded and installed APKs.
 */
public final class CacheFileUtils {

    private CacheFileUtils() {
    }

    /** The file's MD5 as lower-case hex; null when it cannot be read. */
    public static String computeHash(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Where the installed package's APK is; null when it is not installed. */
    public static String getInstalledApkPath(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            ApplicationInfo info = DownloadGlobals.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return info.sourceDir;
        } catch (Exception e) {
            return null;
        }
    }
}
