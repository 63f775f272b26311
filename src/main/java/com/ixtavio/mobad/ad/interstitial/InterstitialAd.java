package com.ixtavio.mobad.ad.interstitial;

/**
 * Interstitial video ad: loaded first, then shown full screen.
 */
public interface InterstitialAd {
    int getState();

    void loadAd();

    boolean isAdReady();

    void show();

    void destroyAd();

    int getEcpm();
}
