/*
 * Binder interface for a tagged event handler. onEvent passes an event code with the task, tag and
 * extra data, getTag names the handler, and handle answers yes or no for a given flag. Its Stub
 * registers under DESCRIPTOR for lookup within the process.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder twin of DownloadCallback.
 */
public interface IDownloadInfoProvider extends IInterface {

    void onEvent(int event, DownloadInfo info, String tag, String data) throws RemoteException;

    String getTag() throws RemoteException;

    boolean handle(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadInfoProvider {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.IDownloadInfoProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the local Stub only when the binder was registered under DESCRIPTOR in this
         * process, and null otherwise, including for null.
         */
        public static IDownloadInfoProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadInfoProvider ? (IDownloadInfoProvider) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
