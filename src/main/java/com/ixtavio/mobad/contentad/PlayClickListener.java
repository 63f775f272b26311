/*
 * Toggles playback from a tap on the play layer over the video area. It stops the video when
 * ContentAdViewManager reports this position id as current and playing. Otherwise it asks the
 * presenter to start the video again.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final ContentAdDialogManager.ContentAdDialogPresenter presenter;
    final String posId;
    final Context context;
    final ContentAdViewManager.PlaybackProgressListener playbackListener;

    public final void onClick(View view) {
        // Both checks must hold. If another position is playing, the tap starts this one instead
        // of stopping the other.
        if (ContentAdViewManager.getInstance().isCurrent(this.posId) &&
                ContentAdViewManager.getInstance().isPlayingState()) {
            ContentAdViewManager.getInstance().stop(presenter.requestId, posId);
        } else {
            presenter.startVideo(context, posId, playbackListener);
        }
    }

    PlayClickListener(ContentAdDialogManager.ContentAdDialogPresenter presenter, String posId, Context context, ContentAdViewManager.PlaybackProgressListener playbackListener) {
        this.presenter = presenter;
        this.posId = posId;
        this.context = context;
        this.playbackListener = playbackListener;
    }
}
