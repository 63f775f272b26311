/*
 * Value callback that ObserveOnSource registers upstream. Each value is wrapped in an
 * ObserveOnRunnable and handed to the dispatcher of the observable's scheduler, so the downstream
 * function runs wherever that dispatcher runs tasks.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;


final class ObserveOnNext extends Lambda implements Function1 {

    final ObserveOnSource source;
    final Function1 downstream;

    @Override
    public final Object invoke(Object it) {
        // The scheduler is read when each value arrives, not when subscribing; if none is set,
        // throwNpe raises a NullPointerException.
        TaskDispatcher dispatcher = Observable.getScheduler(this.source.observable);
        if (dispatcher == null) {
            Intrinsics.throwNpe();
        }

        dispatcher.getDispatcher().dispatch((Runnable) (new ObserveOnRunnable(this, it)));
        return Unit.INSTANCE;
    }

    ObserveOnNext(ObserveOnSource source, Function1 downstream) {
        super(1);
        this.source = source;
        this.downstream = downstream;
    }
}
