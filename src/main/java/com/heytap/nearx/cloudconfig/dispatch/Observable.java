/*
 * A small push-based stream. Each Observable wraps a Source that is subscribed once for every
 * observer added, and fans values and errors out to a copy-on-write list of observers. subscribe
 * and subscribeWithError wrap callbacks in a CallbackObserver and register it, while emit and
 * signalError push to the registered observers. map and subscribeOn create a new Observable whose
 * Source subscribes back to this one, and whose onClear clears this one, so clearing travels
 * upstream. A scheduler can be set only once per instance and is copied to derived streams.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Observable<T> {

    private static short[] encoded = new short[119];

    /**
     * Set at most once, by applyScheduler; ObserveOnNext reads it each time a value arrives.
     */
    private TaskDispatcher scheduler;
    private final Source<T> source;
    private final Function0<Unit> onClear;
    /**
     * Copy-on-write, so emit and signalError can iterate while a Disposer or a callback removes an
     * observer.
     */
    private final List<Observer<T>> observers;

    public final Subscription subscribeWithError(Function1<? super T, Unit> onNext,
            Function1<? super Throwable, Unit> onError) {
        Intrinsics.checkParameterIsNotNull(onNext, decrypt(72, 82, 2740));
        return addObserver(new CallbackObserver<T>(onNext, onError));
    }

    public final Subscription subscribe(Function1<? super T, Unit> onNext) {
        Intrinsics.checkParameterIsNotNull(onNext, decrypt(109, 119, 9452));
        // With no error callback, errors reaching this observer are dropped.
        return addObserver(new CallbackObserver<T>(onNext, null));
    }

    public final void signalError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, decrypt(102, 103, 4462));
        for (Observer<T> observer : this.observers) {
            // Every observer registered at the start of the loop gets the error, including any
            // that dispose themselves during delivery.
            observer.onError(e);
        }

    }

    public final boolean emit(Object value) {
        Intrinsics.checkParameterIsNotNull(value, decrypt(103, 109, 8510));
        List<Observer<T>> observers = this.observers;
        for (Observer<T> observer : observers) {
            // Each observer is invoked as a Function1, so the CallbackObserver's invoke handles
            // delivery and its own disposal.
            Companion.safeInvoke((Function1) observer, value);
        }

        // Checked after delivery, so observers removed during the loop are not counted; with no
        // observers this returns false.
        return !observers.isEmpty();
    }

    public final Observable<T> subscribeOn(TaskDispatcher dispatcher) {
        Intrinsics.checkParameterIsNotNull(dispatcher, decrypt(93, 102, 6963));
        // The derived stream's ScheduledSource subscribes to this stream on each subscription, and
        // clearing the derived stream clears this one too.
        Observable observable = Companion.create(new ScheduledSource(this, dispatcher), new Function0() {
            @Override
            public final Object invoke() {
                Observable.this.clear();
                return Unit.INSTANCE;
            }
        });
        // Passes this stream's scheduler on to the derived stream; applyScheduler stores it in
        // that stream's own scheduler field.
        if (this.scheduler != null) {
            TaskDispatcher current = this.scheduler;
            if (current == null) {
                Intrinsics.throwNpe();
            }

            observable.applyScheduler(current);
        }

        return observable;
    }

    public final <R> Observable<R> map(final Function1<? super T, ? extends R> mapper) {
        Intrinsics.checkParameterIsNotNull(mapper, decrypt(82, 93, 8247));
        // For each subscriber of the mapped stream, this source subscribes to the upstream with a
        // callback that maps every value and forwards the result.
        Observable observable = Companion.create(new Source<R>() {
            // Ten-entry table belonging to this anonymous source and read by its own decrypt.
            private final short[] encoded = new short[10];

            @Override
            public final void subscribe(final Function1<? super R, Unit> onNext) {
                Intrinsics.checkParameterIsNotNull(onNext, decrypt(0, 10, 6355));
                Observable.this.subscribeWithError(new Function1() {
                    @Override
                    public final Object invoke(Object it) {
                        // safeInvoke drops a null mapped result, so if mapper returns null for a
                        // value nothing reaches the subscriber.
                        Companion.safeInvoke(onNext, mapper.invoke((T) it));
                        return Unit.INSTANCE;
                    }
                }, new ErrorRelay(onNext));
            }

            // Decodes a string from the encoded table by XOR with the key.
            private String decrypt(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        }, new Function0() {
            @Override
            public final Object invoke() {
                Observable.this.clear();
                return Unit.INSTANCE;
            }
        });
        if (this.scheduler != null) {
            TaskDispatcher current = this.scheduler;
            if (current == null) {
                Intrinsics.throwNpe();
            }

            observable.applyScheduler(current);
        }

        return observable;
    }

    private Observable<T> applyScheduler(TaskDispatcher dispatcher) {
        Intrinsics.checkParameterIsNotNull(dispatcher, decrypt(10, 19, 5595));
        // A second call on the same instance throws IllegalArgumentException, so each stream can
        // take only one scheduler.
        if (this.scheduler != null) {
            throw new IllegalArgumentException(decrypt(19, 72, 6553).toString());
        } else {
            this.scheduler = dispatcher;
            // ObserveOnSource reads this stream's scheduler at delivery time, which is why the
            // field is set before this stream is created.
            return Companion.create(new ObserveOnSource(this), new Function0() {
                @Override
                public final Object invoke() {
                    Observable.this.clear();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    private Subscription addObserver(Observer<T> observer) {
        Intrinsics.checkParameterIsNotNull(observer, decrypt(0, 10, 743));
        // A duplicate observer is not listed twice, but the source is still subscribed again
        // below, so the same observer can receive each value twice.
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }

        try {
            // The source is subscribed on the caller's thread; a thrown Exception goes to every
            // listed observer, the new one included, while Errors propagate.
            this.source.subscribe((Function1) observer);
        } catch (Exception e) {
            this.signalError(e);
        }

        // Both of the Disposer's observable slots receive this instance.
        return new Disposer(this, this, observer);
    }

    public final void clear() {
        // Observers are removed before onClear runs; for derived streams onClear clears the
        // upstream in turn.
        this.observers.clear();
        Function0<Unit> callback = this.onClear;
        if (callback != null) {
            callback.invoke();
        }

    }

    private Observable(Source<T> source, Function0<Unit> onClear) {
        this.source = source;
        this.onClear = onClear;
        this.observers = new CopyOnWriteArrayList();
    }

    // Marker constructor used by the companion factory.
    public Observable(Source source, Function0 onClear, byte marker) {
        this(source, onClear);
    }

    /**
     * Static accessors that give Disposer and ObserveOnNext access to private state.
     */
    public static final Function0 getOnClear(Observable observable) {
        return observable.onClear;
    }

    public static final List getObservers(Observable observable) {
        return observable.observers;
    }

    public static final TaskDispatcher getScheduler(Observable observable) {
        return observable.scheduler;
    }

    // Decodes a string from the encoded table by XOR with the key.
    private static String decrypt(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Shared Companion instance; its working methods are static.
     */
    public static final Observable.Companion FACTORY = new Observable.Companion((byte) 0);

    public static final class Companion {

        private static short[] encoded = new short[11];

        /**
         * Does nothing when either the value or the receiver is null, so a null value is never
         * delivered.
         */
        public static final void safeInvoke(Function1 receiver, Object value) {
            if (value != null) {
                if (receiver != null) {
                    receiver.invoke(value);
                }

            }
        }

        private Companion() {
        }

        public static <T> Observable<T> create(Source<T> source,
                Function0<Unit> onClear) {
            Intrinsics.checkParameterIsNotNull(source, decrypt(0, 11, 4162));
            // Every Observable is created through this path, which starts with an empty observer
            // list and no scheduler.
            return new Observable<>(source, onClear, (byte) 0);
        }

        // Marker constructor used for the shared instance.
        public Companion(byte marker) {
            this();
        }

        // Decodes a string from the encoded table by XOR with the key.
        private static String decrypt(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }
    }

}
