// Stand-in for the GDT ad network SDK's reward video: showing it plays a video of no length and rewards.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.ads.GdtStandIn;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = GdtStandIn.refusal(posId);
        GdtStandIn.MAIN.post(() -> {
            if (error != null) {
                listener.onError(error);
            } else {
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /**
     * This stub plays no video: the completion, reward and close callbacks are posted right after
     * show, whereas the real SDK rewards only once the full-screen video has been watched.
     */
    public void showAD() {
        if (!loaded) {
            listener.onError(new AdError(4014, "ad not loaded"));
            return;
        }
        loaded = false;
        listener.onADShow();
        listener.onADExpose();
        GdtStandIn.MAIN.post(() -> {
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        });
    }
}
