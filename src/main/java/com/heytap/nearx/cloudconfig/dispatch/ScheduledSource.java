/*
 * Source behind the stream that subscribeOn creates. Each subscription registers a ScheduledNext
 * and a ScheduledError on the original observable, so values are delivered through the given
 * dispatcher and errors are forwarded directly.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;


public final class ScheduledSource implements Source {

    private static short[] encoded = new short[10];

    /**
     * Fixed at construction and read by ScheduledNext for every value.
     */
    final TaskDispatcher dispatcher;
    final Observable observable;

    @Override
    public final void subscribe(Function1 onNext) {
        Intrinsics.checkParameterIsNotNull(onNext, decrypt(0, 10, 9772));
        // Each call adds a new pair of callbacks upstream, so every downstream subscriber gets its
        // own upstream subscription.
        observable.subscribeWithError(new ScheduledNext(this, onNext),
                new ScheduledError(onNext));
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
