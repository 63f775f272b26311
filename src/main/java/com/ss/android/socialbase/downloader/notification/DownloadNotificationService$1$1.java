package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * Deferred display of one notification, posted to the service handler. The values are captured
 * when it is posted, not when it runs.
 */
final class DownloadNotificationService$1$1 implements Runnable {
    final int notifyId;
    final Notification notification;
    final NotificationManager manager;
    final DownloadNotificationService$1 outer;

    @Override
    public final void run() {
        this.outer.service.showNotification(this.manager, this.notifyId, this.notification);
    }

    DownloadNotificationService$1$1(DownloadNotificationService$1 downloadNotificationService$1, NotificationManager notificationManager, int n, Notification notification) {
        this.outer = downloadNotificationService$1;
        this.manager = notificationManager;
        this.notifyId = n;
        this.notification = notification;
    }
}
