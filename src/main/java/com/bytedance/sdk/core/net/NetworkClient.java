package com.bytedance.sdk.core.net;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one HTTP request. SdkFacade.setRequestQueue puts another client in the place of the
 * queue's own.
 */
public interface NetworkClient {
    HttpResponse execute(Request<?> request, Map<String, String> headers, int timeoutMs) throws IOException;
}
