package com.heytap.nearx.cloudconfig.dispatch;

import a.e.b.u;
import a.t;

final class ScheduledNext extends u implements a.e.a.f {

    final ScheduledSource source;
    final a.e.a.f downstream;

    @Override
    public final Object invoke(final Object it) {
        // Delivers the value on the dispatcher's thread.
        this.source.dispatcher.getDispatcher().execute((Runnable) (new Runnable() {
            @Override
            public final void run() {
                Observable.Companion.safeInvoke(ScheduledNext.this.downstream, it);
            }
        }));
        return t.a;
    }

    ScheduledNext(ScheduledSource source, a.e.a.f downstream) {
        super(1);
        this.source = source;
        this.downstream = downstream;
    }
}
