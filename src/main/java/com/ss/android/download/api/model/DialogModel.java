/*
 * Carries a confirm dialog's context, texts, icon, type and click listener in public fields,
 * filled by its Builder. The listener gets one call for each way the dialog can end: positive,
 * negative or cancel.
 */
package com.ss.android.download.api.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * What a confirm dialog shows and whom it tells of the user's choice.
 */
public class DialogModel {

    public Context context;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public boolean cancelOnTouchOutside;
    public Drawable icon;
    /**
     * Null when setListener was never called.
     */
    public OnClickListener listener;
    public int dialogType;

    public interface OnClickListener {

        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public static final class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean cancelable;
        private Drawable icon;
        private OnClickListener listener;
        /**
         * dialogType has no setter: callers assign this public field directly before build, and it
         * is 0 otherwise.
         */
        public int dialogType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setPositiveText(String text) { this.positiveText = text; return this; }
        public Builder setNegativeText(String text) { this.negativeText = text; return this; }
        /**
         * Takes no argument and only turns cancelling on; build copies the flag into
         * cancelOnTouchOutside.
         */
        public Builder setCancelable() { this.cancelable = true; return this; }
        public Builder setIcon(Drawable icon) { this.icon = icon; return this; }
        public Builder setListener(OnClickListener listener) { this.listener = listener; return this; }

        /**
         * Each call creates a new model from the builder's current values, so later setter calls
         * leave models already built unchanged.
         */
        public DialogModel build() {
            DialogModel model = new DialogModel();
            model.context = context;
            model.title = title;
            model.message = message;
            model.positiveText = positiveText;
            model.negativeText = negativeText;
            model.cancelOnTouchOutside = cancelable;
            model.icon = icon;
            model.listener = listener;
            model.dialogType = dialogType;
            return model;
        }
    }
}
