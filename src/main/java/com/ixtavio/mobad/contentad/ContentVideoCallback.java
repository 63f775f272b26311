/*
 * Turns the zero-size watcher's attach, visibility, hide and detach events into the presenter's
 * two ready flags. It retries loading the video when a flag is set. When a flag is cleared, it
 * stops playback, but only if the flag had been set before.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;

/**
 * Tracks whether the video area is attached and visible; tries to load once both hold
 * and stops playback when either goes away.
 */
final class ContentVideoCallback implements VisibilityWatcherView.VisibilityListener {
    final ContentAdDialogManager.ContentAdDialogPresenter presenter;
    final String posId;
    final Context context;
    /**
     * Holds the forceLoadVideoWithMobileNetwork value, passed to tryLoad so that video may load on
     * mobile data.
     */
    final boolean ignoreWifi;
    final ContentAdViewManager.PlaybackProgressListener playbackListener;

    @Override
    public final void onAttached() {
        presenter.adReady = true;
        presenter.tryLoad(context, posId, ignoreWifi, playbackListener);
    }

    @Override
    public final void onHidden() {
        // Stops only on a visible-to-hidden change, so repeated hide events cause one stop. It
        // uses stopIfMatch so that another playback is left alone.
        boolean isAdvisible = presenter.adVisible;
        presenter.adVisible = false;
        if (isAdvisible) {
            ContentAdViewManager.getInstance().stopIfMatch(presenter.requestId, posId, false);
        }

    }

    @Override
    public final void onVisible() {
        presenter.adVisible = true;
        presenter.tryLoad(context, posId, ignoreWifi, playbackListener);
    }

    @Override
    public final void onDetached() {
        // Only a real attached-to-detached change calls stop, using the presenter's latest request
        // id.
        boolean isAdReady = presenter.adReady;
        presenter.adReady = false;
        if (isAdReady) {
            ContentAdViewManager.getInstance().stop(presenter.requestId, posId);
        }
    }

    ContentVideoCallback(ContentAdDialogManager.ContentAdDialogPresenter presenter, String posId, Context context, boolean ignoreWifi, ContentAdViewManager.PlaybackProgressListener playbackListener) {
        this.presenter = presenter;
        this.posId = posId;
        this.context = context;
        this.ignoreWifi = ignoreWifi;
        this.playbackListener = playbackListener;
    }
}
