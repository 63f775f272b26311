/*
 * Waits for a change on one content Uri, queries that Uri, passes the result to a callback and
 * then unregisters itself. The constructor does not register the observer, so the caller must do
 * that. All instances share one background HandlerThread, which is created lazily under a lock,
 * and notifications are delivered on its looper. The Uri-less onChange forwards to the Uri
 * overload.
 */
package com.heytap.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.heytap.sdk.core.internal.callback.ResultCallback;
import com.heytap.sdk.core.internal.util.QueryUtils;

import java.util.Map;

/**
 * Description： Observe the changing data of Uri
 */

public final class UriChangeObserver extends ContentObserver {
    private static short[] encoded = {1982, 1953, 1959, 1963, 1955, 1945, 1972, 1961, 1971, 1970, 1955,
            1972};

    private static HandlerThread handlerThread;
    private static Handler handler;
    private static final Object lock = new Object();

    private Context context;

    private Map<String, Object> params;

    private ResultCallback listener;

    private Uri uri;

    /**
     * The thread is rebuilt whenever it is missing or has died. Holding the lock means concurrent
     * constructors end up sharing a single thread and handler.
     */
    private static Handler obtainHandler() {
        synchronized (lock) {
            if (handlerThread == null || !handlerThread.isAlive()) {
                String threadName;
                try {
                    threadName = decode(0, 12, 1990);
                } catch (Throwable e) {
                    // Any failure while decoding the thread name is rethrown as
                    // IllegalMonitorStateException.
                    throw new IllegalMonitorStateException();
                }
                handlerThread = new HandlerThread(threadName);
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                // getLooper can return null if the thread ends before its looper is ready. In that
                // case the Handler binds to the calling thread's looper instead.
                handler = looper != null ? new Handler(looper) : new Handler();
            }
            return handler;
        }

    }

    public UriChangeObserver(Context context, Map<String, Object> params, ResultCallback listener, Uri uri) {
        // obtainHandler is static because the superclass constructor must run before any instance
        // fields exist.
        super(obtainHandler());
        this.context = context;
        this.params = params;
        this.listener = listener;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // With no stored Uri there is nothing to match against, so the observer simply
        // unregisters.
        if (uri != null) {
            onChange(selfChange, uri);
        } else if (context != null) {
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // Notifications for any other Uri are ignored, and the observer stays registered.
        if (this.uri == null || !this.uri.equals(uri)) {
            return;
        }

        if (context != null) {
            if (listener != null) {
                listener.onResult(QueryUtils.query(context, uri));
            }
            // Unregistering after the callback makes the observer fire at most once. If context is
            // null, no query or unregister happens.
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    // Decodes a XOR-encoded string from the encoded table
    private static String decode(final int start,final int end, final int num) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ num);
        }
        return new String(chars);
    }
}
