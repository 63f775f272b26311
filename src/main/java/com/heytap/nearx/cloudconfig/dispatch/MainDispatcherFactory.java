package com.heytap.nearx.cloudconfig.dispatch;

import a.e.a.e;
import a.e.b.u;

final class MainDispatcherFactory extends u implements e {
    public static final MainDispatcherFactory INSTANCE = new MainDispatcherFactory();

    MainDispatcherFactory() {
        super(0);
    }

    /**
     * Each call builds a new MainThreadDispatcher; this factory holds no state.
     */
    @Override
    public final Object invoke() {
        return new TaskDispatcher.MainThreadDispatcher();
    }
}
