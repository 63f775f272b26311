/*
 * Implements Notifier by building two Notification objects once in the constructor and reusing
 * them: show posts the primary one and notify posts the secondary one, each after attaching the
 * RemoteViews stored by setContentView. Because the layout is only copied onto a notification at
 * post time, setContentView must come first, or the notification is posted with a null
 * contentView. On Android O and later, each build also registers a channel from the
 * NotificationParams. cancel and cancelAll pass straight to the system NotificationManager.
 */
package com.ixtavio.cmn.module.ui.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.module.ui.notification.api.Notifier;
import com.ixtavio.cmn.module.ui.params.NotificationParams;

/**
 * 描述: 通知的默认实现
 *
 */
public final class NotificationController implements Notifier {

    /**
     * Character table for decode; the service name, titles and log text are slices of it XORed
     * with per-call keys.
     */
    private static short[] encoded = {1970, 1971, 1960, 1973, 1978, 1973, 1983, 1981, 1960, 1973, 1971, 1970, 32028, 22176, 28035, -21259, 30724, 16792, 22376, 31956, 18423, -31103, 1763, 1730, 1753, 1732, 1739, 1732, 1742, 1740, 1753, 1732, 1730, 1731, 1786, 1732, 1737, 1738, 1736, 1753, 7739, 7712, 7719, 7743, 7784, 7739, 7712, 7719, 7743, 7686, 7719, 7740, 7713, 7726, 7713, 7723, 7721, 7740, 7713, 7719, 7718, 7691, 7721, 7718, 7723, 7725, 7716, 7721, 7722, 7716, 7725, 7794, 8203, 8270, 8265, 8275, 8258, 8265, 8275, 8221};
    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification primaryNotification;
    private Notification secondaryNotification;
    private RemoteViews contentView;
    private RemoteViews bigView;

    public NotificationController(Context context, NotificationParams notificationParams) {
        this.context = context;

        notificationManager = (NotificationManager) context.getSystemService(decode(0, 12, 2012));

        primaryNotification = buildNotification(notificationParams,
                notificationParams.autoCancel, true, false);

        // From Android M on, the secondary notification is auto-cancelling and not ongoing. On
        // older versions it stays ongoing and is not auto-cancelled, like a primary built with
        // autoCancel false.
        secondaryNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? buildNotification(notificationParams, true, false, true)
                : buildNotification(notificationParams, false, true, true);
    }

    private Notification buildNotification(NotificationParams notificationParams,
                                           boolean autoCancel,
                                           boolean onGoing,
                                           boolean oneShot) {
        // The builder field is replaced on every call, so after the constructor it holds the
        // secondary notification's builder.
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(notificationParams.icon);
        builder.setAutoCancel(autoCancel);
        builder.setOngoing(onGoing);
        builder.setOnlyAlertOnce(true);
        // oneShot selects between the two decoded titles, so the secondary notification always
        // gets the first and the primary the second.
        builder.setContentTitle(oneShot ? decode(12, 18, 9096) : decode(18, 22, 2556));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    notificationParams.channelId,
                    notificationParams.channelName,
                    notificationParams.importance);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            // On Android Q and later, the channel is set to low importance before it is created,
            // overriding the importance from the params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            }
            builder.setChannelId(notificationParams.channelId);
            notificationManager.createNotificationChannel(channel);
        }
        return builder.build();
    }

    @Override
    public final void setContentView(RemoteViews remoteViews) {
        contentView = remoteViews;
    }

    @Override
    public final void show(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigView != null) {
            primaryNotification.bigContentView = bigView;
        }
        // The same Notification instance is mutated and reposted on each call, so repeated show
        // calls with one id update a single entry rather than adding new ones.
        primaryNotification.contentView = contentView;
        notificationManager.notify(id, primaryNotification);
    }

    @Override
    public final void notify(int id, PendingIntent pendingIntent) {
        LoganLogger.debug(decode(22, 40, 1709), decode(40, 72, 7752) + id + decode(72, 80, 8231) + pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigView != null) {
            secondaryNotification.bigContentView = bigView;
        }
        // A null intent keeps whatever deleteIntent an earlier notify call set.
        if (pendingIntent != null) {
            secondaryNotification.deleteIntent = pendingIntent;
        }
        secondaryNotification.contentView = contentView;
        notificationManager.notify(id, secondaryNotification);
    }

    @Override
    public final void cancel(int id) {
        notificationManager.cancel(id);
    }

    @Override
    public final void cancelAll() {
        notificationManager.cancelAll();
    }

    private static String decode(int i, int i1, int i2) {
        char[] sb = new char[i1 - i];
        for (int j = 0; j < i1 - i; j++) {
            sb[j] = (char) (encoded[i + j] ^ i2);
        }
        return new String(sb);
    }
}
