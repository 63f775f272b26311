/*
 * Error callback that ObserveOnSource registers on the upstream stream. It forwards a Throwable to
 * the downstream onNext function only when that function also implements ErrorCallback, and drops
 * it otherwise. Errors are forwarded on the thread that reports them, not through the scheduler.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;


final class ObserveOnError extends Lambda implements Function1 {

    private static short[] encoded = {22753, 22780};
    final Function1 downstream;

    @Override
    public final Object invoke(Object value) {
        Throwable it = (Throwable) value;
        // Fails fast with a Kotlin null-argument exception before the error is used.
        Intrinsics.checkParameterIsNotNull(it, decrypt(0, 2, 22664));
        Function1 callback = this.downstream;
        // A plain lambda downstream is not an ErrorCallback, so errors stop here without notice.
        if (callback instanceof ErrorCallback) {
            ((ErrorCallback) callback).onError(it);
        }
        return Unit.INSTANCE;
    }

    ObserveOnError(Function1 downstream) {
        // Declares an arity of one to the Kotlin Lambda base class, matching Function1.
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
