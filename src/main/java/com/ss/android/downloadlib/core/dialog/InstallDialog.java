/*
 * Shows an AlertDialog on the given activity whose message is the label of the application the
 * activity belongs to. Each way out of the dialog (OK, Cancel, or cancelling with back) tells the
 * callback, if one was given, and then finishes the activity.
 */
package com.ss.android.downloadlib.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.ss.android.downloadlib.core.callback.InstallCallback;

/**
 * Asks whether the downloaded app should be installed now; the answer goes to the callback and
 * the host activity closes.
 */
public class InstallDialog {

    private final Activity activity;
    private final InstallCallback callback;

    public InstallDialog(Activity activity, InstallCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The callback is optional; with none, the button still finishes the activity.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    activity.finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    activity.finish();
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    activity.finish();
                })
                .show();
    }
}
