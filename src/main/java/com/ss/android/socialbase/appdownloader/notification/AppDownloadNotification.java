/*
 * Builds the status-bar notification for an app download from the state DownloadNotification holds
 * (title, byte counts, status) plus an optional error. buildNotification picks a channel-aware
 * builder on API 26 and later, then shows the error text, a progress bar, or neither once the task
 * counts as finished.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;

/**
 * The status bar entry of an app download: its name, the bytes so far and whether it is done.
 */
public class AppDownloadNotification extends DownloadNotification {

    private final Context context;
    private final String appName;
    private final boolean asyncStart;

    public AppDownloadNotification(Context context, int id, String displayName, String appName, String packageName,
            boolean asyncStart) {
        super(id, displayName);
        // Keeps only the application context, so a notification built later does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.appName = appName;
        this.asyncStart = asyncStart;
    }

    @Override
    protected Notification buildNotification(DownloadException e, boolean secondary) {
        // From API 26 a notification must name a channel, and
        // AppInstaller.ensureNotificationChannel supplies its id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, AppInstaller.ensureNotificationChannel(context))
                : new Notification.Builder(context);
        // Status -3 is the one value this code treats as finished, and it switches the icon to the
        // done variant.
        boolean done = getStatus() == -3;
        // A total of 0 or less means the size is unknown, so max and progress both stay 0.
        int max = getTotalBytes() > 0 ? 100 : 0;
        // Multiplies in long before dividing, so large files do not overflow: 2,500,000 of
        // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
        int progress = max == 0 ? 0 : (int) (getCurBytes() * 100 / getTotalBytes());
        builder.setContentTitle(appName != null ? appName : getTitle())
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setOngoing(isOngoing())
                .setOnlyAlertOnce(true);
        if (e != null) {
            builder.setContentText(e.getMessage());
        } else if (!done) {
            // With an unknown size the bar is indeterminate unless asyncStart is set, in which
            // case an empty determinate bar is shown.
            builder.setProgress(max, progress, max == 0 && !asyncStart);
        }
        return builder.build();
    }
}
