package com.ss.android.socialbase.downloader.aidl;

/**
 * Monitor that also names the task statuses it wants to hear about.
 */
public abstract class JsonHolder implements JsonCallback {

    public abstract int[] getIds();

    public int[] getStatuses() {
        return getIds();
    }
}
