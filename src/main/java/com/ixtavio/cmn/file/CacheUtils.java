/*
 * Gives the cached file's path for a url without an MD5, or "" when no non-empty file exists.
 */
package com.ixtavio.cmn.file;

import android.content.Context;

public final class CacheUtils {

    private CacheUtils() {
    }

    public static String getCachePath(Context context, String url) {
        return FileCache.getCachedPath(context, url, null);
    }
}
