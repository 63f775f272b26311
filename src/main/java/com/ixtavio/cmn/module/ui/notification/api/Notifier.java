/*
 * Notification operations keyed by an int id, with setContentView supplying a custom RemoteViews
 * layout.
 */
package com.ixtavio.cmn.module.ui.notification.api;

import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * 描述: 通知接口
 */
public interface Notifier {
    void setContentView(RemoteViews remoteViews);

    void show(int id);

    void notify(int id, PendingIntent pendingIntent);

    void cancel(int id);

    void cancelAll();
}
