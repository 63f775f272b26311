package com.ixtavio.mobad.ad.listener;

/**
 * Events of the SDK's own video ad screen.
 */
public interface AdLoadListener {
    void onAdShow();

    void onAdClick();

    void onAdClose(long playTime);

    void onAdFailed(String msg);

    void onReward(Object[] rewards);

    void onVideoPlayComplete();

    void onVideoPlayError();

    void onVideoTouch(long playTime);
}
