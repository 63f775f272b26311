package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.ByteCountProvider;
import com.ss.android.socialbase.downloader.downloader.EventProvider;

/**
 * Local EventProvider backed by a remote ByteCountProvider. A failed call returns 0.
 */
final class SpeedProviderAdapter implements EventProvider {

    final ByteCountProvider delegate;

    public final int provide(long time) {
        try {
            return delegate.provide(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    SpeedProviderAdapter(ByteCountProvider speedProvider) {
        this.delegate = speedProvider;
    }
}
