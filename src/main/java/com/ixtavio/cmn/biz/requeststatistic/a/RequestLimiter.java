/*
 * Gates calls to a RequestStarter by elapsed-realtime timestamps, which are -1 when unset.
 * request() starts a request only when no earlier one is outstanding and the fail interval since
 * the last completion has passed. It then arms a fresh callback that records the completion.
 * Success and failure update the same fields, so the fail interval spaces out every pair of
 * requests.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

import android.os.SystemClock;

/**
 * 请求限制器，限制请求的频次
 */
public final class RequestLimiter{

    public RequestLimiter(RequestStarter starter) {
        // With failInterval 0 the completion check never refuses, because elapsed time is never
        // negative, so only the outstanding-request rule applies.
        this(starter, 0);
    }

    public RequestLimiter(RequestStarter starter, int failInterval){
        this.starter = starter;
        // successInterval is Integer.MAX_VALUE, so while lastRequestTime is set every call is
        // refused until a callback clears it, unless about 24.8 days (2147483647 ms) pass.
        this.successInterval = Integer.MAX_VALUE;
        this.failInterval = failInterval;
    }

    /**
     * 请求调用
     */
    public final void request(){
        // The checks outside the lock skip locking in the usual refused case. They run again
        // inside the lock because another thread may start a request in between. For example, with
        // failInterval 30000 and a completion 10000 ms ago, 30000 > 10000, so the call returns.
        if(lastRequestTime > 0 && successInterval > SystemClock.elapsedRealtime() - lastRequestTime) return;
        if(lastFailTime > 0 && failInterval > SystemClock.elapsedRealtime() - lastFailTime) return;
        synchronized (lock){
            if(lastRequestTime > 0 && successInterval > SystemClock.elapsedRealtime() - lastRequestTime) return;
            if(lastFailTime > 0 && failInterval > SystemClock.elapsedRealtime() - lastFailTime) return;
            lastRequestTime = SystemClock.elapsedRealtime();
            lastFailTime = -1;
            // A new callback object per request lets late results from an older request be
            // ignored, because they no longer equal pendingCallback.
            pendingCallback = new ResultCallback() {
                @Override
                public void onSuccess() {
                    if(RequestLimiter.this.pendingCallback != this) return;
                    synchronized (lock){
                        if(RequestLimiter.this.pendingCallback != this) return;
                        lastRequestTime = -1;
                        lastFailTime = SystemClock.elapsedRealtime();
                        pendingCallback = null;
                    }
                }

                @Override
                public void onFail() {
                    if(RequestLimiter.this.pendingCallback != this) return;
                    synchronized (lock){
                        if(RequestLimiter.this.pendingCallback != this) return;
                        lastRequestTime = -1;
                        lastFailTime = SystemClock.elapsedRealtime();
                        pendingCallback = null;
                    }
                }
            };
        }
        // The starter runs outside the lock, so the lock is not held while the request is being
        // started.
        starter.start(pendingCallback);
    }

    private RequestStarter starter;
    private int successInterval;
    private int failInterval;

    private volatile long lastRequestTime = -1;
    private volatile long lastFailTime = -1;
    private Object lock = new Object();
    private ResultCallback pendingCallback;

    public interface ResultCallback{
        void onSuccess();
        void onFail();
    }

    public interface RequestStarter{
        void start(ResultCallback callback);
    }
}
