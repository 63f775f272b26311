package com.ss.android.downloadlib.ui;

import android.content.DialogInterface;

import com.ss.android.download.api.model.DialogModel;

/**
 * Forwards a negative-button click to the DialogModel listener's onNegativeClick. The which
 * argument is ignored, and nothing happens when no listener is set.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
    final DialogModel model;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (model.listener != null) {
            model.listener.onNegativeClick(dialog);
        }
    }

    NegativeClickListener(DialogModel dialogModel) {
        model = dialogModel;
    }
}
