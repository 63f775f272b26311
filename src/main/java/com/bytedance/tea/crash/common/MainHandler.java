/*
 * Creates each shared object lazily, the first time it is asked for.
 */
package com.bytedance.tea.crash.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The main-looper handler, and one background thread for the library's own timers.
 */
public final class MainHandler {
    private static Handler handler;
    private static HandlerThread handlerThread;

    /**
     * Synchronized, so racing first callers share one handler bound to the main looper.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The thread is started before it is first returned, so callers can take its looper at once.
     * Later calls return the same thread.
     */
    public static synchronized HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("tea-crash");
            handlerThread.start();
        }
        return handlerThread;
    }
}
