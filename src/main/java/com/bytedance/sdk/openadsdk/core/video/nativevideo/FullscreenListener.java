/*
 * Callback that takes one flag when a view's fullscreen state changes.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

public interface FullscreenListener {
    void onFullscreenChanged(boolean fullscreen);
}
