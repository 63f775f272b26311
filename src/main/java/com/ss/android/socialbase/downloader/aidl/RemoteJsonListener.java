/*
 * Binder interface for a task monitor. getIds gives the statuses it listens to, getJson supplies
 * extra data, and onJson receives an event. JSON travels as String, a type a Parcel carries, where
 * JsonCallback uses JSONObject.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of JsonCallback with the statuses it listens to.
 */
public interface RemoteJsonListener extends IInterface {

    int[] getIds() throws RemoteException;

    String getJson() throws RemoteException;

    void onJson(String json) throws RemoteException;

    abstract class Stub extends Binder implements RemoteJsonListener {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.RemoteJsonListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when registered under DESCRIPTOR in this process, and null for a
         * null or remote binder.
         */
        public static RemoteJsonListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteJsonListener ? (RemoteJsonListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
