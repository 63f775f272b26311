/*
 * Starts the reporting library at most once per process. init sets the debug flags, fills the app
 * info with the appId, creates the library's shared managers and stores, then starts every module
 * registered so far. Modules must be registered before init, because the record store is handed
 * the module list and each module's init runs inside this call. init and register share the class
 * lock, so neither can run while the other is running.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.a.CounterStore;
import com.tencent.bugly.a.UploadManager;
import com.tencent.bugly.a.LogBuffer;
import com.tencent.bugly.crashreport.db.SessionManager;
import com.tencent.bugly.database.CrashRecordStore;
import com.tencent.bugly.database.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Library start: registered modules, and init, which runs once.
 */
public final class BuglyInit {
    public static boolean initialized = false;
    public static final List<BuglyModule> modules = new ArrayList<>();

    public static synchronized void register(BuglyModule module) {
        // Duplicates are judged by equals, so a module added twice is kept once.
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }

    public static synchronized void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
        if (initialized) {
            return;
        }
        Logger.enabled = debug;
        BuglyConfig.debugEnabled = debug;
        com.tencent.bugly.crashreport.b.a.AppInfo info = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance(context);
        info.c = appId;
        info.y = debug;
        com.tencent.bugly.crashreport.b.b.StrategyManager.getInstance(context);
        UploadManager.getInstance(context);
        CrashRecordStore.getInstance(context, modules);
        LogBuffer.init(context);
        CounterStore.getInstance(context);
        SessionManager.init(context, strategy);
        for (BuglyModule module : modules) {
            module.init(context);
        }
        // Set only after every step returns. If any step throws, a later init call runs the whole
        // sequence again.
        initialized = true;
    }
}
