/*
 * Keeps two static concurrent maps filled by update: page records keyed by landing URL and, per
 * app id, the set of landing URLs seen. update skips ads without web info or a landing URL,
 * overwrites the record for a repeated URL with a fresh update time, adds the URL to the app's set
 * and then asks PageInfoManager to preload the ad's pages.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.PageRecord;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Landing pages of the ads seen: a page record by landing URL, and the landing URLs by app id.
 */
public final class WebViewCacheManager {
    private static final Map<String, PageRecord> records = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> keys = new ConcurrentHashMap<>();

    private WebViewCacheManager() {
    }

    public static void update(AdInfo adInfo) {
        AdInfo.WebInfo info = adInfo.getWebInfo();
        if (info == null || info.getLandingUrl() == null) {
            return;
        }
        String appId = String.valueOf(adInfo.getAppId());
        records.put(info.getLandingUrl(), new PageRecord().setAppId(appId).setPageUrl(info.getLandingUrl())
                .setName(info.getWebTitle()).setConfigUrl(info.getLandingUrl()).setUpdateTime(System.currentTimeMillis()));
        // computeIfAbsent with a concurrent key set lets parallel updates for one app add URLs
        // without losing any; nothing here removes them.
        keys.computeIfAbsent(appId, k -> ConcurrentHashMap.newKeySet()).add(info.getLandingUrl());
        PageInfoManager.getInstance().preloadPages(adInfo);
    }

    /**
     * True once any ad with a landing URL has passed through update.
     */
    public static boolean isEnabled() {
        return !records.isEmpty();
    }

    /**
     * Gives null, not an empty set, for an app id never seen.
     */
    public static Set<String> getKeys(String key) {
        return keys.get(key);
    }

    public static PageRecord getRecord(String id) {
        return records.get(id);
    }
}
