package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives each value as a function call, and errors through onError.
 */
public interface Observer<T> extends Function1<T, Unit>, ErrorCallback {
}
