/*
 * Forwards local error reports to a remote RemoteErrorListener. Any RemoteException is logged and
 * swallowed, so the code that reports the error never sees a binder failure.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.ErrorListener;
import com.ss.android.socialbase.downloader.aidl.RemoteErrorListener;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

final class ErrorListenerAdapter implements ErrorListener {

    final RemoteErrorListener delegate;

    public final void onError(DownloadInfo downloadInfo, DownloadException exception, int i) {
        // A report with no DownloadInfo is dropped here and never crosses the binder.
        if (downloadInfo == null) {
            return;
        }
        try {
            delegate.onError(downloadInfo, exception, i);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    ErrorListenerAdapter(RemoteErrorListener recoveryResolver) {
        this.delegate = recoveryResolver;
    }

}
