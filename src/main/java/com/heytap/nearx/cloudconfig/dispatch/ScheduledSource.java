package com.heytap.nearx.cloudconfig.dispatch;

import a.e.b.t;

public final class ScheduledSource implements Source {

    private static short[] encoded = {};

    final TaskDispatcher dispatcher;
    final Observable observable;

    @Override
    public final void subscribe(a.e.a.f onNext) {
        t.b(onNext, decrypt(0, 10, 9772));
        observable.subscribeWithError((a.e.a.f) (new ScheduledNext(this, onNext)),
                (a.e.a.f) (new ScheduledError(onNext)));
    }

    ScheduledSource(Observable observable, TaskDispatcher dispatcher) {
        this.observable = observable;
        this.dispatcher = dispatcher;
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
