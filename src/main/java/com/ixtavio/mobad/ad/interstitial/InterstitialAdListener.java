/*
 * Interstitial ad events; onVideoComplete is optional and does nothing unless overridden.
 */
package com.ixtavio.mobad.ad.interstitial;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdClosed();

    void onAdFailed(int errorCode, String errorMsg);

    default void onVideoComplete() {
    }
}
