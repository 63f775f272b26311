// Stand-in for the TT ad network SDK's reward video: showing it plays a video of no length and verifies the reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTNativeExpressAd.INTERACTION_TYPE_BROWSER;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        l.onAdShow();
        TTAdNative.MAIN.post(() -> {
            l.onVideoComplete();
            l.onRewardVerify(true, 1, "reward");
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);

        void onSkippedVideo();
    }
}
