package com.ixtavio.cmn.media;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.file.FileCache;

public final class PlayUrlResolver {

    private PlayUrlResolver() {
    }

    /** The cached file of url when there is one, else url itself. */
    public static String resolve(Context context, String url) {
        String cached = FileCache.getCachedPath(context, url, null);
        return TextUtils.isEmpty(cached) ? url : cached;
    }
}
