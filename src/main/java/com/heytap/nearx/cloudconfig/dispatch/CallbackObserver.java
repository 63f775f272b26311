package com.heytap.nearx.cloudconfig.dispatch;

import a.t;

public final class CallbackObserver<T> implements Observer {

    private static short[] encoded = {};

    private Subscription subscription;
    private final a.e.a.f<T, t> onNext;
    private final a.e.a.f<Throwable, t> onError;

    @Override
    public final void onError(Throwable e) {
        a.e.b.t.b(e, decrypt(10, 11, 3040));
        a.e.a.f<Throwable, t> errorHandler = this.onError;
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
        this.onNext.invoke((T) value);
        Subscription current = this.subscription;
        if (current != null) {
            current.dispose();
        }

        return t.a;
    }

    public CallbackObserver(a.e.a.f<? super T, t> onNext,
            a.e.a.f<? super Throwable, t> onError) {
        a.e.b.t.b(onNext, decrypt(0, 10, 8898));
        this.onNext = (a.e.a.f) onNext;
        this.onError = (a.e.a.f) onError;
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
