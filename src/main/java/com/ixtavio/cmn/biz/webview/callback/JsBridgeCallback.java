/*
 * The host side of a page's JS bridge. The page reads device and app values through the getters
 * and hands links, downloads and closing to the host.
 */
package com.ixtavio.cmn.biz.webview.callback;

/**
 * What the page's JS bridge asks of the host: values, links to open, downloads and closing.
 */
public interface JsBridgeCallback {
    String getCryptValueByKey(String key, String value);

    void onOpenApp(String id, String title, String desc, String traceId, String exchange);

    double[] getLocation();

    String getReportInfo();

    String getSourceId();

    String getMac();

    String getAnId();

    String getClientKey();

    String getInstantSdkVersion();

    boolean handleDeepLink(String url);

    boolean handleWebLink(String url);

    boolean handleMarketLink(String url);

    void onDownload(String displayId, String pkg, String title, String url, boolean reportOnly);

    /**
     * This overload takes reportOnly as a string, plus extra info and a clicked flag.
     */
    void onDownload(String displayId, String pkg, String title, String url, String reportOnly, String extInfo, boolean isClicked);

    void onClose();
}
