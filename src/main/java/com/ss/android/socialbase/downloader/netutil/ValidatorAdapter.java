/*
 * Lets download code validate through another process. validate turns a binder failure into a
 * DownloadException with code 1008, so callers handle it like any other validation failure.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.RemoteValidator;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Local TaskValidator backed by a remote RemoteValidator. isValid reads a failed call as invalid.
 */
final class ValidatorAdapter implements TaskValidator {

    final RemoteValidator delegate;

    public final void validate(DownloadInfo downloadInfo) throws DownloadException {
        try {
            delegate.validate(downloadInfo);
        } catch (RemoteException remoteException) {
            // Only RemoteException is caught here. Runtime exceptions from the call pass through
            // unchanged.
            throw new DownloadException(1008, remoteException);
        }
    }

    public final boolean isValid(DownloadInfo downloadInfo) {
        try {
            return delegate.isValid(downloadInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    ValidatorAdapter(RemoteValidator validator) {
        this.delegate = validator;
    }

}
