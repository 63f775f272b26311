/*
 * Implements the download library's UI factory, showing toasts and download prompts. showDialog
 * sends a DialogModel to a native AlertDialog when the model's context is an Activity, and
 * otherwise to a notification prompt. On every path, positive, negative and cancel events are
 * forwarded to the model's listener whenever it is non-null. dialogType 1 selects the custom
 * builder or the confirm notification; any other type uses a themed platform AlertDialog or a
 * message notification. Style names and log text are built by decryptString from the shared short
 * table.
 */
package com.bytedance.sdk.openadsdk.downloadnew.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.widget.AlertDialogBuilder;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NotificationUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.ss.android.download.api.model.DialogModel;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadsdk.api.config.UiFactory;

import java.lang.ref.WeakReference;

public class DownloadDialogHelper implements UiFactory {
    /**
     * The short table read by decryptString. This class reads it in four adjacent slices: 0–23,
     * 23–49, 49–61 and 61–85, each with its own key.
     */
    private static short[] encodedStrings = {9660, 9600, 9613, 9605, 9613, 9670, 9644, 9601, 9609, 9604, 9607, 9615, 9670, 9660,
            9660, 9644, 9607, 9631, 9606, 9604, 9607, 9609, 9612, 6925, 6961, 6972, 6964, 6972, 7031, 6941, 6960, 6968,
            6965, 6966, 6974, 7031, 6925, 6925, 6941, 6966, 6958, 6967, 6965, 6966, 6968, 6973, 6934, 6965, 6973, 9268,
            9233, 9242, 9261, 9265, 9278, 9241, 9243, 9228, 9239, 9226, 9217, 4880, 4875, 4876, 4884, 4919, 4876, 4866,
            4880, 4887, 4916, 4874, 4887, 4875, 4903, 4886, 4881, 4866, 4887, 4874, 4876, 4877, 4931, 4870, 4931};
    /**
     * Held weakly so that the helper does not keep the Context alive.
     */
    private final WeakReference<Context> contextRef;

    public DownloadDialogHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void showToast(int i, @Nullable Context context, @Nullable DownloadModel model, String tips, Drawable drawable, int i2) {
        try {
            if (!TextUtils.isEmpty(tips)) {
                Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.error(DownloadDialogHelper.decryptString(49, 61, 9336), DownloadDialogHelper.decryptString(61, 85, 4963) + e.getMessage());
        }
    }

    /**
     * Builds the dialog for the model's type, then shows it here, so that both branches return a
     * dialog that is already on screen.
     */
    private AlertDialog showAlertDialog(Activity activity, final DialogModel dialogInfo) {
        AlertDialog alertDialogCreate;
        if (dialogInfo.dialogType == 1) {
            alertDialogCreate = buildCustomDialog(activity, dialogInfo);
        } else {
            // The theme name depends on the API level: from LOLLIPOP (21) upward it is slice 0–23,
            // and below that slice 23–49. ResourceUtils turns that name into a style id for the
            // builder.
            int theme = ResourceUtils.getStyleId(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? decryptString(0, 23, 9704) : decryptString(23, 49, 7001));
            // Each callback reads dialogInfo.listener at click time, not when the dialog is built,
            // so it reaches whatever listener the model holds at that moment.
            AlertDialog.Builder cancelListener = new AlertDialog.Builder(activity, theme).setTitle(dialogInfo.title).setMessage(dialogInfo.message).setPositiveButton(dialogInfo.positiveText, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogInfo.listener != null) {
                        dialogInfo.listener.onPositiveClick(dialog);
                    }
                }
            }).setNegativeButton(dialogInfo.negativeText, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogInfo.listener != null) {
                        dialogInfo.listener.onNegativeClick(dialog);
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override // android.content.DialogInterface.OnCancelListener
                public void onCancel(DialogInterface dialog) {
                    if (dialogInfo.listener != null) {
                        dialogInfo.listener.onCancel(dialog);
                    }
                }
            });
            // The icon is applied only when present, so a null icon leaves the builder's default.
            if (dialogInfo.icon != null) {
                cancelListener.setIcon(dialogInfo.icon);
            }
            alertDialogCreate = cancelListener.create();
        }
        // buildCustomDialog only builds its dialog, so this single show call covers both branches.
        alertDialogCreate.show();
        return alertDialogCreate;
    }

    /**
     * Maps the model onto AlertDialogBuilder and wraps the model's listener for the positive,
     * negative and cancel events. The result is returned without being shown.
     */
    private AlertDialog buildCustomDialog(Activity activity, final DialogModel dialogInfo) {
        return new AlertDialogBuilder(activity).withTitle(dialogInfo.title).withMessage(dialogInfo.message).withPositiveText(dialogInfo.positiveText).withNegativeText(dialogInfo.negativeText).withIcon(dialogInfo.icon).withListener(new AlertDialogBuilder.DialogListener() {
            @Override // com.bytedance.sdk.openadsdk.core.widget.AlertDialogBuilder.DialogListener
            public void onPositiveClick(Dialog dialog) {
                if (dialogInfo.listener != null) {
                    dialogInfo.listener.onPositiveClick(dialog);
                }
            }

            @Override // com.bytedance.sdk.openadsdk.core.widget.AlertDialogBuilder.DialogListener
            public void onNegativeClick(Dialog dialog) {
                if (dialogInfo.listener != null) {
                    dialogInfo.listener.onNegativeClick(dialog);
                }
            }
        }).withCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialog) {
                if (dialogInfo.listener != null) {
                    dialogInfo.listener.onCancel(dialog);
                }
            }
        });
    }

    @Override
    public AlertDialog showDialog(@NonNull DialogModel dialogInfo) {
        // A null model returns null even though the parameter is annotated @NonNull.
        if (dialogInfo == null) {
            return null;
        }
        // instanceof already rejects null; any non-Activity context, such as an application
        // context, falls through to the notification path.
        if (dialogInfo.context != null && (dialogInfo.context instanceof Activity)) {
            return showAlertDialog((Activity) dialogInfo.context, dialogInfo);
        }
        // Without an Activity the dialog cannot be attached, so it is shown through NotificationUtils instead.
        showNotificationDialog(dialogInfo);
        // Callers receive a dialog object only on the Activity path; the notification path always
        // yields null.
        return null;
    }

    /**
     * No real DialogInterface exists on this path, so each event hands the listener a fresh
     * DialogInterfaceStub.
     */
    private void showNotificationDialog(final DialogModel dialogInfo) {
        NotificationUtils.NotificationListener notificationListener = new NotificationUtils.NotificationListener() {
            @Override // com.bytedance.sdk.openadsdk.utils.NotificationUtils.NotificationListener
            public void onPositive() {
                if (dialogInfo.listener != null) {
                    dialogInfo.listener.onPositiveClick(new DialogInterfaceStub());
                }
            }

            @Override // com.bytedance.sdk.openadsdk.utils.NotificationUtils.NotificationListener
            public void onNegative() {
                if (dialogInfo.listener != null) {
                    dialogInfo.listener.onNegativeClick(new DialogInterfaceStub());
                }
            }

            @Override // com.bytedance.sdk.openadsdk.utils.NotificationUtils.NotificationListener
            public void onCancel() {
                if (dialogInfo.listener != null) {
                    dialogInfo.listener.onCancel(new DialogInterfaceStub());
                }
            }
        };
        if (dialogInfo.dialogType == 1) {
            // The notification id is the model's identity hash as a string, so repeated calls with
            // the same model object reuse one id. Type 1 passes both button texts; other types
            // pass only the title and the message.
            NotificationUtils.showConfirmDialog(String.valueOf(dialogInfo.hashCode()), dialogInfo.title, dialogInfo.message, dialogInfo.positiveText, dialogInfo.negativeText, notificationListener);
        } else {
            NotificationUtils.showMessageDialog(String.valueOf(dialogInfo.hashCode()), dialogInfo.title, dialogInfo.message, notificationListener);
        }
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decryptString(int start, int end, int key) {
        // XORs each short in [start, end) with key and collects the results in order. For example,
        // (49, 61, key) produces 12 chars. start must not exceed end, and both must lie within the
        // table, or an exception is thrown.
        int fieldIndex = 0;
        char[] chars = new char[end - start];
        for (int codeOffset = start; codeOffset < end; codeOffset++) {
            chars[fieldIndex] = (char) (encodedStrings[codeOffset] ^ key);
            fieldIndex++;
        }
        return new String(chars);
    }

    // Placeholder passed to the dialog callbacks when no real dialog exists.
    class DialogInterfaceStub implements DialogInterface {
        /**
         * No-op, so a listener that calls cancel or dismiss on the stub has no effect.
         */
        @Override
        public void cancel() {
        }

        @Override
        public void dismiss() {
        }
    }
}
