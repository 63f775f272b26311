package com.heytap.nearx.cloudconfig.dispatch;

import a.e.b.t;
import a.e.b.u;

final class ObserveOnNext extends u implements a.e.a.f {

    final ObserveOnSource source;
    final a.e.a.f downstream;

    @Override
    public final Object invoke(Object it) {
        TaskDispatcher dispatcher = Observable.getScheduler(this.source.observable);
        if (dispatcher == null) {
            t.a();
        }

        dispatcher.getDispatcher().execute((Runnable) (new ObserveOnRunnable(this, it)));
        return a.t.a;
    }

    ObserveOnNext(ObserveOnSource source, a.e.a.f downstream) {
        super(1);
        this.source = source;
        this.downstream = downstream;
    }
}
