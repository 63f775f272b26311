/*
 * Fluent contract for confirm dialogs: each setter returns the builder so calls chain, and create
 * yields a DialogHandle that the caller shows and checks.
 */
package com.ss.android.socialbase.appdownloader.api;

import android.content.DialogInterface;

/**
 * Builds the app downloader's confirm dialogs.
 */
public interface DialogBuilderApi {

    DialogBuilderApi setTitle(int id);

    DialogBuilderApi setMessage(String content);

    DialogBuilderApi setPositiveButton(int id, DialogInterface.OnClickListener listener);

    DialogBuilderApi setNegativeButton(int id, DialogInterface.OnClickListener listener);

    DialogBuilderApi setOnCancelListener(DialogInterface.OnCancelListener listener);

    DialogHandle create();
}
