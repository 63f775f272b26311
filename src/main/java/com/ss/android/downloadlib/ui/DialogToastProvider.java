/*
 * Supplies the UI factory's dialog and toast implementations using platform widgets. showDialog
 * builds and shows an AlertDialog from a DialogModel and routes its buttons and cancel event to
 * small listener classes, each of which forwards to the model's listener.
 */
package com.ss.android.downloadlib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.downloadsdk.api.config.UiFactory;
import com.ss.android.download.api.model.DialogModel;
import com.ss.android.download.api.model.DownloadModel;

public final class DialogToastProvider implements UiFactory {

    @Override
    public final Dialog showDialog(@NonNull DialogModel model) {
        // Despite the @NonNull annotation, a null model returns null instead of throwing.
        if (model == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(model.context)
                .setTitle(model.title)
                .setMessage(model.message)
                .setPositiveButton(model.positiveText, new PositiveClickListener(model))
                .setNegativeButton(model.negativeText, new NegativeClickListener(model))
                .show();
        // These settings are applied after show(), to a dialog that is already visible.
        dialog.setCanceledOnTouchOutside(model.cancelOnTouchOutside);
        dialog.setOnCancelListener(new CancelListener(model));
        if (model.icon != null) {
            dialog.setIcon(model.icon);
        }
        return dialog;
    }

    @Override
    public final void showToast(int condition, @Nullable Context context, DownloadModel model, String content, Drawable icon, int duration) {
        if (context == null) {
            return;
        }
        // The duration is always short, and only context and content affect the toast.
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
