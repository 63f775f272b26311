/*
 * Playback events of the video screen: position, progress, state changes, pause, completion,
 * finish, and errors with or without code.
 */
package com.ixtavio.mobad.activity.video.callback;

/**
 * Playback events of the video screen.
 */
public interface VideoActivityCallback {
    void onPlayPosition(long progress);

    void onPlayProgress(long progress);

    void onPlayStateChanged(int state);

    void onPlayPause();

    void onPlayComplete();

    void onPlayFinish();

    void onPlayError();

    void onPlayFailed(int errCode, String errDesc);
}
