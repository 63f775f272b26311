package com.bytedance.sdk.openadsdk.webbridge;

/**
 * The host page client that a bridge without a WebView talks to.
 */
public interface BridgeClient {
}
