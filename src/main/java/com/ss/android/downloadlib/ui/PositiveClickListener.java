package com.ss.android.downloadlib.ui;

import android.content.DialogInterface;

import com.ss.android.download.api.model.DialogModel;

/**
 * Forwards a positive-button click to the DialogModel listener's onPositiveClick. The which
 * argument is ignored, and nothing happens when no listener is set.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    final DialogModel model;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (model.listener != null) {
            model.listener.onPositiveClick(dialog);
        }
    }

    PositiveClickListener(DialogModel dialogModel) {
        model = dialogModel;
    }
}
