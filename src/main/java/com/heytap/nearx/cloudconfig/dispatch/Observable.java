package com.heytap.nearx.cloudconfig.dispatch;

import a.t;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Observable<T> {

    private static short[] encoded = {};

    private TaskDispatcher scheduler;
    private final Source<T> source;
    private final a.e.a.e<t> onClear;
    private final List<Observer<T>> observers;

    public final Subscription subscribeWithError(a.e.a.f<? super T, t> onNext,
            a.e.a.f<? super Throwable, t> onError) {
        a.e.b.t.b(onNext, decrypt(72, 82, 2740));
        return addObserver(new CallbackObserver<T>(onNext, onError));
    }

    public final Subscription subscribe(a.e.a.f<? super T, t> onNext) {
        a.e.b.t.b(onNext, decrypt(109, 119, 9452));
        return addObserver(new CallbackObserver<T>(onNext, (a.e.a.f) null));
    }

    public final void signalError(Throwable e) {
        a.e.b.t.b(e, decrypt(102, 103, 4462));
        for (Observer<T> observer : this.observers) {
            observer.onError(e);
        }

    }

    public final boolean emit(Object value) {
        a.e.b.t.b(value, decrypt(103, 109, 8510));
        List<Observer<T>> observers = this.observers;
        for (Observer<T> observer : observers) {
            Companion.safeInvoke((a.e.a.f) observer, value);
        }

        return !observers.isEmpty();
    }

    public final Observable<T> subscribeOn(TaskDispatcher dispatcher) {
        a.e.b.t.b(dispatcher, decrypt(93, 102, 6963));
        Observable observable = Companion.create(new ScheduledSource(this, dispatcher), (a.e.a.e) (new a.e.a.e() {
            @Override
            public final Object invoke() {
                Observable.this.clear();
                return t.a;
            }
        }));
        if (this.scheduler != null) {
            TaskDispatcher current = this.scheduler;
            if (current == null) {
                a.e.b.t.a();
            }

            observable.applyScheduler(current);
        }

        return observable;
    }

    public final <R> Observable<R> map(final a.e.a.f<? super T, ? extends R> mapper) {
        a.e.b.t.b(mapper, decrypt(82, 93, 8247));
        Observable observable = Companion.create(new Source<R>() {
            private final short[] encoded = {};

            @Override
            public final void subscribe(final a.e.a.f<? super R, t> onNext) {
                a.e.b.t.b(onNext, decrypt(0, 10, 6355));
                Observable.this.subscribeWithError((a.e.a.f) (new a.e.a.f() {
                    @Override
                    public final Object invoke(Object it) {
                        Companion.safeInvoke(onNext, mapper.invoke((T) it));
                        return t.a;
                    }
                }), (a.e.a.f) (new ErrorRelay(onNext)));
            }

            // Decodes a string from the encoded table by XOR with the key.
            private String decrypt(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        }, (a.e.a.e) (new a.e.a.e() {
            @Override
            public final Object invoke() {
                Observable.this.clear();
                return t.a;
            }
        }));
        if (this.scheduler != null) {
            TaskDispatcher current = this.scheduler;
            if (current == null) {
                a.e.b.t.a();
            }

            observable.applyScheduler(current);
        }

        return observable;
    }

    private Observable<T> applyScheduler(TaskDispatcher dispatcher) {
        a.e.b.t.b(dispatcher, decrypt(10, 19, 5595));
        if (this.scheduler != null) {
            throw new IllegalArgumentException(decrypt(19, 72, 6553).toString());
        } else {
            this.scheduler = dispatcher;
            return Companion.create(new ObserveOnSource(this), (a.e.a.e) (new a.e.a.e() {
                @Override
                public final Object invoke() {
                    Observable.this.clear();
                    return t.a;
                }
            }));
        }
    }

    private Subscription addObserver(Observer<T> observer) {
        a.e.b.t.b(observer, decrypt(0, 10, 743));
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }

        try {
            this.source.subscribe((a.e.a.f) observer);
        } catch (Exception e) {
            this.signalError((Throwable) e);
        }

        return (Subscription) (new Disposer(this, this, observer));
    }

    public final void clear() {
        this.observers.clear();
        a.e.a.e<t> callback = this.onClear;
        if (callback != null) {
            callback.invoke();
        }

    }

    private Observable(Source<T> source, a.e.a.e<t> onClear) {
        this.source = source;
        this.onClear = onClear;
        this.observers = (List) (new CopyOnWriteArrayList());
    }

    // Marker constructor used by the companion factory.
    public Observable(Source source, a.e.a.e onClear, byte marker) {
        this(source, onClear);
    }

    public static final a.e.a.e getOnClear(Observable observable) {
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

    public static final Observable.Companion FACTORY = new Observable.Companion((byte) 0);

    public static final class Companion {

        private static short[] encoded = {};

        public static final void safeInvoke(a.e.a.f receiver, Object value) {
            if (value != null) {
                if (receiver != null) {
                    receiver.invoke(value);
                }

            }
        }

        private Companion() {
        }

        public static <T> Observable<T> create(Source<T> source,
                a.e.a.e<t> onClear) {
            a.e.b.t.b(source, decrypt(0, 11, 4162));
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
