/*
 * Creates the SDK activity ad with itself as listener and forwards each SDK event to the app's
 * banner listener under the API's names: shown to show, clicked to click, closed to close, error
 * to failed.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;

/**
 * Banner ad of the API, over the SDK's activity ad. Events before setAdListener are dropped.
 */
public class BannerAd implements ActivityAdListener {
    private final ActivityAd ad;
    private IBannerAdListener listener;

    public BannerAd(Activity activity, String posId) {
        // Passing this before the constructor returns means events can arrive before
        // setAdListener; the null checks drop those. If the factory gives no ad, the view is null
        // and load and destroy do nothing.
        this.ad = MobAdManager.getInstance().getFactory().createActivityAd(activity, posId, this);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return ad == null ? null : ad.getView();
    }

    public void loadAd() {
        if (ad != null) {
            ad.loadWithConfig();
        }
    }

    public void destroyAd() {
        if (ad != null) {
            ad.release();
        }
    }

    @Override
    public void onAdReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    @Override
    public void onAdShown() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (listener != null) {
            // Both failure callbacks fire, the one with the code first, so a listener that
            // implements both hears each error twice.
            listener.onAdFailed(code, msg);
            listener.onAdFailed(msg);
        }
    }
}
