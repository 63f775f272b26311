package com.ixtavio.mobad.ad.nativead;

/**
 * Events of one loaded native ad (INativeAd).
 */
public interface INativeAdListener {
    void onAdExpose();

    void onAdClick();

    void onAdError(int errorCode, String errorMsg);
}
