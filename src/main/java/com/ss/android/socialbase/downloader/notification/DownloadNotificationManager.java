/*
 * Keeps one process-wide table of DownloadNotification objects keyed by their id, with every
 * access synchronized on that table. Callers add, look up and remove entries. cancel first drops
 * the entry and then sends a cancel intent to DownloadNotificationService, which handles it on its
 * handler thread through NotificationCommandTask. getAllNotifications returns a new array filled
 * while holding the lock, so callers can iterate it without locking.
 */
package com.ss.android.socialbase.downloader.notification;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;

/**
 * The notifications of all tasks by id; removing one also takes it off the screen through
 * DownloadNotificationService.
 */
public final class DownloadNotificationManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DownloadNotificationManager INSTANCE = new DownloadNotificationManager();

    /**
     * Keyed by DownloadNotification.getId(). Every read and write below holds this array's
     * monitor.
     */
    private final SparseArray<DownloadNotification> notifications = new SparseArray<>();

    private DownloadNotificationManager() {
    }

    public static DownloadNotificationManager getInstance() {
        return INSTANCE;
    }

    public void addNotification(DownloadNotification notification) {
        if (notification == null) {
            return;
        }
        synchronized (notifications) {
            // A second notification with the same id replaces the first one.
            notifications.put(notification.getId(), notification);
        }
    }

    public DownloadNotification getNotification(int id) {
        synchronized (notifications) {
            return notifications.get(id);
        }
    }

    public DownloadNotification findNotification(int id) {
        return getNotification(id);
    }

    public DownloadNotification removeNotification(int id) {
        synchronized (notifications) {
            // Returns the removed entry, or null when no entry exists for the id.
            DownloadNotification notification = notifications.get(id);
            notifications.remove(id);
            return notification;
        }
    }

    public void remove(int id) {
        removeNotification(id);
    }

    public SparseArray<ActiveNotification> getAllNotifications() {
        // Filled while holding the lock and returned after releasing it, so later changes to the
        // table do not show up in the copy.
        SparseArray<ActiveNotification> copy = new SparseArray<>();
        synchronized (notifications) {
            for (int i = 0; i < notifications.size(); i++) {
                copy.put(notifications.keyAt(i), notifications.valueAt(i));
            }
        }
        return copy;
    }

    /** Takes the notification off the screen and forgets it. */
    public void cancel(int id) {
        removeNotification(id);
        cancelNotification(id);
    }

    /** Takes the notification off the screen; it stays known for a later update. */
    public void cancelNotification(int id) {
        Context context = DownloadCenter.getAppContext();
        // A null app context or id 0 sends nothing. NotificationCommandTask also treats id 0 as no
        // id.
        if (context == null || id == 0) {
            return;
        }
        Intent intent = new Intent(context, DownloadNotificationService.class);
        // The action and extra key come from NotificationCommandTask, so the sender and the
        // handler compare the same strings.
        intent.setAction(NotificationCommandTask.cancelAction());
        intent.putExtra(NotificationCommandTask.idExtra(), id);
        context.startService(intent);
    }
}
