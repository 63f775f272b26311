/*
 * Callback that receives the new volume as an int whenever it changes.
 */
package com.bytedance.sdk.openadsdk.audio;

public interface VolumeListener {
  void onVolumeChanged(int volume);
}
