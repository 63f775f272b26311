/*
 * Deletes the temp and cache files that RequestKeys derives for a request, dropping a cancelled
 * download's partial data.
 */
package com.ixtavio.cmn.func.download.cleanup;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.util.RequestKeys;

/**
 * Removes the partial files of a cancelled download.
 */
public final class FileCleaner {

    private FileCleaner() {
    }

    public static void clean(Context context, DownloadRequest request) {
        FileUtils.deleteFile(RequestKeys.getTempDir(context, request));
        FileUtils.deleteFile(RequestKeys.getCacheDir(context, request));
    }
}
