/*
 * Checks whether a string is a web URL: empty input fails at once, otherwise the parsed scheme
 * must be http or https in any letter case and the host must be non-empty.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.net.Uri;
import android.text.TextUtils;

public final class UrlChecker {
    private UrlChecker() {
    }

    /**
     * True for an http(s) URL with a host.
     */
    public static boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost());
    }
}
