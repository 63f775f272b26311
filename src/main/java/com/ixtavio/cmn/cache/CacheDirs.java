/*
 * Gives the two places where material is cached, an ad_cache folder in the app's internal cache
 * and one at the external storage root, and says whether the external one can be used.
 */
package com.ixtavio.cmn.cache;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileUtils;

import java.io.File;

/**
 * 素材缓存目录: 内部缓存目录与外部存储目录.
 */
public final class CacheDirs {
    private static final String CACHE_FOLDER = "ad_cache";

    private CacheDirs() {
    }

    public static String getInternalCachePath(Context context) {
        return new File(context.getCacheDir(), CACHE_FOLDER).getAbsolutePath();
    }

    public static String getSdCachePath() {
        // Built by joining strings, so the path exists even when no storage is mounted; check
        // isSdCacheUsable first.
        return FileUtils.getExternalStoragePath() + File.separator + CACHE_FOLDER;
    }

    public static boolean isSdCacheUsable(Context context) {
        // Needs both a mounted medium and the write permission.
        return FileUtils.isExternalStorageMounted() && StorageAccess.canAccess(context);
    }
}
