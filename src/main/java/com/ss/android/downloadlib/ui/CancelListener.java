package com.ss.android.downloadlib.ui;

import android.content.DialogInterface;

import com.ss.android.download.api.model.DialogModel;

/**
 * Forwards a dialog cancel to the DialogModel's listener and does nothing when that listener is
 * null. DialogToastProvider attaches one to each dialog it shows.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    final DialogModel model;

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (model.listener != null) {
            model.listener.onCancel(dialog);
        }
    }

    CancelListener(DialogModel dialogModel) {
        model = dialogModel;
    }
}
