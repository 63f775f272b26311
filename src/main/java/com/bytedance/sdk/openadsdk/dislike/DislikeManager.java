/*
 * Holds the filter words a user picked for each ad in a process-wide map, keyed by the ad's name
 * and app id joined with '/'. A later report for the same key replaces the earlier list; a null ad
 * or word list is ignored.
 */
package com.bytedance.sdk.openadsdk.dislike;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dislike reasons a user gave, by ad.
 */
public final class DislikeManager {
    private static final DislikeManager INSTANCE = new DislikeManager();
    private final Map<String, List<FilterWord>> reasons = new ConcurrentHashMap<>();

    public static DislikeManager getInstance() {
        return INSTANCE;
    }

    public void report(AdInfo adInfo, List<FilterWord> filterWords) {
        if (adInfo != null && filterWords != null) {
            // Copies the list so later changes by the caller do not alter the stored reasons.
            reasons.put(adInfo.getName() + '/' + adInfo.getAppId(), new ArrayList<>(filterWords));
        }
    }
}
