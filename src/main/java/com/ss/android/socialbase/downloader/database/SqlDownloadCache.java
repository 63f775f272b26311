package com.ss.android.socialbase.downloader.database;

import android.os.Binder;
import android.os.IBinder;

/**
 * Binder base of the task store: a local object that SqlDownloadCacheService hands to clients,
 * who reach it through RemoteDownloader.RemoteDownloaderStub.asInterface.
 */
public final class SqlDownloadCache {

    private SqlDownloadCache() {
    }

    public abstract static class Stub extends Binder implements RemoteDownloader {

        public Stub() {
            attachInterface(this, RemoteDownloaderStub.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
