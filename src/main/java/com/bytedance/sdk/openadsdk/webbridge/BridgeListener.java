package com.bytedance.sdk.openadsdk.webbridge;

/**
 * Observer of a bridge's calls.
 */
public interface BridgeListener {
}
