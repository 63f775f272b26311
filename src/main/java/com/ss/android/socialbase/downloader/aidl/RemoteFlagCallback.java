/*
 * Binder interface for a single yes/no check with no arguments. The abstract Stub attaches itself
 * under DESCRIPTOR when constructed, so asInterface can recover it locally.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of FlagCallback.
 */
public interface RemoteFlagCallback extends IInterface {

    boolean check() throws RemoteException;

    abstract class Stub extends Binder implements RemoteFlagCallback {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.RemoteFlagCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null unless the binder is a Stub registered in this process under DESCRIPTOR, since no
         * proxy is built.
         */
        public static RemoteFlagCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteFlagCallback ? (RemoteFlagCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
