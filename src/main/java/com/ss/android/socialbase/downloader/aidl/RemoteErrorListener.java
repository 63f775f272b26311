/*
 * Binder interface for deciding what happens to a failed task. onError receives the task, the
 * exception and the retry kind. Its Stub registers under DESCRIPTOR so asInterface can return it
 * within the same process.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder twin of ErrorListener.
 */
public interface RemoteErrorListener extends IInterface {

    void onError(DownloadInfo info, DownloadException e, int retryType) throws RemoteException;

    abstract class Stub extends Binder implements RemoteErrorListener {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.RemoteErrorListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub for a binder registered under DESCRIPTOR in this process, and
         * null for a null or remote binder.
         */
        public static RemoteErrorListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteErrorListener ? (RemoteErrorListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
