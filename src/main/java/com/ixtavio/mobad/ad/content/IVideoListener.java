package com.ixtavio.mobad.ad.content;

/**
 * Playback of a content ad's video.
 */
public interface IVideoListener {
    void onVideoPlay();

    void onVideoStop();

    void onVideoComplete();

    void onVideoError(String msg);
}
