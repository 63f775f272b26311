package com.tencent.bugly;

/**
 * Options the app may hand to init: the session check (c), session uploads (m), the one activity
 * to track (f, null for all) and a start delay (i).
 */
public class BuglyStrategy {
    private boolean checkRecords;
    private boolean enableUpload = true;
    private Class<?> trackedActivity;
    private long startDelay;

    public boolean c() {
        return checkRecords;
    }

    public boolean m() {
        return enableUpload;
    }

    public Class<?> f() {
        return trackedActivity;
    }

    public long i() {
        return startDelay;
    }
}
