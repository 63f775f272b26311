// Stand-in for the crash-report SDK: keeps the filter of each context id and asks it about crashes.
package com.heytap.nearx.crash;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrashReporter {
    private static final Map<Long, CrashReporter> REPORTERS = new ConcurrentHashMap<>();
    private volatile CrashFilter filter;

    private CrashReporter() {
    }

    public static CrashReporter getInstance(Context context, long id) {
        CrashReporter reporter = REPORTERS.get(id);
        if (reporter == null) {
            REPORTERS.putIfAbsent(id, new CrashReporter());
            reporter = REPORTERS.get(id);
        }
        return reporter;
    }

    public void setCrashFilter(CrashFilter filter) {
        this.filter = filter;
    }

    /**
     * Whether a crash on this thread belongs to the module that set the filter.
     */
    public boolean claims(Thread thread, Throwable throwable) {
        CrashFilter current = filter;
        return current != null && current.filter(thread, throwable);
    }
}
