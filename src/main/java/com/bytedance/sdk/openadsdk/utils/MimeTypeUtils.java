/*
 * Guesses a MIME type from a URL's file extension using the system table, and supplies answers for
 * js, css, html and htm when the table has none; any other miss stays null.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

public final class MimeTypeUtils {
    private MimeTypeUtils() {
    }

    public static String getMimeType(Context context, String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.ROOT));
        if (type == null && ext != null) {
            // The extension is lowercased first, so "app.JS" still maps to
            // "application/javascript".
            switch (ext.toLowerCase(java.util.Locale.ROOT)) {
                case "js":
                    return "application/javascript";
                case "css":
                    return "text/css";
                case "html":
                case "htm":
                    return "text/html";
                default:
                    break;
            }
        }
        return type;
    }
}
