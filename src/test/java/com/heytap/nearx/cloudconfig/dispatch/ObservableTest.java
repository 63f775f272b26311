/*
 * Exercises the config observable. A source mapped and subscribed on the task dispatcher delivers
 * its transformed value off the test thread. An exception thrown by the source reaches the error
 * callback passed to subscribeWithError. Disposing the only subscription runs the source's clear
 * callback. create takes the emit function and a clear callback, and the first test passes null
 * for the clear callback.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObservableTest {
    @Test
    public void mappedValuesReachTheSubscriberOnTheDispatcherThread() throws Exception {
        AtomicReference<String> value = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Observable<String> source = Observable.Companion.create(onNext -> onNext.invoke("21"), null);
        // "21" is parsed to 21 and doubled to 42, so the subscriber records "got 42".
        source.subscribeOn(TaskDispatcher.getInstance()).map(s -> Integer.parseInt(s) * 2).subscribe(v -> {
            value.set("got " + v);
            thread.set(Thread.currentThread());
            done.countDown();
            return Unit.INSTANCE;
        });
        // Delivery happens on another thread, so the latch waits up to 5 s before checking.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("got 42", value.get());
        assertNotSame(Thread.currentThread(), thread.get());
    }

    @Test
    public void errorsOfTheSourceReachTheErrorHandler() {
        IllegalStateException failure = new IllegalStateException("broken source");
        AtomicReference<Throwable> seen = new AtomicReference<>();
        Observable<String> source = Observable.Companion.create(onNext -> {
            throw failure;
        }, null);
        source.subscribeWithError(v -> Unit.INSTANCE, e -> {
            seen.set(e);
            return Unit.INSTANCE;
        });
        // The check comes right after subscribing, with no wait, so the error must arrive before
        // subscribeWithError returns, as the same instance.
        assertSame(failure, seen.get());
    }

    @Test
    public void lastSubscriberLeavingClearsTheSource() {
        AtomicBoolean cleared = new AtomicBoolean();
        Observable<String> source = Observable.Companion.create(onNext -> {
        }, () -> {
            cleared.set(true);
            return Unit.INSTANCE;
        });
        Subscription subscription = source.subscribe(v -> Unit.INSTANCE);
        // emit is expected to return true while a subscriber exists.
        assertTrue(source.emit("x"));
        subscription.dispose();
        // Disposing the last subscription must have run the clear callback.
        assertTrue(cleared.get());
    }
}
