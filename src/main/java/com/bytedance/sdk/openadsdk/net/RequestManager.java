package com.bytedance.sdk.openadsdk.net;

/**
 * The request manager under the name some callers import; see
 * {@link com.bytedance.sdk.openadsdk.network.RequestManager}.
 */
public final class RequestManager extends com.bytedance.sdk.openadsdk.network.RequestManager {
    private RequestManager() {
        super(null);
    }
}
