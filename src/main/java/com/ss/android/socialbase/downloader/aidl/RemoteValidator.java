/*
 * Binder interface for checking a task before it runs, with isValid as a yes/no query and validate
 * as a check. Unlike TaskValidator, validate here declares only RemoteException. Its Stub
 * registers under DESCRIPTOR for local lookup.
 */
package com.ss.android.socialbase.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder twin of TaskValidator.
 */
public interface RemoteValidator extends IInterface {

    boolean isValid(DownloadInfo info) throws RemoteException;

    void validate(DownloadInfo info) throws RemoteException;

    abstract class Stub extends Binder implements RemoteValidator {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.aidl.RemoteValidator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder and for any binder not registered locally under DESCRIPTOR,
         * because no proxy is built.
         */
        public static RemoteValidator asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteValidator ? (RemoteValidator) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
