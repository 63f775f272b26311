/*
 * A stateless no-argument function, so one shared instance serves every caller; each invoke
 * returns 0 as a boxed Long.
 */
package com.heytap.nearx.http;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The length of a failed request's empty body.
 */
final class ErrorContentLengthProvider extends Lambda<Long> implements Function0<Long> {
    public static final ErrorContentLengthProvider INSTANCE = new ErrorContentLengthProvider();

    private ErrorContentLengthProvider() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return 0L;
    }
}
