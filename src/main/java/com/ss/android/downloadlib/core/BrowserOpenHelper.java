package com.ss.android.downloadlib.core;

import android.text.TextUtils;

import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Decides whether an ad's click opens its deep link in the browser instead of downloading, and
 * when the controller looks again whether that worked.
 */
public final class BrowserOpenHelper {

    private static final BrowserOpenHelper INSTANCE = new BrowserOpenHelper();
    private static final String KEY_CHECK_DELAY = "browser_check_delay";

    private volatile long lastTrackedId;
    private volatile long lastTrackedTime;

    public static BrowserOpenHelper getInstance() {
        return INSTANCE;
    }

    /** A model with a deep link to open. */
    public static boolean supportsModel(DownloadModel model) {
        return model != null && model.getDeepLink() != null && !TextUtils.isEmpty(model.getDeepLink().getOpenUrl());
    }

    /** Only a download that has not begun yet. */
    public static boolean supportsInfo(DownloadInfo info) {
        return info == null || info.getCurBytes() <= 0;
    }

    public long getDelayMillis() {
        return DownloadGlobals.getSettings().optLong(KEY_CHECK_DELAY, 3000L);
    }

    public void track(DownloadModel model) {
        lastTrackedId = model.getId();
        lastTrackedTime = System.currentTimeMillis();
    }
}
