package com.tencent.bugly.crashreport.b.b;

import android.content.Context;

import com.tencent.bugly.a.StrategyPacket;
import com.tencent.bugly.a.BuglyUtils;
import com.tencent.bugly.crashreport.db.SessionManager;

/**
 * Holds the upload strategy. It starts from the addresses that ship with the app (string
 * resources bugly_upload_url and bugly_backup_url) and takes the strategy a reply carries.
 */
public final class StrategyManager {
    /** Store id of the blobs the uploads keep (reply ids). */
    public static int a = 1002;
    private static StrategyManager instance;
    private final StrategyBean strategy = new StrategyBean();
    private boolean loaded;

    private StrategyManager(Context context) {
        String uploadUrl = setting(context, "bugly_upload_url");
        String backup = setting(context, "bugly_backup_url");
        this.strategy.uploadUrl = uploadUrl;
        this.strategy.enabledUploadUrl = uploadUrl;
        StrategyBean.backupUrl = backup;
        StrategyBean.enabledBackupUrl = backup;
        this.strategy.u = setting(context, "bugly_request_key");
        StrategyBean.d = this.strategy.u;
    }

    private static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static synchronized StrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new StrategyManager(context);
        }
        return instance;
    }

    public static synchronized StrategyManager getInstance() {
        return instance;
    }

    public final StrategyBean getStrategy() {
        return this.strategy;
    }

    public final boolean isConfigLoaded() {
        return this.loaded;
    }

    /** Takes a strategy from a reply; empty addresses keep the current ones. */
    public final void applyStrategy(StrategyPacket received) {
        synchronized (this.strategy) {
            this.strategy.recordEnabled = received.a;
            if (!BuglyUtils.isEmpty(received.b)) {
                this.strategy.uploadUrl = received.b;
                this.strategy.enabledUploadUrl = received.b;
            }
            if (!BuglyUtils.isEmpty(received.c)) {
                StrategyBean.backupUrl = received.c;
                StrategyBean.enabledBackupUrl = received.c;
            }
            this.strategy.p = received.d;
        }
        this.loaded = true;
        SessionManager.updateStrategy(this.strategy, true);
    }
}
