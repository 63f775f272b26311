package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

/**
 * Whether cached page records changed since the WebViews were last refreshed.
 */
public final class WebViewState {
    private static final WebViewState INSTANCE = new WebViewState();
    private volatile boolean changed;

    public static WebViewState getInstance() {
        return INSTANCE;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
