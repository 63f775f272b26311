/*
 * Forwards to FileCache.getCachedPath: the cached path for the url or md5, or "" when it is not
 * downloaded.
 */
package com.ixtavio.cmn.file;

import android.content.Context;

public final class FileUtils {

    private FileUtils() {
    }

    public static String getFilePath(Context context, String url, String md5) {
        return FileCache.getCachedPath(context, url, md5);
    }
}
