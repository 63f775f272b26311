// Stand-in for the TT ad network SDK's full-screen video: showing it plays a video of no length.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDownLoadBar(boolean show) {
    }

    public int getInteractionType() {
        return TTNativeExpressAd.INTERACTION_TYPE_BROWSER;
    }

    public void showFullScreenVideoAd(Activity activity) {
        FullScreenVideoAdInteractionListener l = listener;
        // Show, completion and close all fire at once here; the SDK plays the ad's video between
        // show and completion.
        l.onAdShow();
        TTAdNative.MAIN.post(() -> {
            l.onVideoComplete();
            l.onAdClose();
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
