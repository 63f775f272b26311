/*
 * Turns a tap on an overlay of a content ad's video into a video start. Every action passes the
 * presenter, context, position id and progress listener, all fixed at construction, unchanged to
 * the presenter's startVideo.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.banner.view.AdMaterial;

/**
 * The action of the overlays over a content ad's video: they start the video.
 */
final class OverlayCallback implements AdMaterial {
    private final ContentAdDialogManager.ContentAdDialogPresenter presenter;
    private final Context context;
    private final String posId;
    private final ContentAdViewManager.PlaybackProgressListener playbackListener;

    OverlayCallback(ContentAdDialogManager.ContentAdDialogPresenter presenter, Context context, String posId,
                    ContentAdViewManager.PlaybackProgressListener playbackListener) {
        this.presenter = presenter;
        this.context = context;
        this.posId = posId;
        this.playbackListener = playbackListener;
    }

    @Override
    public void onAction(View view, int[] location) {
        // The tapped view and its location are ignored, so every tap makes the same call.
        presenter.startVideo(context, posId, playbackListener);
    }
}
