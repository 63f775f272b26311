package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Produces values for a subscriber.
 */
public interface Source<T> {
    void subscribe(Function1<? super T, Unit> onNext);
}
