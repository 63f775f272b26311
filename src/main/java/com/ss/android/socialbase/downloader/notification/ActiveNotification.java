package com.ss.android.socialbase.downloader.notification;

import com.ss.android.socialbase.downloader.exception.DownloadException;

/**
 * A task notification as the notification service sees it: its id, whether it shows a running
 * task, and a redraw.
 */
public abstract class ActiveNotification {

    public abstract int getId();

    public abstract boolean isOngoing();

    public abstract void updateNotification(DownloadException e, boolean secondary);
}
