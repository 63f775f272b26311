package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A source that answers each subscriber at once with what it has.
 */
public interface ResultListener<T> extends Source<T> {
    void onResult(Function1<? super T, Unit> onNext);

    @Override
    default void subscribe(Function1<? super T, Unit> onNext) {
        onResult(onNext);
    }
}
