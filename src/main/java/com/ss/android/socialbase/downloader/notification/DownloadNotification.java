/*
 * Holds the state of one task's notification and sends redraws out through a service. Callers feed
 * it through update, or through setProgress and setStatus, then ask for a redraw.
 * updateNotification has the subclass build the Notification and sends it, with the id and status,
 * in an Intent to DownloadNotificationService. Progress redraws are rate-limited through
 * lastShownTime.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The notification of one task: keeps its title, bytes and status, builds the Notification
 * through the subclass and hands it to DownloadNotificationService to show.
 */
public abstract class DownloadNotification extends ActiveNotification {

    private final int id;
    private String title;
    private long curBytes;
    private long totalBytes;
    private int status;
    /**
     * Time in milliseconds of the last redraw actually sent. Only updateNotification(e, secondary)
     * sets it, and reset sets it back to zero.
     */
    private long lastShownTime;

    protected DownloadNotification(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /** Builds the Notification for the current state; secondary marks the independent process. */
    protected abstract Notification buildNotification(DownloadException e, boolean secondary);

    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean isOngoing() {
        return DownloadStatusUtils.isActiveStatus(status);
    }

    public void setProgress(long curBytes, long totalBytes) {
        this.curBytes = curBytes;
        this.totalBytes = totalBytes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void reset() {
        curBytes = 0;
        totalBytes = 0;
        status = 0;
        // A zero lastShownTime lets the first progress redraw after a reset through at once.
        lastShownTime = 0;
    }

    public void update(DownloadInfo info) {
        if (info == null) {
            return;
        }
        // A record with no title keeps the earlier title.
        if (info.getTitle() != null) {
            title = info.getTitle();
        }
        setProgress(info.getCurBytes(), info.getTotalBytes());
        setStatus(info.getStatus());
    }

    /** Sets the status and redraws. */
    public void updateNotification(int status, DownloadException e, boolean secondary, boolean force) {
        setStatus(status);
        // Only status 4 is throttled. If the last redraw was at 10,000 ms, a progress call at
        // 10,400 records the status but skips the redraw, and one at 11,000 redraws. Any other
        // status, or force, always redraws.
        if (force || status != 4 || System.currentTimeMillis() - lastShownTime >= 1000) {
            updateNotification(e, secondary);
        }
    }

    @Override
    public void updateNotification(DownloadException e, boolean secondary) {
        Context context = DownloadCenter.getAppContext();
        Notification notification = buildNotification(e, secondary);
        // A missing context or a null build sends nothing and leaves lastShownTime alone, so the
        // next progress call tries again.
        if (context == null || notification == null) {
            return;
        }
        lastShownTime = System.currentTimeMillis();
        // The service gets the notify action plus the id, the Notification and the status as
        // extras, under keys that NotificationCommandTask supplies.
        Intent intent = new Intent(context, DownloadNotificationService.class);
        intent.setAction(NotificationCommandTask.notifyAction());
        intent.putExtra(NotificationCommandTask.idExtra(), id);
        intent.putExtra(NotificationCommandTask.notificationExtra(), notification);
        intent.putExtra(NotificationCommandTask.statusExtra(), status);
        context.startService(intent);
    }
}
