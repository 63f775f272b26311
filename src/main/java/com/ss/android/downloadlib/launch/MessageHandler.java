/*
 * Passes messages handled on the given looper to a listener held only through a weak reference, so
 * the handler does not keep the listener alive; once the listener is collected, messages are
 * silently dropped.
 */
package com.ss.android.downloadlib.launch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class MessageHandler extends Handler {

    WeakReference<MessageListener> listenerRef;

    @Override
    public final void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }

    public MessageHandler(Looper looper, MessageListener listener) {
        super(looper);
        this.listenerRef = new WeakReference<MessageListener>(listener);
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
