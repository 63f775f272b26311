/*
 * Binder form of a one-shot completion signal. A caller in another process reaches the
 * implementation through Proxy, which sends transaction code 1 one-way, and the Stub's onTransact
 * checks the interface token before calling onComplete. asInterface returns the local object when
 * the binder lives in this process and a Proxy otherwise.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of CompletionCallback.
 */
public interface ICompletionCallback extends IInterface {

    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements ICompletionCallback {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.IChunkCallback2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICompletionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process registered under this descriptor is returned as is, which
            // skips parceling. Any other binder gets wrapped in a Proxy.
            return local instanceof ICompletionCallback ? (ICompletionCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements ICompletionCallback {
            private final IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onComplete() throws RemoteException {
                // Only the interface token is written. There is no reply parcel because the call
                // is one-way, so the caller does not wait and no result or exception comes back
                // from the other side.
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException {
            if (code == 1) {
                // Throws SecurityException when the token differs, which turns away calls meant
                // for another interface.
                data.enforceInterface(DESCRIPTOR);
                onComplete();
                return true;
            }
            // Codes other than 1 go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
