/*
 * Interstitial base serving two kinds of listener: the constructor picks a video or a popup
 * listener, and each event goes to whichever one is set, with the video listener checked first.
 * Loads go through loadAd with AdBlocker's interstitial load parameter or, through loadWithConfig,
 * with its interstitial timeout. show runs the inherited showLoaded, which comes back through
 * showCurrent to the subclass's showAd. Closing calls notifyCompleted before telling the listener.
 */
package com.ixtavio.mobad.statead;

import android.graphics.Point;

import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.concurrent.Callable;

/**
 * Base of a network's interstitial, as an interstitial video (InterstitialAdListener) or a
 * popup (PopupAdListener): loads in loadAd(String), shows in showAd and reports its events.
 */
public abstract class BaseInterstitialAd extends LoadStateAdapter implements InterstitialAd, PopupAd {
    private final InterstitialAdListener videoListener;
    private final PopupAdListener popupListener;
    private final int adType;

    /**
     * Popup form: the ad type is kept for getAdType, and no video listener is set.
     */
    public BaseInterstitialAd(int adType, PopupAdListener listener) {
        this.adType = adType;
        this.popupListener = listener;
        this.videoListener = null;
    }

    /**
     * The byte argument is not read; it only tells this constructor apart from the popup one. This
     * form sets adType to 0.
     */
    public BaseInterstitialAd(InterstitialAdListener listener, byte unused) {
        this.adType = 0;
        this.videoListener = listener;
        this.popupListener = null;
    }

    @Override
    public void loadAd() {
        loadAd(AdBlocker.getInstance().getInterstitialLoadParam());
    }

    @Override
    public void loadWithConfig() {
        loadAd(AdBlocker.getInstance().getInterstitialTimeout());
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public final void show() {
        showLoaded();
    }

    @Override
    final boolean showCurrent() {
        return showAd();
    }

    /**
     * Returns false unless a subclass shows the ad and returns true.
     */
    protected boolean showAd() {
        return false;
    }

    public void destroy() {
        destroyAd();
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        if (videoListener != null) {
            videoListener.onAdFailed(errorCode, errorMsg);
        } else if (popupListener != null) {
            popupListener.onError(errorCode, errorMsg);
        }
    }

    protected final void notifyLoaded(Callable<Boolean> result) {
        // markLoaded gets whichever listener is set, video first, and then that same listener
        // hears onAdReady.
        markLoaded(result, videoListener != null ? videoListener : popupListener);
        if (videoListener != null) {
            videoListener.onAdReady();
        } else if (popupListener != null) {
            popupListener.onAdReady();
        }
    }

    protected final void notifyAdLoaded(Callable<Boolean> result) {
        notifyLoaded(result);
    }

    protected final void notifyShown() {
        if (videoListener != null) {
            videoListener.onAdShow();
        } else if (popupListener != null) {
            popupListener.onAdShown();
        }
    }

    protected final void notifyExposure() {
        notifyShown();
    }

    /**
     * Only the video listener hears clicks; a popup listener is given none.
     */
    protected final void notifyClick() {
        if (videoListener != null) {
            videoListener.onAdClick();
        }
    }

    /**
     * A click the network reports with its place on screen.
     */
    protected final void performClick(Object view, int area, Point down, Point up, Point rawDown, Point rawUp, String extra) {
        // The position arguments are not passed on, so this click counts the same as notifyClick.
        notifyClick();
    }

    protected final void notifyClosed() {
        notifyCompleted();
        if (videoListener != null) {
            videoListener.onAdClosed();
        } else if (popupListener != null) {
            popupListener.onAdClosed();
        }
    }

    protected final void notifyAdClosed() {
        notifyClosed();
    }
}
