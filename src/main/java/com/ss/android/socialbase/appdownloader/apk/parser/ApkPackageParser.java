package com.ss.android.socialbase.appdownloader.apk.parser;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Reads the package info of a downloaded APK file.
 */
public final class ApkPackageParser {

    private ApkPackageParser() {
    }

    /** Null for a missing or unreadable file. */
    public static PackageInfo parsePackageInfo(Context context, File apkFile, int flags) {
        if (context == null || apkFile == null || !apkFile.isFile()) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
        } catch (Throwable e) {
            return null;
        }
    }
}
