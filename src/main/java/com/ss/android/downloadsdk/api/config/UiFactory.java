/*
 * Host-supplied contract through which the library shows its dialogs and toasts; showDialog hands
 * back the Dialog it built, so the caller can keep it.
 */
package com.ss.android.downloadsdk.api.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.download.api.model.DialogModel;
import com.ss.android.download.api.model.DownloadModel;

/**
 * The dialogs and toasts the library shows.
 */
public interface UiFactory {

    Dialog showDialog(DialogModel model);

    void showToast(int type, Context context, DownloadModel model, String message, Drawable icon, int duration);
}
