package com.ixtavio.mobad.ad.nativead;

/**
 * Events of the video of a native feed ad bound to a container.
 */
public interface NativeAdVideoListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int errorCode, String errorMsg);
}
