package com.bytedance.sdk.openadsdk.jsbridge.core;

import com.bytedance.sdk.openadsdk.webbridge.ApiHandler;

/**
 * Base of the SDK's own JS-bridge methods.
 */
public abstract class BridgeHandler<P, R> extends ApiHandler<P, R> {
}
