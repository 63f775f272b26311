/*
 * Mirrors one download task's state into its status bar notification. The constructor registers
 * the notification with the shared DownloadNotificationManager if none with its id is known yet.
 * Each progress or state callback then copies the task info into the notification and redraws it
 * for the current status. A cancel instead asks the manager to remove the notification by id. A
 * listener built with a null notification ignores every callback.
 */
package com.ss.android.socialbase.appdownloader.helper;

import android.content.Context;

import com.ss.android.socialbase.appdownloader.notification.AppDownloadNotification;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

/**
 * Keeps a task's status bar notification in step with the task: every callback updates it, and
 * a cancel removes it.
 */
public class DownloadNotificationListener implements DownloadTaskListener {

    private final DownloadNotification notification;

    public DownloadNotificationListener(Context context, int downloadId, String displayName, String savePath, String name,
            String extra) {
        this(new AppDownloadNotification(context, downloadId, displayName, displayName, null, false));
    }

    public DownloadNotificationListener(DownloadNotification notification) {
        this.notification = notification;
        // Registering only when no notification has this id leaves the manager's earlier entry in
        // place when a second listener is made for the same download.
        if (notification != null && DownloadNotificationManager.getInstance().findNotification(notification.getId()) == null) {
            DownloadNotificationManager.getInstance().addNotification(notification);
        }
    }

    private void show(DownloadInfo info, DownloadException e, boolean force) {
        if (notification == null || info == null) {
            return;
        }
        // The task's latest state is copied into the notification before it is redrawn for that
        // status.
        notification.update(info);
        // force is true for start, pause, resume, error, failure, success and finish, and false
        // for wait, progress, retry and warning.
        notification.updateNotification(info.getStatus(), e, false, force);
    }

    @Override public void onStart(DownloadInfo info) { show(info, null, true); }
    @Override public void onWait(DownloadInfo info) { show(info, null, false); }
    @Override public void onProgress(DownloadInfo info) { show(info, null, false); }
    @Override public void onPause(DownloadInfo info) { show(info, null, true); }
    @Override public void onResume(DownloadInfo info) { show(info, null, true); }
    @Override public void onRetry(DownloadInfo info) { show(info, null, false); }
    @Override public void onWarning(DownloadInfo info, DownloadException e) { show(info, e, false); }
    @Override public void onError(DownloadInfo info, DownloadException e) { show(info, e, true); }
    @Override public void onFailure(DownloadInfo info, DownloadException e) { show(info, e, true); }
    @Override public void onSuccess(DownloadInfo info) { show(info, null, true); }
    @Override public void onFinish(DownloadInfo info) { show(info, null, true); }

    @Override
    public void onCancel(DownloadInfo info) {
        if (notification != null) {
            // A cancel does not redraw; the manager removes the notification by its id.
            DownloadNotificationManager.getInstance().cancelNotification(notification.getId());
        }
    }
}
