/*
 * Binder interface that carries the twelve DownloadTaskListener events plus getId. Each event
 * method mirrors the plain listener but may throw RemoteException. The abstract Stub attaches
 * itself under DESCRIPTOR at construction, and asInterface then returns that same object for a
 * binder from this process.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder twin of DownloadTaskListener; getId is the local listener's hash.
 */
public interface IDownloadTaskListener extends IInterface {

    int getId() throws RemoteException;

    void onStart(DownloadInfo info) throws RemoteException;

    void onWait(DownloadInfo info) throws RemoteException;

    void onProgress(DownloadInfo info) throws RemoteException;

    void onPause(DownloadInfo info) throws RemoteException;

    void onResume(DownloadInfo info) throws RemoteException;

    void onRetry(DownloadInfo info) throws RemoteException;

    void onWarning(DownloadInfo info, DownloadException e) throws RemoteException;

    void onError(DownloadInfo info, DownloadException e) throws RemoteException;

    void onFailure(DownloadInfo info, DownloadException e) throws RemoteException;

    void onSuccess(DownloadInfo info) throws RemoteException;

    void onFinish(DownloadInfo info) throws RemoteException;

    void onCancel(DownloadInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadTaskListener {
        /**
         * The token string does not match the interface name. Registration and lookup must both
         * use this exact string, because queryLocalInterface matches on it.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.IChunkCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder and for any binder not registered here under DESCRIPTOR. A
         * listener from another process is not wrapped, since there is no proxy.
         */
        public static IDownloadTaskListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadTaskListener ? (IDownloadTaskListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
