/*
 * The landing page's line to its host: it reads the ad's id and type, and reports the page start,
 * open, timeout, failure, display, reward and completion. It forwards clicks, links and download
 * or market requests, asks for a package's download status as a string, and passes report urls or
 * views to be reported.
 */
package com.ixtavio.mobad.activity.core.callback;

import android.view.View;

import com.ixtavio.mobad.cmn.install.report.ReportCallback;

/**
 * What the landing page asks of its host: the ad's identity, downloads, links and reports.
 */
public interface AdActivityCallback {
    String getAdId();

    int getAdType();

    void onAdPageStart();

    void onAdPageOpen(long timestamp);

    void onAdTimeout(long slotId);

    void onAdFailed(int code, String message);

    void onAdComplete();

    void onShow(long timestamp);

    void onReward();

    void onAction(String packageName, String appName, String deepLinkUrl, String apiUrl, int target);

    void onClick(String url, String loadingUrl, String pkg);

    void onReport(String url);

    void onViewReport(View view, ReportCallback reportCallback);

    boolean onOpen(String url);

    void onOpenUrl(String url, String pkg);

    void onDownloadRequest(String reportUrl, String extra, String deepLinkUrl, String appName);

    String queryDownloadStatus(String packageName, String appName);

    void onMarketRequest(String data, String callback);

    void release();
}
