package com.ss.android.downloadlib.core.model;

/**
 * Whether an app is installed, and in which version.
 */
public class AppCheckResult {

    public static final int STATUS_NOT_INSTALLED = 0;
    public static final int STATUS_INSTALLED = 1;
    public static final int STATUS_OUTDATED = 2;

    private int status = STATUS_NOT_INSTALLED;
    private int versionCode;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** An outdated version counts as installed too. */
    public boolean isInstalled() {
        return status != STATUS_NOT_INSTALLED;
    }
}
