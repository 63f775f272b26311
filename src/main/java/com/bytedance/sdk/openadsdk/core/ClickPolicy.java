/*
 * Decides what a click on an ad does and reports whether it acted. An ad with a download URL
 * starts that download; any other ad opens its own URL, or its web landing URL, in a viewing
 * activity. It returns false for a missing context or ad, for no URL, or when no activity can
 * handle the URL.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.model.AdDownloadInfo;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.core.AppDownloadController;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.utils.Logger;

/**
 * What a click on an ad does: a download ad hands its app to the download controller, any other
 * ad opens its landing URL.
 */
public final class ClickPolicy {
    private ClickPolicy() {
    }

    public static boolean handleClick(Context context, AdInfo adInfo, int adType, TTNativeAd nativeAd,
                                      TTNativeExpressAd expressAd, String tag, DownloadController downloadController,
                                      boolean enabled) {
        if (context == null || adInfo == null) {
            return false;
        }
        AdDownloadInfo download = adInfo.getDownloadInfo();
        // A given controller is used as it is; otherwise a new AppDownloadController is made for
        // this ad. True is returned as soon as the download starts, whatever its outcome.
        if (download != null && !TextUtils.isEmpty(download.getDownloadUrl())) {
            (downloadController != null ? downloadController : new AppDownloadController(context, adInfo, tag))
                    .startDownload(download.getDownloadUrl(), download.getPackageName());
            return true;
        }
        String url = adInfo.getUrl();
        // The landing URL is only a fallback for an ad whose own URL is empty.
        if (TextUtils.isEmpty(url) && adInfo.getWebInfo() != null) {
            url = adInfo.getWebInfo().getLandingUrl();
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as the application context.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn(tag, "no activity for " + url);
            return false;
        }
    }
}
