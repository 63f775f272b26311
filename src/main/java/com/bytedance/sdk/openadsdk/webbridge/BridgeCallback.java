/*
 * Receives a bridge method's name through onRegistered.
 */
package com.bytedance.sdk.openadsdk.webbridge;

public interface BridgeCallback {
    void onRegistered(String name);
}
