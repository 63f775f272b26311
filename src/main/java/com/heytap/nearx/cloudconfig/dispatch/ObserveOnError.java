package com.heytap.nearx.cloudconfig.dispatch;

import a.e.b.t;
import a.e.b.u;

final class ObserveOnError extends u implements a.e.a.f {

    private static short[] encoded = {22753, 22780};
    final a.e.a.f downstream;

    @Override
    public final Object invoke(Object value) {
        Throwable it = (Throwable) value;
        t.b(it, decrypt(0, 2, 22664));
        a.e.a.f callback = this.downstream;
        if (callback instanceof ErrorCallback) {
            ((ErrorCallback) callback).onError(it);
        }
        return a.t.a;
    }

    ObserveOnError(a.e.a.f downstream) {
        super(1);
        this.downstream = downstream;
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
