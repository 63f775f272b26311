/*
 * Value callback that ScheduledSource registers upstream. Each value is captured in a task and
 * handed to the dispatcher fixed when subscribeOn built the source. Unlike ObserveOnNext, it never
 * reads a scheduler field at delivery time.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;


final class ScheduledNext extends Lambda implements Function1 {

    final ScheduledSource source;
    final Function1 downstream;

    @Override
    public final Object invoke(final Object it) {
        // Delivers the value on the dispatcher's thread.
        this.source.dispatcher.getDispatcher().dispatch((Runnable) (new Runnable() {
            @Override
            public final void run() {
                // safeInvoke skips a null value, so the downstream function only sees non-null
                // values.
                Observable.Companion.safeInvoke(ScheduledNext.this.downstream, it);
            }
        }));
        return Unit.INSTANCE;
    }

    ScheduledNext(ScheduledSource source, Function1 downstream) {
        super(1);
        this.source = source;
        this.downstream = downstream;
    }
}
