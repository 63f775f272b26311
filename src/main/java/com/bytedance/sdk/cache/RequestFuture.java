/*
 * Turns a request's asynchronous callbacks into a blocking wait. Both listener methods store the
 * response and release a one-shot latch, and get() blocks until that happens. Success and error
 * arrive the same way, so callers check isSuccess on the returned response.
 */
package com.bytedance.sdk.cache;

import com.bytedance.sdk.core.net.NetResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Lets a background thread wait for a request's outcome.
 */
public class RequestFuture<T> implements NetResponse.ResponseListener<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * volatile so the value written on the delivering thread is visible to the waiting thread; the
     * latch also orders the write before the read.
     */
    private volatile NetResponse<T> response;

    public static <T> RequestFuture<T> create() {
        return new RequestFuture<>();
    }

    @Override
    public void onSuccess(NetResponse<T> response) {
        this.response = response;
        done.countDown();
    }

    @Override
    public void onError(NetResponse<T> response) {
        this.response = response;
        done.countDown();
    }

    /**
     * Deliveries come through the main looper, so calling this on the main thread would block
     * forever.
     */
    public NetResponse<T> get() throws InterruptedException {
        done.await();
        return response;
    }

    /**
     * Throws TimeoutException if no response arrives in time; the request itself keeps running.
     */
    public NetResponse<T> get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return response;
    }
}
