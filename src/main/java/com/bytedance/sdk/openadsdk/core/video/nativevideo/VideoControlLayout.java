/*
 * Puts a texture-backed render view beneath a root view's other children, tracks whether its
 * surface exists, and passes surface creation and destruction on to a callback. Most show, hide
 * and update methods only set flags, and two features override them: ALWAYS_SHOW_BACK keeps the
 * top bar on and ALWAYS_SHOW_MEDIA keeps the controls on. Call setCallback before the surface
 * appears, since an earlier availability event is not replayed.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.AdVideo;
import com.bytedance.sdk.openadsdk.core.video.controller.BaseVideoController;
import com.bytedance.sdk.openadsdk.core.video.renderview.RenderView;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * The controls over a video: its render view, play button, loading, progress and end card. The
 * render view's surface is reported to the callback.
 */
public class VideoControlLayout implements VideoControlView, TextureView.SurfaceTextureListener {
    private final View root;
    private final RenderView.Texture renderView;
    private final EnumSet<Feature> features;
    private final AdInfo adInfo;
    private VideoViewListener callback;
    private ViewGroup container;
    private boolean autoPlay;
    private boolean surfaceReady;
    private boolean loading;
    private boolean controlsShown;
    private boolean playButtonShown;
    private boolean endCardShown;
    private boolean topBarVisible = true;
    private int progressPercent;
    private long position;
    private long duration;
    private long seekPosition;

    public VideoControlLayout(Context context, View root, boolean clickable, EnumSet<Feature> features, AdInfo adInfo,
                              BaseVideoController controller) {
        this.root = root;
        this.features = features;
        this.adInfo = adInfo;
        this.renderView = new RenderView.Texture(context);
        // Registered before the view is attached, so the first surface event is not missed.
        this.renderView.setSurfaceTextureListener(this);
        // Index 0 puts the render view beneath the root's other children; a root that is not a
        // ViewGroup gets no render view attached.
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(renderView, 0);
        }
        root.setClickable(clickable);
    }

    public void setCallback(VideoViewListener callback) {
        this.callback = callback;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
        // The parent check avoids adding a view that already has a parent, which Android rejects
        // with an IllegalStateException; a null container is only stored.
        if (root.getParent() == null && container != null) {
            container.addView(root);
        }
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public boolean isViewReady() {
        return surfaceReady;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Set before the callback runs, so isViewReady is already true inside it; with no callback
        // the flag is still kept.
        surfaceReady = true;
        if (callback != null) {
            callback.onSurfaceTextureAvailable(this, surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        if (callback != null) {
            callback.onSurfaceTextureDestroyed(this, surface);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, so nothing should
        // draw to it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setRenderViewVisibility(int visibility) {
        renderView.setVisibility(visibility);
    }

    public void setControlsVisibility(int visibility) {
        root.setVisibility(visibility);
    }

    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = renderView.getLayoutParams();
        // Params exist once the render view has been added to a parent; if the root is not a
        // ViewGroup, this does nothing.
        if (params != null) {
            params.width = width;
            params.height = height;
            renderView.setLayoutParams(params);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setTopBarVisible(boolean visible) {
        // ALWAYS_SHOW_BACK wins: setTopBarVisible(false) still leaves the bar marked visible when
        // that feature is set.
        topBarVisible = visible || features.contains(Feature.ALWAYS_SHOW_BACK);
    }

    public void showLoading() {
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }

    public void showControls(boolean byClick, boolean withTopBar, boolean withPlayButton) {
        controlsShown = true;
        topBarVisible = withTopBar || features.contains(Feature.ALWAYS_SHOW_BACK);
        playButtonShown = withPlayButton;
    }

    public void hideControls() {
        // With ALWAYS_SHOW_MEDIA the controls stay marked as shown, so hiding has no effect.
        controlsShown = features.contains(Feature.ALWAYS_SHOW_MEDIA);
    }

    public void hideOverlay() {
        endCardShown = false;
    }

    public void showPlayButton(boolean show, boolean animate) {
        playButtonShown = show;
    }

    public void showPausedState() {
        playButtonShown = true;
        loading = false;
    }

    public void updateControls(boolean playing, boolean animate) {
        // The play button is shown exactly when playback is not running.
        playButtonShown = !playing;
    }

    public void refreshControls() {
        // Only ever turns the flag on, never off.
        controlsShown = controlsShown || features.contains(Feature.ALWAYS_SHOW_MEDIA);
    }

    public void setProgressTime(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }

    public void setProgressPercent(int percent) {
        this.progressPercent = percent;
    }

    public void resetProgressBar() {
        progressPercent = 0;
        // Duration is kept here; reset() clears it as well.
        position = 0;
    }

    public void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * A seek to the very start or end restarts the controls.
     */
    public boolean shouldResetOnSeek(int percent) {
        // E.g. 0 and 100 give true, 50 gives false, and out-of-range values such as -5 or 120 also
        // give true.
        return percent <= 0 || percent >= 100;
    }

    public void showEndCard(AdInfo adInfo, WeakReference<Context> contextRef, boolean animate) {
        // True only while the ad exists and the weakly held context has not been collected.
        endCardShown = adInfo != null && contextRef != null && contextRef.get() != null;
    }

    /**
     * On a mobile network a video is not started without the user; the tip asks first.
     */
    public boolean showNetworkTip(int networkType, AdVideo video) {
        // The play button is always marked as shown; the result is true only when no video was
        // given.
        playButtonShown = true;
        return video == null;
    }

    public void enterFullscreen(ViewGroup container) {
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void exitFullscreen(ViewGroup container) {
        if (container != null) {
            // Sizes the root to the container's current pixel size; a container not yet laid out
            // gives 0 by 0, and a null container leaves the layout unchanged.
            root.setLayoutParams(new ViewGroup.LayoutParams(container.getWidth(), container.getHeight()));
        }
    }

    public void clearState() {
        loading = false;
        endCardShown = false;
        playButtonShown = false;
    }

    public void reset() {
        // Clears the flags first, then zeros progress, seek position and duration, a fuller reset
        // than clearState alone.
        clearState();
        resetProgressBar();
        seekPosition = 0;
        duration = 0;
    }
}
