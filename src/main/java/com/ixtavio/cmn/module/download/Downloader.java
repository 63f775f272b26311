package com.ixtavio.cmn.module.download;

import android.content.Context;

/**
 * Downloads one request to the end and tells how it went.
 */
public interface Downloader {
    DownloadResult download(Context context, DownloadRequest request) throws Exception;
}
