/*
 * Keeps one shared copy of the settings' rule list; each register() call replaces that copy and
 * leaves it empty when no settings exist.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes up the settings' rule list once rules have been parsed.
 */
public final class WakeupTask {
    private static final WakeupTask INSTANCE = new WakeupTask();
    private final List<RuleItem> rules = new ArrayList<>();

    public static WakeupTask getInstance() {
        return INSTANCE;
    }

    public synchronized void register() {
        // Clearing first keeps repeat calls from stacking duplicate rules.
        rules.clear();
        AdConfigImpl settings = AdSdkManager.getSettings();
        if (settings != null) {
            rules.addAll(settings.getRuleList());
        }
    }
}
