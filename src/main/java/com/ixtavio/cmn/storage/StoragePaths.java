/*
 * Gives a url's save path from FileCache.getFilePath, with a null third argument.
 */
package com.ixtavio.cmn.storage;

import android.content.Context;

import com.ixtavio.cmn.file.FileCache;

public final class StoragePaths {

    private StoragePaths() {
    }

    public static String getSavePath(Context context, String url) {
        return FileCache.getFilePath(context, url, null);
    }
}
