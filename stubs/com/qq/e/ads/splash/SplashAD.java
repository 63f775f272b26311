// Stand-in for the GDT ad network SDK's splash ad: fetchAdOnly() serves the position; showAd() puts a plain
// view in the container, presents it, ticks once and dismisses it after one second.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.GdtStandIn;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final View skipView;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        AdError error = GdtStandIn.refusal(posId);
        GdtStandIn.MAIN.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            }
        });
    }

    public void showAd(ViewGroup container) {
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(200, 60, 60));
        ad.setOnClickListener(v -> listener.onADClicked());
        container.addView(ad);
        if (skipView != null) {
            skipView.setOnClickListener(v -> listener.onADDismissed());
        }
        listener.onADPresent();
        listener.onADExposure();
        listener.onADTick(1000);
        GdtStandIn.MAIN.postDelayed(listener::onADDismissed, 1000);
    }
}
