package com.ss.android.socialbase.appdownloader.api;

/**
 * A dialog made by a DialogBuilderApi.
 */
public interface DialogHandle {

    boolean isShowing();

    void show();
}
