/*
 * Callbacks a player's owner gets for start, pause, resume, buffering, first render, completion,
 * and errors with code.
 */
package com.ixtavio.cmn.module.ui.video.listener;

/**
 * 描述: 播放器状态回调
 */
public interface PlayerStateListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoResume();

    void onVideoBufferingStart();

    void onVideoRenderStart();

    void onVideoPause();

    void onVideoBufferingEnd();

    void onVideoError(int code, String message);
}
