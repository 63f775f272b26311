package com.ixtavio.cmn.file;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.cache.CacheDirs;
import com.ixtavio.videocache.HashUtils;

import java.io.File;

/**
 * Material files in the internal cache folder, named by their MD5 or, without one, by the hash of their url.
 */
public final class FileCache {

    private FileCache() {
    }

    public static String getFilePath(Context context, String url, String md5) {
        String name = TextUtils.isEmpty(md5) ? HashUtils.computeHash(String.valueOf(url)) : md5;
        return new File(CacheDirs.getInternalCachePath(context), name).getAbsolutePath();
    }

    /** The cached file's path, or "" when it has not been downloaded. */
    public static String getCachedPath(Context context, String url, String md5) {
        String path = getFilePath(context, url, md5);
        File file = new File(path);
        return file.isFile() && file.length() > 0 ? path : "";
    }
}
