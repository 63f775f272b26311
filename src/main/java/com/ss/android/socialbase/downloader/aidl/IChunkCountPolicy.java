/*
 * Binder interface declaring provide, which maps a byte count to an int. Its Stub registers itself
 * under DESCRIPTOR at construction so that asInterface can find it within the same process.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of ChunkCountPolicy.
 */
public interface IChunkCountPolicy extends IInterface {

    int provide(long bytes) throws RemoteException;

    abstract class Stub extends Binder implements IChunkCountPolicy {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.ByteCountProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, and also null for any binder not registered locally under
         * DESCRIPTOR, since no proxy is built for a remote one.
         */
        public static IChunkCountPolicy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IChunkCountPolicy ? (IChunkCountPolicy) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
