/*
 * A confirm AlertDialog set up by chained with... calls, each returning the same dialog. The
 * button handlers read the listener field only when clicked, so withListener may come before or
 * after the button setters; a click with no listener set only closes the dialog, as AlertDialog
 * buttons do by default.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;

/**
 * The SDK's own confirm dialog: title, message, icon and two buttons that tell a DialogListener.
 */
public class AlertDialogBuilder extends AlertDialog {
    private DialogListener listener;

    public AlertDialogBuilder(Activity activity) {
        super(activity);
    }

    public AlertDialogBuilder withTitle(String title) {
        setTitle(title);
        return this;
    }

    public AlertDialogBuilder withMessage(String message) {
        setMessage(message);
        return this;
    }

    public AlertDialogBuilder withPositiveText(String text) {
        // The lambda passes this dialog to the listener, which is declared to take a plain Dialog.
        setButton(BUTTON_POSITIVE, text, (dialog, which) -> {
            if (listener != null) {
                listener.onPositiveClick(this);
            }
        });
        return this;
    }

    public AlertDialogBuilder withNegativeText(String text) {
        setButton(BUTTON_NEGATIVE, text, (dialog, which) -> {
            if (listener != null) {
                listener.onNegativeClick(this);
            }
        });
        return this;
    }

    public AlertDialogBuilder withIcon(Drawable icon) {
        // A null icon leaves any icon already set in place.
        if (icon != null) {
            setIcon(icon);
        }
        return this;
    }

    public AlertDialogBuilder withListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Cancelling by back key or outside touch reaches only this listener, never the
     * DialogListener.
     */
    public AlertDialogBuilder withCancelListener(OnCancelListener cancelListener) {
        setOnCancelListener(cancelListener);
        return this;
    }

    public interface DialogListener {
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }
}
