package com.bytedance.sdk.openadsdk.core.video.renderview;

import android.content.Context;
import android.view.TextureView;

/**
 * The view a video is drawn on: a TextureView or a SurfaceView.
 */
public interface RenderView {
    /**
     * The TextureView form.
     */
    class Texture extends TextureView implements RenderView {
        public Texture(Context context) {
            super(context);
        }
    }
}
