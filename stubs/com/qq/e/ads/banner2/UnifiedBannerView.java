// Stand-in for the GDT ad network SDK's banner view: loadAD() serves the position; the banner reports its
// exposure when attached and a click when clicked.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.GdtStandIn;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setBackgroundColor(Color.rgb(30, 140, 80));
        setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onADClicked();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onADExposure();
        }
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
                listener.onADReceive();
            }
        });
    }

    /**
     * This stub ignores the interval, so the banner never reloads; in the real SDK the value sets
     * how many seconds pass between automatic refreshes.
     */
    public void setRefresh(int seconds) {
    }

    public void setDownConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void destroy() {
        listener = null;
    }
}
