package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.crash.f;

/**
 * The crash module: once started, posted crashes are recorded and the main-thread watchdog runs.
 */
public final class b extends c {
    private static final b instance = new b();
    private volatile boolean started;

    private b() {
        this.b = "crash";
        this.c_3 = "1";
    }

    public static b a() {
        return instance;
    }

    public boolean b() {
        return this.started;
    }

    @Override
    public synchronized void a(Context context) {
        if (!this.started) {
            f.a(context);
            this.started = true;
        }
    }
}
