package com.ixtavio.mobad.contentad;

import android.content.DialogInterface;

/**
 * Told when the content ad's page dialog is closed.
 */
public interface DialogDismissListener extends DialogInterface.OnDismissListener {
    void onDismiss();

    @Override
    default void onDismiss(DialogInterface dialog) {
        onDismiss();
    }
}
