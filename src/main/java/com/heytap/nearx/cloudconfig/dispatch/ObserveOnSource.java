package com.heytap.nearx.cloudconfig.dispatch;

import a.e.b.t;

public final class ObserveOnSource implements Source {

    private static short[] encoded = {};

    final Observable observable;

    @Override
    public final void subscribe(a.e.a.f onNext) {
        t.b(onNext, decrypt(0, 10, 8743));
        observable.subscribeWithError((a.e.a.f) (new ObserveOnNext(this, onNext)),
                (a.e.a.f) (new ObserveOnError(onNext)));
    }

    ObserveOnSource(Observable observable) {
        this.observable = observable;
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
