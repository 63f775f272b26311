package com.ss.android.downloadlib.core.click;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ads whose download finished after a click, by ad id, until their app is installed.
 */
public final class AdClickManager {

    private static final AdClickManager INSTANCE = new AdClickManager();
    private static final Map<Long, String> pendingPackages = new ConcurrentHashMap<>();

    public static AdClickManager getInstance() {
        return INSTANCE;
    }

    public void trackDownloadFinished(int downloadId, long adId, String clickExtra, String packageName, String title,
            String downloadExtra, String filePath) {
        if (!TextUtils.isEmpty(packageName)) {
            pendingPackages.put(adId, packageName);
        }
    }

    public static void removeRecord(long adId) {
        pendingPackages.remove(adId);
    }

    /** The package's ads are no longer pending. */
    public void onPackageInstalled(String packageName) {
        pendingPackages.values().removeIf(pending -> pending.equals(packageName));
    }
}
