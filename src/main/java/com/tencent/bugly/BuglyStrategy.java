package com.tencent.bugly;

/**
 * Options the app may hand to init: the session check, session uploads, the one activity
 * to track (null for all) and a start delay.
 */
public class BuglyStrategy {
    private boolean checkRecords;
    private boolean enableUpload = true;
    private Class<?> trackedActivity;
    private long startDelay;

    public boolean isCheckRecords() {
        return checkRecords;
    }

    public boolean isEnableUpload() {
        return enableUpload;
    }

    public Class<?> getTrackedActivity() {
        return trackedActivity;
    }

    public long getStartDelay() {
        return startDelay;
    }
}
