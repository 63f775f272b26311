package com.ss.android.socialbase.downloader.aidl;

/**
 * Schedules a task before it starts; true when it takes the task over.
 */
public interface TaskFilter {

    boolean filter(ListCallback callback);
}
