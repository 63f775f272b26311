/*
 * Builds a new MainThreadDispatcher on each invoke; TaskDispatcher passes INSTANCE to a lazy
 * holder, so each TaskDispatcher builds at most one.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class MainDispatcherFactory extends Lambda implements Function0 {
    public static final MainDispatcherFactory INSTANCE = new MainDispatcherFactory();

    MainDispatcherFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new TaskDispatcher.MainThreadDispatcher();
    }
}
