/*
 * Delays one notification post: it holds the notification manager, the notification id, the
 * notification and the command task that created it. When run, it hands all three to the service's
 * showNotification through that task.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * The fields are set once in the constructor and read only in run. As a result, the post uses the
 * values captured when the task was built.
 */
final class DelayedNotifyTask implements Runnable {
    final int notifyId;
    final Notification notification;
    final NotificationManager manager;
    final NotificationCommandTask outer;

    @Override
    public final void run() {
        this.outer.service.showNotification(this.manager, this.notifyId, this.notification);
    }

    DelayedNotifyTask(NotificationCommandTask commandTask, NotificationManager notificationManager, int notifyId, Notification notification) {
        this.outer = commandTask;
        this.manager = notificationManager;
        this.notifyId = notifyId;
        this.notification = notification;
    }
}
