/*
 * A video player's contract: its source, volume, pause, resume, release, its view, lifecycle
 * calls, and state, position and duration queries.
 */
package com.ixtavio.cmn.module.ui.video;

import android.view.View;

/**
 * 描述: 视频播放器接口
 */
public interface VideoPlayer {
    void setVideoUrl(String url);

    void setVolume(float volume);

    void pause();

    void resume();

    void release();

    View getView();

    void onStart();

    void onStop();

    void onReady();

    int getState();

    long getCurrentPosition();

    long getDuration();
}
