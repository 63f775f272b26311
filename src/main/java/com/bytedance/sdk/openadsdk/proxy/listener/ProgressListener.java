/*
 * Receives a percentage of progress together with the HostRotator reporting it.
 */
package com.bytedance.sdk.openadsdk.proxy.listener;

import com.bytedance.sdk.openadsdk.proxy.HostRotator;

public interface ProgressListener {
    void onProgress(HostRotator source, int percent);
}
