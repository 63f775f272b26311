package com.ixtavio.cmn.func.download.util;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.func.download.DownloadRequest;

import java.io.File;

/**
 * Names the files of a download: the target at filePath, the data of a ranged download beside it
 * (".tmp") and its progress record (".cfg", written by ProgressWriter).
 */
public final class RequestKeys {

    private RequestKeys() {
    }

    public static String getKey(DownloadRequest request) {
        return request.filePath;
    }

    public static String getTargetPath(DownloadRequest request) {
        return request.filePath;
    }

    public static File getCacheFile(Context context, DownloadRequest request) {
        return new File(request.filePath);
    }

    public static File getCacheDir(Context context, DownloadRequest request) {
        return new File(request.filePath + ".tmp");
    }

    public static File getTempDir(Context context, DownloadRequest request) {
        return new File(request.filePath + ".cfg");
    }

    public static boolean createFile(File file) {
        FileUtils.createParentDirs(file);
        return FileUtils.createFile(file);
    }

    /**
     * True when the file holds exactly length bytes.
     */
    public static boolean verifyFile(File file, String url, long length) {
        return file != null && file.isFile() && file.length() == length;
    }

    /**
     * Moves the completed data of a ranged download to the target.
     */
    public static boolean mergeCache(File target, File cacheDir, String url, long length) {
        return verifyFile(cacheDir, url, length) && FileUtils.renameFile(cacheDir, target)
                && verifyFile(target, url, length);
    }

    public static boolean isFileComplete(Context context, DownloadRequest request, long length) {
        return length > 0 && verifyFile(getCacheFile(context, request), request.url, length)
                && !getCacheDir(context, request).exists();
    }
}
