/*
 * A Handler on a given looper that forwards each message to a callback, so callers can handle
 * messages without subclassing Handler.
 */
package com.bytedance.sdk.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler that passes its messages to a callback.
 */
public class MessageHandler extends Handler {
    private final Callback callback;

    public MessageHandler(Looper looper, Callback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // With a null callback, messages are consumed silently.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface Callback {
        void handleMessage(Message msg);
    }
}
