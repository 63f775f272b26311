/*
 * Builds a fresh AlertDialog on every show, with the message and two buttons. The positive button
 * is forwarded to onConfirm and the negative one to onCancel. dismiss closes the dialog built
 * last, and destroy only drops the reference to it.
 */
package com.ixtavio.mobad.cmn.service.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixtavio.cmn.module.ui.widget.dialog.DialogListener;

/**
 * The confirm dialog as a system alert dialog.
 */
public final class AdDialogImpl implements AdDialog {

    private final Activity activity;
    /**
     * Holds only the most recently shown dialog; a second show replaces this reference without
     * dismissing the first.
     */
    private AlertDialog dialog;

    public AdDialogImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show(String message, String confirm, String cancel, final DialogListener listener) {
        dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Confirm carries no data, so both arguments are null.
                        listener.onConfirm(null, null);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void destroy() {
        // Does not dismiss; a dialog still showing stays up, and a later dismiss does nothing.
        dialog = null;
    }
}
