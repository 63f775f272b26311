package com.heytap.trace;

import com.heytap.nearx.http.HttpRequest;
import com.heytap.nearx.http.HttpResponse;

import kotlin.jvm.functions.Function1;

/**
 * Traces calls: wraps a call with trace headers and uploads what it recorded.
 */
public interface Interceptor {
    void upload(TraceRecord record) throws Exception;

    int getSamplingRatio();

    HttpResponse intercept(HttpRequest request, String name, Function1<? super HttpRequest, HttpResponse> next);
}
