package com.tencent.bugly.crashreport.b.b;

import android.content.Context;

import com.tencent.bugly.a.StrategyPacket;
import com.tencent.bugly.a.BuglyUtils;
import com.tencent.bugly.crashreport.db.SessionManager;

/**
 * Holds the upload strategy. It starts from the addresses that ship with the app (string
 * resources bugly_upload_url and bugly_backup_url) and takes the strategy a reply carries.
 */
public final class b {
    /** Store id of the blobs the uploads keep (reply ids). */
    public static int a = 1002;
    private static b instance;
    private final a_2 strategy = new a_2();
    private boolean loaded;

    private b(Context context) {
        String uploadUrl = setting(context, "bugly_upload_url");
        String backup = setting(context, "bugly_backup_url");
        this.strategy.uploadUrl = uploadUrl;
        this.strategy.enabledUploadUrl = uploadUrl;
        a_2.backupUrl = backup;
        a_2.enabledBackupUrl = backup;
        this.strategy.u = setting(context, "bugly_request_key");
        a_2.d = this.strategy.u;
    }

    private static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b(context);
        }
        return instance;
    }

    public static synchronized b a() {
        return instance;
    }

    public final a_2 c() {
        return this.strategy;
    }

    public final boolean isConfigLoaded() {
        return this.loaded;
    }

    /** Takes a strategy from a reply; empty addresses keep the current ones. */
    public final void a(StrategyPacket received) {
        synchronized (this.strategy) {
            this.strategy.recordEnabled = received.a;
            if (!BuglyUtils.a(received.b)) {
                this.strategy.uploadUrl = received.b;
                this.strategy.enabledUploadUrl = received.b;
            }
            if (!BuglyUtils.a(received.c)) {
                a_2.backupUrl = received.c;
                a_2.enabledBackupUrl = received.c;
            }
            this.strategy.p = received.d;
        }
        this.loaded = true;
        SessionManager.updateStrategy(this.strategy, true);
    }
}
