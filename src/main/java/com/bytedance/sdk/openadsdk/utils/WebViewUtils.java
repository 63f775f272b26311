/*
 * Runs script in a WebView, doing nothing for a null view or script.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.webkit.WebView;

public final class WebViewUtils {
    private WebViewUtils() {
    }

    public static void loadJs(WebView webView, String js) {
        if (webView != null && js != null) {
            // evaluateJavascript takes bare script, so "javascript:go()" is passed as "go()".
            webView.evaluateJavascript(js.startsWith("javascript:") ? js.substring("javascript:".length()) : js, null);
        }
    }
}
