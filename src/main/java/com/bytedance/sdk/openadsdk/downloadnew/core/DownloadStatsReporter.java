package com.bytedance.sdk.openadsdk.downloadnew.core;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Download events already reported for an ad. A repeat of the same event is taken as handled, so
 * it is not reported twice; new settings start the record afresh.
 */
public final class DownloadStatsReporter {
    private static final Set<String> reported = new HashSet<>();

    private DownloadStatsReporter() {
    }

    public static synchronized void refresh() {
        reported.clear();
    }

    public static synchronized boolean handleEvent(String tag, String label, AdInfo adInfo, HashMap<String, Object> params) {
        if (adInfo == null) {
            return false;
        }
        return !reported.add(tag + '/' + label + '/' + adInfo.getName() + '/' + adInfo.getAppId());
    }
}
