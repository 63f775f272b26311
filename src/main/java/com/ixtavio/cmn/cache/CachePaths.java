package com.ixtavio.cmn.cache;

import android.content.Context;

import com.ixtavio.cmn.file.FileCache;

public final class CachePaths {

    private CachePaths() {
    }

    /** Where the material of url is saved. */
    public static String getFilePath(Context context, String url) {
        return FileCache.getFilePath(context, url, null);
    }
}
