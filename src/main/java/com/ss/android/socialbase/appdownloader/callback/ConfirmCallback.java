package com.ss.android.socialbase.appdownloader.callback;

/**
 * The user's answer to a download confirmation.
 */
public interface ConfirmCallback {

    void onConfirmed();

    void onCancelled();
}
