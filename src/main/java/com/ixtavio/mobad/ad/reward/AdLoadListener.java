/*
 * Callbacks across an ad's life: load outcome, showing, clicks, video playback, closing and
 * reward; click and video close carry a time value.
 */
package com.ixtavio.mobad.ad.reward;

public interface AdLoadListener {
    void onAdReady();

    void onAdFailed(int errorCode, String errorMsg);

    void onAdShow();

    void onAdClick(long time);

    void onVideoStart();

    void onVideoComplete();

    void onVideoError(String msg);

    void onVideoClosed(long time);

    void onAdClosed();

    void onLandingPageOpen();

    void onAdDismissed();

    void onReward(Object... objects);
}
