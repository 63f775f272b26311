package com.ixtavio.mobad.ad.content;

/**
 * Playback of a content item's video.
 */
public interface ContentVideoListener {
    void onVideoPlay();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(String msg);
}
