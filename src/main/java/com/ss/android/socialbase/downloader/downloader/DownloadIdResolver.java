package com.ss.android.socialbase.downloader.downloader;

/**
 * Gives a task its id from its url and save path.
 */
public interface DownloadIdResolver {

    int resolveId(String url, String savePath);
}
