package com.ixtavio.mobad.ad.nativead;

/**
 * Events of one loaded native feed ad (NativeAdData).
 */
public interface NativeAdListener {
    void onAdShow();

    void onAdClick();
}
