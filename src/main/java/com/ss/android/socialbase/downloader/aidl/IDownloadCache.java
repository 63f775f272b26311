/*
 * Binder interface that maps a file name and a directory to a Uri. Its abstract Stub attaches
 * itself under DESCRIPTOR at construction, so callers in the same process can get the object back
 * from its binder.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.net.Uri;

/**
 * Binder twin of UriResolver.
 */
public interface IDownloadCache extends IInterface {

    Uri resolve(String fileName, String dir) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadCache {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.IDownloadCache";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when the binder was registered under DESCRIPTOR in this process.
         * It returns null for a null or remote binder, since no proxy is built.
         */
        public static IDownloadCache asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadCache ? (IDownloadCache) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
