/*
 * A single shared module, named "crash" at version "1", that starts the crash poster the first
 * time init is called. The synchronized check-and-set keeps later or concurrent calls from
 * starting it twice, and the volatile flag lets isStarted read it without taking the lock.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.crash.CrashPoster;

/**
 * The crash module: once started, posted crashes are recorded and the main-thread watchdog runs.
 */
public final class CrashModule extends BuglyModule {
    private static final CrashModule instance = new CrashModule();
    private volatile boolean started;

    private CrashModule() {
        this.name = "crash";
        this.version = "1";
    }

    public static CrashModule getInstance() {
        return instance;
    }

    public boolean isStarted() {
        return this.started;
    }

    @Override
    public synchronized void init(Context context) {
        if (!this.started) {
            CrashPoster.init(context);
            this.started = true;
        }
    }
}
