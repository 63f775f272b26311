package com.bytedance.sdk.openadsdk.webbridge;

import com.bytedance.sdk.openadsdk.jsbridge.core.BridgeCallback;

/**
 * A typed bridge method: parameters arrive converted to P, and the returned R goes back to the page.
 */
public abstract class ApiHandler<P, R> {
    public abstract R handle(P params, BridgeCallback callback) throws Exception;
}
