/*
 * Presents a remote RemoteFlagCallback as a local FlagCallback. A failed binder call is logged,
 * and check() then answers false.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.FlagCallback;
import com.ss.android.socialbase.downloader.aidl.RemoteFlagCallback;

final class FlagCallbackAdapter implements FlagCallback {

    final RemoteFlagCallback delegate;

    public final boolean check() {
        try {
            return delegate.check();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    FlagCallbackAdapter(RemoteFlagCallback config) {
        this.delegate = config;
    }
}
