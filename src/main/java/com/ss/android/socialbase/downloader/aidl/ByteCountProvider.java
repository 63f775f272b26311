package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of EventProvider.
 */
public interface ByteCountProvider extends IInterface {

    int provide(long bytes) throws RemoteException;

    abstract class Stub extends Binder implements ByteCountProvider {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.ByteCountProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ByteCountProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ByteCountProvider ? (ByteCountProvider) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
