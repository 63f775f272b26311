/*
 * Classifies a URL by its lowercased path, so a query string or fragment does not change the
 * result.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.resource;

/**
 * The kind of a landing-page resource, by its URL's extension.
 */
public final class AdType {
    private AdType() {
    }

    public enum Type {
        HTML, CSS, JS, IMAGE, OTHER
    }

    public static Type getType(String url) {
        // A null URL gives OTHER.
        if (url == null) {
            return Type.OTHER;
        }
        String path = android.net.Uri.parse(url).getPath();
        // Locale.ROOT keeps lowercasing free of locale rules such as the Turkish dotless i.
        String p = path == null ? "" : path.toLowerCase(java.util.Locale.ROOT);
        if (p.endsWith(".css")) {
            return Type.CSS;
        }
        if (p.endsWith(".js")) {
            return Type.JS;
        }
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".webp")) {
            return Type.IMAGE;
        }
        return p.endsWith(".html") || p.endsWith(".htm") || p.endsWith("/") || p.isEmpty() ? Type.HTML : Type.OTHER;
    }
}
