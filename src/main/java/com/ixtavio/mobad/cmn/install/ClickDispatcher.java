/*
 * The actions a click can lead to. It covers deep links and plain urls, launching an installed
 * package, handing callback data on, notifying the target app of an install, preparing a deep link
 * ahead of use, and starting a download tied to an ad.
 */
package com.ixtavio.mobad.cmn.install;

import android.content.Context;

import com.ixtavio.mobad.model.callback.PrepareCallback;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * What AdClickHandler hands a click's action on to: opening links and apps, starting downloads
 * and telling the target app of an install.
 */
public interface ClickDispatcher {

    boolean openDeepLink(Context context, String url);

    void openUrl(Context context, String url);

    boolean launchApp(Context context, String packageName);

    boolean invokeCallback(Context context, String callbackData);

    /**
     * Both an install-success url and an activate-app url go with the package and ad id.
     */
    boolean notifyInstallCallback(Context context, String packageName, String adId, String uriParam, String extraData,
                                  String installSuccessUrl, String activateAppUrl);

    void prepare(Context context, String posId, String requestId, String deepLinkUrl, String extraData);

    /**
     * The same as prepare, but it also takes a PrepareCallback.
     */
    void prepareWithCallback(Context context, String posId, String requestId, String deepLinkUrl, PrepareCallback callback,
                             String extraData);

    void startDownload(Context context, String adId, String url, AdItemData adItemData, String key, boolean notifyAdn,
                       String sessionId, int mode);
}
