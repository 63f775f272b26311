package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Checks a task before it runs; validate throws when the task may not run.
 */
public interface TaskValidator {

    boolean isValid(DownloadInfo info);

    void validate(DownloadInfo info) throws DownloadException;
}
