/*
 * Lets the host show an install guide dialog on an activity for one download, and close it again.
 */
package com.ss.android.download.client.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ss.android.socialbase.appdownloader.callback.Notifier;

/**
 * Shows and closes the install guide dialog.
 */
public interface GuideDialogHandler {

    /**
     * The download id, app name, icon and package name describe the app; timeoutMillis and the
     * Notifier are handed to the implementation as given.
     */
    void showGuideDialog(Activity activity, int downloadId, String appName, Drawable appIcon, String packageName,
            long timeoutMillis, Notifier callback);

    void dismissGuideDialog();
}
