/*
 * Binder interface with three yes/no checks on a finished task's DownloadInfo: accept, reject and
 * verify. The abstract Stub registers itself under DESCRIPTOR, so asInterface can hand back the
 * same object within one process.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder twin of ChunkListener.
 */
public interface IDownloadFileInfo extends IInterface {

    boolean accept(DownloadInfo info) throws RemoteException;

    boolean reject(DownloadInfo info) throws RemoteException;

    boolean verify(DownloadInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadFileInfo {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.IDownloadFileInfo";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder and for any binder not registered locally under DESCRIPTOR,
         * because no proxy wraps a remote one.
         */
        public static IDownloadFileInfo asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadFileInfo ? (IDownloadFileInfo) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
