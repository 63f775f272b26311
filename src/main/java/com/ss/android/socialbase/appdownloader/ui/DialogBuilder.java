/*
 * Adapts the platform AlertDialog.Builder to the library's dialog builder interface. Each setter
 * forwards to the wrapped builder and returns this so calls can chain. create() shows the dialog
 * at once and returns a handle to it, so every setter must be called before create().
 */
package com.ss.android.socialbase.appdownloader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.socialbase.appdownloader.api.BaseDialogBuilder;
import com.ss.android.socialbase.appdownloader.api.DialogBuilderApi;
import com.ss.android.socialbase.appdownloader.api.DialogHandle;

/**
 * 弹框构建类
 */
public final class DialogBuilder extends BaseDialogBuilder {

    private AlertDialog.Builder builder;
    /**
     * Builds and shows the dialog in its constructor. With a null builder it holds no dialog, so
     * isShowing returns false and show does nothing.
     */
    private static final class ShownDialog implements DialogHandle {

        private AlertDialog dialog;

        public ShownDialog(AlertDialog.Builder builder) {
            if (builder != null) {
                dialog = builder.show();
            }
        }

        @Override
        public final boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        @Override
        public final void show() {
            if (dialog != null) {
                // Shows the same dialog instance again, for example after it was dismissed.
                dialog.show();
            }
        }
    }

    @Override
    public final DialogBuilderApi setTitle(int id) {
        if (builder != null) {
            builder.setTitle(id);
        }
        return this;
    }

    @Override
    public final DialogBuilderApi setMessage(String content) {
        if (builder != null) {
            builder.setMessage(content);
        }
        return this;
    }

    @Override
    public final DialogBuilderApi setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setPositiveButton(id, listener);
        }
        return this;
    }

    @Override
    public final DialogBuilderApi setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setNegativeButton(id, listener);
        }
        return this;
    }

    @Override
    public final DialogBuilderApi setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (builder != null) {
            builder.setOnCancelListener(listener);
        }
        return this;
    }

    public DialogBuilder(Context context) {
        this.builder = new AlertDialog.Builder(context);
    }

    /**
     * Each call builds and shows a new dialog from the builder's current settings, so calling it
     * twice shows two dialogs.
     */
    @Override
    public final DialogHandle create() {
        return new ShownDialog(builder);
    }
}
