/*
 * Turns the shared player's PlayerStateListener events into this interface's own callbacks through
 * default methods, so implementers such as BaseAdLayer write only the short names. Render start
 * maps to onReady and buffering start to onLoading. Buffering end does nothing, so whatever
 * onLoading showed stays until another callback changes it.
 */
package com.ixtavio.mobad.banner.view;

import com.ixtavio.cmn.module.ui.video.listener.PlayerStateListener;

/**
 * Playback events of the shared ad video player.
 */
public interface PlayerCallback extends PlayerStateListener {
    void onReady();

    void onLoading();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onComplete();

    void onError(int code, String message);

    void onProgress(String videoUrl, long position);

    /* The player's events, told as this callback's own. */

    @Override
    default void onVideoRenderStart() {
        onReady();
    }

    @Override
    default void onVideoBufferingStart() {
        onLoading();
    }

    @Override
    default void onVideoBufferingEnd() {
    }

    @Override
    default void onVideoStart() {
        onStart();
    }

    @Override
    default void onVideoPause() {
        onPause();
    }

    @Override
    default void onVideoResume() {
        onResume();
    }

    @Override
    default void onVideoComplete() {
        onComplete();
    }

    @Override
    default void onVideoError(int code, String message) {
        onError(code, message);
    }
}
