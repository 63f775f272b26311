package com.ss.android.socialbase.downloader.downloader;

import android.os.IBinder;

/**
 * Told when the independent download process is bound and unbound.
 */
public interface ProcessCallback {

    void onBound(IBinder binder);

    void onUnbound();
}
