/*
 * Lets local code use a remote IProgressCallback as a BytesListener. Each update passes both byte
 * counts through unchanged, and a failed binder call is logged and read as false.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.BytesListener;
import com.ss.android.socialbase.downloader.aidl.CompletionCallback;
import com.ss.android.socialbase.downloader.aidl.IProgressCallback;

final class BytesListenerAdapter implements BytesListener {

    final IProgressCallback delegate;

    public final boolean onDownloadUpdate(long j, long j2, CompletionCallback discardCompletionCallback) {
        try {
            // The local completion callback is wrapped with RemoteBridge. A null callback stays
            // null, so the remote side receives no callback.
            return delegate.onDownloadUpdate(j, j2, RemoteBridge.wrapCompletionCallback(discardCompletionCallback));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    BytesListenerAdapter(IProgressCallback fileSaverImpl) {
        this.delegate = fileSaverImpl;
    }

}
