package com.bytedance.sdk.core.request.download;

import com.bytedance.sdk.core.net.NetResponse;

import java.io.File;

/**
 * Follows a file download: where its partial and finished file go, its progress and its outcome.
 */
public interface DownloadListener {
    void onResponse(NetResponse<File> response);

    void onErrorResponse(NetResponse<File> response);

    void onProgress(long current, long total);

    File getTempFile(String url);

    File getCacheFile(String url);

    void putCacheFile(String url, File file);
}
