/*
 * Forwards each retry-delay question, keyed by download id and retry count, to a remote query over
 * Binder, so a local RetryDelayPolicy can be answered by another process. RemoteException is
 * printed and swallowed.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery;
import com.ss.android.socialbase.downloader.downloader.RetryDelayPolicy;

/**
 * Local RetryDelayPolicy backed by a remote IRemoteLongQuery. A failed call returns 0.
 */
final class RetryDelayPolicyAdapter implements RetryDelayPolicy {

    final IRemoteLongQuery delegate;

    RetryDelayPolicyAdapter(IRemoteLongQuery delegate) {
        this.delegate = delegate;
    }

    @Override
    public final long getRetryDelay(int downloadId, int retryCount) {
        try {
            // Both arguments pass through unchanged, and the remote answer is returned as it is.
            return delegate.query(downloadId, retryCount);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0L;
    }
}
