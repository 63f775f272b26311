/*
 * Both public methods build an AlertDialog on the SDK context and pass it to show, which wires the
 * listener's onCancel, makes the window an application overlay and records it under its id. A
 * confirm dialog routes its buttons to onPositive and onNegative; a message dialog has no buttons,
 * so only onCancel can reach its listener.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.app.AlertDialog;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Prompts shown without an Activity: an overlay dialog on the SDK's context, one at a time per id.
 */
public final class NotificationUtils {
    /**
     * Holds the latest dialog per id; an entry is replaced when a later dialog with that id is
     * shown, never removed.
     */
    private static final Map<String, AlertDialog> shown = new HashMap<>();

    private NotificationUtils() {
    }

    public static void showConfirmDialog(String id, String title, String message, String positiveText,
                                         String negativeText, NotificationListener listener) {
        show(id, new AlertDialog.Builder(AdSdkManager.getContext()).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> listener.onPositive())
                .setNegativeButton(negativeText, (dialog, which) -> listener.onNegative()), listener);
    }

    public static void showMessageDialog(String id, String title, String message, NotificationListener listener) {
        show(id, new AlertDialog.Builder(AdSdkManager.getContext()).setTitle(title).setMessage(message), listener);
    }

    private static void show(String id, AlertDialog.Builder builder, NotificationListener listener) {
        // A dialog still on screen for this id blocks the new one, which is dropped together with
        // its listener; a dismissed one is replaced.
        AlertDialog previous = shown.get(id);
        if (previous != null && previous.isShowing()) {
            return;
        }
        AlertDialog dialog = builder.setOnCancelListener(d -> listener.onCancel()).create();
        // The overlay window type lets the dialog appear from a non-Activity context.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        shown.put(id, dialog);
        dialog.show();
    }

    public interface NotificationListener {
        void onPositive();

        void onNegative();

        void onCancel();
    }
}
