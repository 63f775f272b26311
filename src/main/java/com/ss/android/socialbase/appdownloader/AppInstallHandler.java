package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.appdownloader.intercept.Notifier;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Installs a finished task, first giving the launcher's install interceptor (the install guide)
 * the chance to hold it back; the install goes on when the interceptor is done.
 */
public final class AppInstallHandler {

    static final class Holder {
        static final AppInstallHandler INSTANCE = new AppInstallHandler();
    }

    /** 1 when the install was handed to the interceptor, else the direct install's result. */
    public int install(final Context context, final int downloadId, final boolean fromUserClick) {
        DownloadTaskRegistry.init(context);
        DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(downloadId);
        Notifier notifier = DownloadLauncher.getInstance().getNotifier();
        if (info != null && notifier != null && notifier.canIntercept(info)) {
            notifier.intercept(info, () -> AppInstaller.installPendingTask(context, downloadId, fromUserClick));
            return 1;
        }
        return AppInstaller.installPendingTask(context, downloadId, fromUserClick);
    }
}
