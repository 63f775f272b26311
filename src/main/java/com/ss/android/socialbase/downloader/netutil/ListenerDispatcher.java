/*
 * Turns one status code into calls on every listener of a task. The listeners are copied under the
 * SparseArray's lock, then called right away on the caller's thread. They are instead posted to
 * the main looper when onMainThread is set and the caller is on another thread. notifyListener
 * holds the mapping from code to callback; an unknown code calls nothing.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Hands a task's status to each of its listeners, on the main thread when asked.
 */
public final class ListenerDispatcher {

    /**
     * Bound to the main looper once, when the class loads, and used only for posting from other
     * threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ListenerDispatcher() {
    }

    public static void dispatch(final int status, SparseArray<DownloadTaskListener> listeners, boolean onMainThread,
                                final DownloadInfo info, final DownloadException e) {
        // A null listener array or null info means there is nothing to report, so nothing is
        // called.
        if (listeners == null || info == null) {
            return;
        }
        final DownloadTaskListener[] targets;
        // Taking the copy under the lock means later adds or removals don't affect this dispatch,
        // and the callbacks run outside the lock.
        synchronized (listeners) {
            targets = new DownloadTaskListener[listeners.size()];
            for (int i = 0; i < listeners.size(); i++) {
                targets[i] = listeners.valueAt(i);
            }
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                for (DownloadTaskListener listener : targets) {
                    // Null slots in the array are skipped rather than called.
                    if (listener != null) {
                        notifyListener(listener, status, info, e);
                    }
                }
            }
        };
        // On the main thread the calls run inline, so they have finished before dispatch returns.
        if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(call);
        } else {
            call.run();
        }
    }

    /** Status codes: 1 pending, 2 started, 4 progress, 5/7 retry, 9/10 retry after an error,
     * 11 first success, -1 failed, -2 paused, -3 succeeded, -4 and -7 canceled. */
    static void notifyListener(DownloadTaskListener listener, int status, DownloadInfo info, DownloadException e) {
        // Some codes share a callback: 6 also reaches onStart, 3 reaches onResume, and the
        // exception is passed only to onWarning and onFailure.
        switch (status) {
            case 1:
                listener.onWait(info);
                break;
            case 2:
            case 6:
                listener.onStart(info);
                break;
            case 3:
                listener.onResume(info);
                break;
            case 4:
                listener.onProgress(info);
                break;
            case 5:
            case 7:
                listener.onRetry(info);
                break;
            case 9:
            case 10:
                listener.onWarning(info, e);
                break;
            case 11:
                listener.onFinish(info);
                break;
            case -1:
                listener.onFailure(info, e);
                break;
            case -2:
                listener.onPause(info);
                break;
            case -3:
                listener.onSuccess(info);
                break;
            case -4:
            case -7:
                listener.onCancel(info);
                break;
            default:
                break;
        }
    }
}
