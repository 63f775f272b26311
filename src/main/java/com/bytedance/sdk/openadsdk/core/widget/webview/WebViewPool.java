package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * WebViews kept for landing pages. A refresh drops the pooled views, so the next page gets a view
 * built with the current web info.
 */
public final class WebViewPool {
    private static final WebViewPool INSTANCE = new WebViewPool();
    private final List<WebView> idle = new ArrayList<>();

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    public synchronized void refresh() {
        for (WebView view : idle) {
            view.destroy();
        }
        idle.clear();
    }
}
