/*
 * Pairs the app context with the app's CrashConfig. It caches nothing, so the common params and
 * the upload URL are read from the config on every call.
 */
package com.bytedance.tea.crash.common;

import android.content.Context;

import com.bytedance.tea.crash.CrashConfig;

import java.util.Map;

public final class CrashReporter {
    private final Context context;
    private final CrashConfig config;

    public CrashReporter(Context context, CrashConfig config) {
        this.context = context;
        this.config = config;
    }

    public Map<String, Object> getCommonParams() {
        return config.getCommonParams();
    }

    public String getUploadUrl() {
        return config.getUploadUrl();
    }
}
