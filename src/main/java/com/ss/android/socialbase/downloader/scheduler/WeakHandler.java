/*
 * Handler that forwards each message to a callback held only through a WeakReference, so pending
 * messages do not keep the callback alive; after it is collected, messages are dropped silently.
 */
package com.ss.android.socialbase.downloader.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakHandler extends Handler {

    private final WeakReference<MessageCallback> callbackRef;

    public WeakHandler(Looper looper, MessageCallback callback) {
        super(looper);
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public final void handleMessage(Message msg) {
        MessageCallback callback = callbackRef.get();
        if (callback != null && msg != null) {
            callback.onMessage(msg);
        }
    }

    public interface MessageCallback {
        void onMessage(Message msg);
    }

}
