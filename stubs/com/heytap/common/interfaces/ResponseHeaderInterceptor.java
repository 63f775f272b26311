// Stand-in for the network core's response header hook.
package com.heytap.common.interfaces;

import kotlin.jvm.functions.Function1;

public interface ResponseHeaderInterceptor {
    void handleResponseHeader(String url, Function1<? super String, String> headerGetter);
}
