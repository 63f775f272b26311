package com.ss.android.socialbase.appdownloader.callback;

/**
 * Told when the install guide is done.
 */
public interface Notifier {

    void onFinish();
}
