package com.ss.android.socialbase.downloader.aidl;

/**
 * Yes/no switch a task asks before it starts a forced retry.
 */
public interface FlagCallback {

    boolean check();
}
