package com.ss.android.downloadlib.core.callback;

/**
 * The user's answer in the install dialog.
 */
public interface InstallCallback {

    void onConfirm();

    void onCancel();
}
