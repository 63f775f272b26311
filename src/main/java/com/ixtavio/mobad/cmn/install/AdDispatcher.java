/*
 * Extends ClickDispatcher, so one implementation handles both click actions and the wider set of
 * actions declared here. Those actions are opening links and store pages, downloading apps,
 * launching installed and instant apps, and starting the SDK's own ad and interaction pages.
 * Several names are reused with other parameters: launchApp here takes a uid, activity and caller
 * package and returns nothing, unlike the single-package boolean form in ClickDispatcher. The
 * download overload of startDownload here takes display and report fields instead of an
 * AdItemData.
 */
package com.ixtavio.mobad.cmn.install;

import android.content.Context;

import com.ixtavio.mobad.factory.LaunchListener;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * The SDK's action dispatcher: everything an ad, its landing page or its content page can ask to
 * open, launch or download, besides the click actions of ClickDispatcher.
 */
public interface AdDispatcher extends ClickDispatcher {

    /**
     * The result of launching an instant app.
     */
    interface Callback extends LaunchListener {
    }

    /**
     * The result of opening an app's store page.
     */
    interface MarketListener {
        /**
         * Reports that the store page was opened.
         */
        void onSuccess();

        /**
         * Reports a failure, with a code and message.
         */
        void onFail(int code, String msg);
    }

    boolean dispatchDownload(Context context, String reportUrl, String packageName, String extraData, String iconUrl,
                             String deepLinkUrl, String appName);

    /**
     * The outcome is reported through the listener rather than a return value.
     */
    void dispatchMarket(Context context, String adId, String posId, String data, MarketListener listener, String iconUrl);

    boolean dispatchOpen(Context context, String url);

    boolean downloadByUrl(Context context, String url);

    boolean downloadApp(Context context, String packageName, String url, String channel, String traceId,
                        String trackContent, String trackReferrer);

    boolean handleDeepLink(Context context, String url);

    void handleMarketLink(Context context, String url);

    boolean handleWebLink(Context context, String url);

    boolean isAppInstalled(Context context, String packageName);

    boolean isAppAvailable(Context context, String packageName);

    void launchApp(Context context, String uid, String packageName, String activityName, String callerPackageName);

    boolean launchByOaps(Context context, String uid, String packageName, String activityName, String callerPackageName,
                         String extraParams, String service);

    /**
     * The launch result reaches the callback, not a return value.
     */
    void launchInstantApp(Context context, String uid, String packageName, String moduleVersion, LaunchListener callback,
                          String extraParams);

    void openApp(Context context, String title, String desc, String id, String extra, String traceId);

    boolean openAppDetail(Context context, String uid);

    void startAdActivity(Context context, String posId, String recallId, AdItemData adItemData, String requestId,
                         boolean isPlaying, String extraParams, int adType);

    void startDownload(Context context, String displayId, String packageName, String title, String url, String reportOnly,
                       String extInfo);

    void startInteraction(Context context, String requestId);
}
