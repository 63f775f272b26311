package com.bytedance.sdk.openadsdk.jsbridge.core;

/**
 * The pending call a handler answers; these handlers answer synchronously through their return value.
 */
public final class BridgeCallback {
}
