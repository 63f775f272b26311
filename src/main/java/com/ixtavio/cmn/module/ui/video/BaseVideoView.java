/*
 * Base for video players: it keeps the context, a state code and the last position for subclasses,
 * and wraps the caller's PlayerStateListener in a Listener that subclasses reach through
 * getListener. Subclasses report player events on that Listener, and each event calls the matching
 * listener method, so onPrepared arrives as onVideoRenderStart.
 */
package com.ixtavio.cmn.module.ui.video;

import android.content.Context;

import com.ixtavio.cmn.module.ui.video.listener.PlayerStateListener;

/**
 * 描述: 播放器基类。state: -1 出错, 0 空闲, 1 准备中, 2 播放中, 3 暂停, 4 缓冲中, 5 播放完成
 */
public abstract class BaseVideoView {
    protected Context context;
    /**
     * Starts at 0 and is written only by subclasses; nothing in this class sets it.
     */
    protected int state;
    /**
     * Kept for subclasses; nothing in this class reads or writes it.
     */
    protected long lastPosition;
    private final Listener listener;

    public BaseVideoView(Context context, PlayerStateListener stateListener) {
        this.context = context;
        // The wrapper is built even for a null stateListener, so getListener never returns null
        // and every event just does nothing.
        this.listener = new Listener(stateListener);
    }

    protected Listener getListener() {
        return listener;
    }

    /**
     * Hands the player's events on to the caller's PlayerStateListener; a null listener drops them.
     */
    protected static final class Listener {
        private final PlayerStateListener stateListener;

        Listener(PlayerStateListener stateListener) {
            this.stateListener = stateListener;
        }

        public void onPrepared() {
            // A prepared player is reported as render start; the listener has no separate prepared
            // event.
            if (stateListener != null) stateListener.onVideoRenderStart();
        }

        public void onPlayStart() {
            if (stateListener != null) stateListener.onVideoStart();
        }

        public void onBufferingStart() {
            if (stateListener != null) stateListener.onVideoBufferingStart();
        }

        public void onBufferingEnd() {
            if (stateListener != null) stateListener.onVideoBufferingEnd();
        }

        public void onPause() {
            if (stateListener != null) stateListener.onVideoPause();
        }

        public void onResume() {
            if (stateListener != null) stateListener.onVideoResume();
        }

        public void onCompletion() {
            if (stateListener != null) stateListener.onVideoComplete();
        }

        public void onError(int code, String message) {
            if (stateListener != null) stateListener.onVideoError(code, message);
        }
    }
}
