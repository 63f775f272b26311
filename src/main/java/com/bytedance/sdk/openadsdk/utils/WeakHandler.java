package com.bytedance.sdk.openadsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its callback weakly, so pending messages do not keep it alive.
 */
public class WeakHandler extends Handler {
    private final WeakReference<Callback> callback;

    public WeakHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback c = callback.get();
        if (c != null) {
            c.handleMessage(msg);
        }
    }

    public interface Callback {
        void handleMessage(Message message);
    }
}
