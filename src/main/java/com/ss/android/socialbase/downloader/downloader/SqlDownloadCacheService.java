/*
 * A Service whose binder exposes the download data store to bound clients. onBind fetches the info
 * store from DownloadCenter and, if it is a DownloadCacheImpl, unwraps its data store. If the
 * store is itself a DownloadDataStore, it is used directly. The store is returned only when it is
 * also an IBinder; otherwise clients get an empty Binder. bindCacheService is the client-side
 * helper that binds, when given a listener, and starts the service.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ss.android.socialbase.downloader.impls.DownloadCacheImpl;

public class SqlDownloadCacheService extends Service {

    private static short[] encodedStrings = {3062, 3057, 3044, 3063, 3057, 3030, 3040, 3063, 3059, 3052, 3046, 3040, 3012, 3051,
            3041, 3015, 3052, 3051, 3041, 2981, 3043, 3044, 3052, 3049, 1982, 1948, 1921, 1961, 1922, 1946, 1923, 1921,
            1922, 1932, 1929, 1966, 1932, 1934, 1925, 1928, 1982, 1928, 1951, 1947, 1924, 1934, 1928};

    // XOR-decodes the slice [start, end) of encodedStrings with the given key.
    private static String decode(int start, int end, int key) {
         char[] ret = new char[end - start];
        for (int i = 0; i < (end - start); ++i) {
            ret[i] = (char)(com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService.encodedStrings[start + i] ^ key);
        }
        return new String(ret);
    }

    private static String TAG = decode(24, 47, 2029);

    @Override
    public IBinder onBind(Intent intent) {
        DownloadDataStore downloadDataStore;

        DownloadInfoStore downloadInfoStore = DownloadCenter.getDownloadInfoStore();
        // Stays null when the store is neither type, which leads to the empty-Binder fallback
        // below.
        downloadDataStore = null;

        if (downloadInfoStore instanceof DownloadCacheImpl) {
            downloadDataStore = ((DownloadCacheImpl) downloadInfoStore).getDataStore();
        } else if (downloadInfoStore instanceof DownloadDataStore) {
            downloadDataStore = (DownloadDataStore) downloadInfoStore;
        }

        // The fallback Binder lets the bind succeed, but it carries no interface, so clients
        // cannot reach a store through it.
        return downloadDataStore instanceof IBinder ? ((IBinder)downloadDataStore) : new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the application context before any onBind reaches DownloadCenter.
        DownloadCenter.setAppContext(getApplicationContext());
    }

    public static void bindCacheService(Context context, ServiceConnection listener) {
        try {
            // A null context returns silently with no bind.
            if (context == null) {
                return;
            }

            Intent intent = new Intent(context, SqlDownloadCacheService.class);
            // With a null listener the service is only started, not bound.
            if (listener != null) {
                context.bindService(intent, listener, Service.BIND_AUTO_CREATE);
            }
            // Started as well as bound, so it keeps running after the listener unbinds until it is
            // stopped.
            context.startService(intent);
        } catch (Throwable e) {
            // Any Throwable from binding or starting is logged as a warning and swallowed, so the
            // caller gets no failure signal.
            Log.w(TAG, decode(0, 24, 2949), e);
        }
    }
}
