/*
 * Turns a pair of callbacks into the Observer that Observable registers. Each delivered value goes
 * to onNext, and each error goes to onError when one was given. After either one, the observer
 * disposes its subscription if it holds one.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;


public final class CallbackObserver<T> implements Observer {

    private static short[] encoded = new short[11];

    private Subscription subscription;
    /**
     * Required and null-checked in the constructor, unlike onError, which subscribe passes as
     * null.
     */
    private final Function1<T, Unit> onNext;
    private final Function1<Throwable, Unit> onError;

    @Override
    public final void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, decrypt(10, 11, 3040));
        Function1<Throwable, Unit> errorHandler = this.onError;
        // With no error handler the error is dropped, but the subscription is still disposed
        // below.
        if (errorHandler != null) {
            errorHandler.invoke(e);
        }

        Subscription current = this.subscription;
        if (current != null) {
            current.dispose();
        }

    }

    @Override
    public final Object invoke(Object value) {
        // Unchecked cast; the value's type is not checked here, so a mismatch would fail inside
        // the callback.
        this.onNext.invoke((T) value);
        Subscription current = this.subscription;
        if (current != null) {
            current.dispose();
        }

        return Unit.INSTANCE;
    }

    public CallbackObserver(Function1<? super T, Unit> onNext,
            Function1<? super Throwable, Unit> onError) {
        Intrinsics.checkParameterIsNotNull(onNext, decrypt(0, 10, 8898));
        // The raw casts let callbacks taking a supertype of T be stored as plain T callbacks.
        this.onNext = (Function1) onNext;
        this.onError = (Function1) onError;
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
