// Stand-in for the GDT ad network SDK's interstitial ad: loadAD() serves the position, show() opens and
// exposes it, close() closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.GdtStandIn;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = GdtStandIn.refusal(posId);
        GdtStandIn.MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onNoAD(error);
            } else {
                loaded = true;
                listener.onADReceive();
                listener.onVideoCached();
            }
        });
    }

    /**
     * This stub only fires the open and exposure callbacks and displays nothing, while the real ad
     * opens on screen over the activity.
     */
    public void show() {
        if (loaded && listener != null) {
            loaded = false;
            listener.onADOpened();
            listener.onADExposure();
        }
    }

    public void close() {
        if (listener != null) {
            listener.onADClosed();
        }
    }

    public void destroy() {
        listener = null;
    }
}
