package com.ixtavio.mobad.banner.view;

/**
 * Shows a stopped ad video as its cover with the replay sign.
 */
final class StopPlaybackTask implements Runnable {
    private final ImageAdView adView;

    StopPlaybackTask(ImageAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.hideControls();
        adView.hideLoading();
        adView.showCover();
        adView.showReplay();
    }
}
