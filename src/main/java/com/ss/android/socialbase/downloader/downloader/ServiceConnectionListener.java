package com.ss.android.socialbase.downloader.downloader;

import android.os.IBinder;

/**
 * Told when the independent download process is bound and lost; holds that binder for its calls.
 */
public interface ServiceConnectionListener {

    void onServiceConnected(IBinder binder);

    void disconnect();

    boolean isServiceConnected();

    void unbindService();

    void cancelNotification(int downloadId);
}
