package com.ixtavio.cmn.module.ui.video;

import android.content.Context;

import com.ixtavio.cmn.module.ui.video.listener.PlayerConfig;

/**
 * 描述: 播放器基类。state: -1 出错, 0 空闲, 1 准备中, 2 播放中, 3 暂停, 4 缓冲中, 5 播放完成
 */
public abstract class BaseVideoView {
    protected Context context;
    protected int state;
    protected long lastPosition;
    private final Listener listener;

    public BaseVideoView(Context context, PlayerConfig playerConfig) {
        this.context = context;
        this.listener = new Listener(playerConfig);
    }

    protected Listener getListener() {
        return listener;
    }

    /**
     * Hands the player's events on to the caller's PlayerConfig; a null config drops them.
     */
    protected static final class Listener {
        private final PlayerConfig config;

        Listener(PlayerConfig config) {
            this.config = config;
        }

        public void onPrepared() {
            if (config != null) config.onVideoRenderStart();
        }

        public void onPlayStart() {
            if (config != null) config.onVideoStart();
        }

        public void onBufferingStart() {
            if (config != null) config.onVideoBufferingStart();
        }

        public void onBufferingEnd() {
            if (config != null) config.onVideoBufferingEnd();
        }

        public void onPause() {
            if (config != null) config.onVideoPause();
        }

        public void onResume() {
            if (config != null) config.onVideoResume();
        }

        public void onCompletion() {
            if (config != null) config.onVideoComplete();
        }

        public void onError(int code, String message) {
            if (config != null) config.onVideoError(code, message);
        }
    }
}
