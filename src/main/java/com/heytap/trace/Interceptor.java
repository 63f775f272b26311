package com.heytap.trace;

import com.heytap.nearx.http.Request2;
import com.heytap.nearx.http.Response2;

import kotlin.jvm.functions.Function1;

/**
 * Traces calls: wraps a call with trace headers and uploads what it recorded.
 */
public interface Interceptor {
    void upload(TraceRecord record) throws Exception;

    int getSamplingRatio();

    Response2 intercept(Request2 request, String name, Function1<? super Request2, Response2> next);
}
