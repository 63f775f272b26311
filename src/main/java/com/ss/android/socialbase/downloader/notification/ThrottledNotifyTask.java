/*
 * Holds a service, a NotificationManager, an id and a Notification captured at construction, and
 * calls the service's showNotification with them when run. This lets the show happen later, on
 * whatever thread or handler the task is posted to.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;

final class ThrottledNotifyTask implements Runnable {
    final DownloadNotificationService service;
    final NotificationManager manager;
    final int notifyId;
    final Notification notification;

    @Override
    public final void run() {
        this.service.showNotification(this.manager, this.notifyId, this.notification);
    }

    ThrottledNotifyTask(DownloadNotificationService service, NotificationManager manager, int notifyId,
            Notification notification) {
        this.service = service;
        this.manager = manager;
        this.notifyId = notifyId;
        this.notification = notification;
    }
}
