package com.bytedance.sdk.openadsdk.core.widget;

/**
 * The tip shown over a video while a download widget changes its state.
 */
public final class PlayTipView {
    private PlayTipView() {
    }

    public enum Action {
        RELEASE, PAUSE, CONTINUE
    }
}
