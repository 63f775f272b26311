/*
 * Reward video ad callbacks: load success, failure with or without a code, click and close with a
 * show time, playback start, completion and error, landing page open and close, and the reward
 * with its arguments.
 */
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick(long showTime);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long showTime);

    void onLandingPageOpen();

    void onLandingPageClose();

    void onReward(Object... objects);
}
