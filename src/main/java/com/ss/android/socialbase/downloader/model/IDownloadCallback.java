/*
 * Describes a whole task for crossing into another process. There are getters for its
 * DownloadInfo, for its listeners by kind and by position, and for each separate callback, each
 * returned as a Binder interface. Every getter may throw RemoteException, as any cross-process
 * call can. DownloadCallbackProxy is the base that implementations extend to become Binder
 * objects.
 */
package com.ss.android.socialbase.downloader.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.IChunkCountPolicy;
import com.ss.android.socialbase.downloader.aidl.IDownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.IDownloadCache;
import com.ss.android.socialbase.downloader.aidl.IDownloadFileInfo;
import com.ss.android.socialbase.downloader.aidl.IDownloadInfoProvider;
import com.ss.android.socialbase.downloader.aidl.IListenerRegistry;
import com.ss.android.socialbase.downloader.aidl.IProgressCallback;
import com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery;
import com.ss.android.socialbase.downloader.aidl.RemoteErrorListener;
import com.ss.android.socialbase.downloader.aidl.RemoteFlagCallback;
import com.ss.android.socialbase.downloader.aidl.RemoteJsonListener;
import com.ss.android.socialbase.downloader.aidl.RemoteValidator;

/**
 * A whole task as it crosses to the download process: its DownloadInfo and the Binder twins of
 * its listeners and callbacks (RemoteBridge converts both ways).
 */
public interface IDownloadCallback extends IInterface {

    DownloadInfo getDownloadInfo() throws RemoteException;

    IDownloadTaskListener getSegmentListener(int kind) throws RemoteException;

    IDownloadTaskListener getSegmentAt(int kind, int index) throws RemoteException;

    int getSegmentCount(int kind) throws RemoteException;

    IDownloadInfoProvider getInfoProvider() throws RemoteException;

    IDownloadFileInfo getFileInfo() throws RemoteException;

    RemoteJsonListener getJsonListener() throws RemoteException;

    IProgressCallback getProgressCallback() throws RemoteException;

    IRemoteLongQuery getLongQuery() throws RemoteException;

    RemoteValidator getValidator() throws RemoteException;

    RemoteErrorListener getErrorListener() throws RemoteException;

    IListenerRegistry getListenerRegistry() throws RemoteException;

    IChunkCountPolicy getChunkCountPolicy() throws RemoteException;

    IDownloadCache getDownloadCache() throws RemoteException;

    RemoteFlagCallback getFlagCallback() throws RemoteException;

    /**
     * Subclasses supply the getters. This base only registers the object under DESCRIPTOR and acts
     * as its own Binder.
     */
    abstract class DownloadCallbackProxy extends Binder implements IDownloadCallback {
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.model.IDownloadCallback";

        public DownloadCallbackProxy() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object again.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. Otherwise this returns only an object registered under DESCRIPTOR in
         * this process; any other binder also yields null.
         */
        public static IDownloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadCallback ? (IDownloadCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The object is its own Binder, so it can be passed across processes as it is.
            return this;
        }
    }
}
