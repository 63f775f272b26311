package com.ixtavio.cmn.video;

import android.content.Context;

import com.ixtavio.cmn.file.FileCache;

/**
 * A video played from its downloaded file.
 */
public final class OfflineVideoFile {

    private OfflineVideoFile() {
    }

    public static String getPath(Context context, String url, String md5) {
        return FileCache.getCachedPath(context, url, md5);
    }
}
