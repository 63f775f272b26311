/*
 * Starts an app download through the download library's per-context singleton. Each call first
 * installs the SDK's dialog helper, event reporter, tracking requester and permission handler on
 * the library's download handler, then builds the download model from the tag and ad with the
 * given URL and package, starts it, and schedules it with an ad event and model config built from
 * the same ad.
 */
package com.bytedance.sdk.openadsdk.downloadnew.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.dialog.DownloadDialogHelper;
import com.bytedance.sdk.openadsdk.downloadnew.dialog.DownloadEventReporter;
import com.bytedance.sdk.openadsdk.downloadnew.dialog.DownloadPermissionHandler;
import com.bytedance.sdk.openadsdk.downloadnew.dialog.TrackingRequester;
import com.bytedance.sdk.openadsdk.downloadnew.model.DownloadEventBuilder;
import com.ss.android.downloadad.api.model.AdDownloadModel;
import com.ss.android.downloadlib.DownloadSdk;

/**
 * Hands a download ad's app to the app-download layer, which shows this SDK's prompts and reports
 * its events through this SDK.
 */
public class AppDownloadController implements DownloadController {
    private final Context context;
    private final AdInfo adInfo;
    private final String tag;

    public AppDownloadController(Context context, AdInfo adInfo, String tag) {
        this.context = context;
        this.adInfo = adInfo;
        this.tag = tag;
    }

    @Override
    public void startDownload(String url, String packageName) {
        DownloadSdk sdk = DownloadSdk.getInstance(context);
        // Installed on the shared instance on each call, before any download starts.
        sdk.getDownloadHandler().setEventHelper(new DownloadDialogHelper(context))
                .setAdEventHandler(new DownloadEventReporter(context)).setNetworkRequester(new TrackingRequester(context))
                .setDownloadController(new DownloadPermissionHandler(context));
        AdDownloadModel model = DownloadEventBuilder.buildEvent(tag, adInfo, null).setDownloadUrl(url).setPackageName(packageName).build();
        // This controller's identity hash goes in as the second argument; it differs between
        // controller objects even for the same ad.
        sdk.startDownload(context, hashCode(), null, model);
        // Uses the id of the model built above, so it must come after build and startDownload.
        sdk.scheduleDownload(url, model.getId(), DownloadEventBuilder.buildAdEvent(adInfo, tag).build(),
                DownloadEventBuilder.buildModelConfig(adInfo).build());
    }
}
