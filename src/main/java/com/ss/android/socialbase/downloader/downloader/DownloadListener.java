package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;
import java.util.List;

/**
 * Host hook for tasks the engine resumes or restarts (after a network change).
 */
public interface DownloadListener {

    List<String> getPackages();

    void handleTasks(List<DownloadInfo> infos, int method);
}
