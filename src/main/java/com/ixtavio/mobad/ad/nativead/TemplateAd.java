package com.ixtavio.mobad.ad.nativead;

/**
 * Native template ad: rendered views handed over through AdCallback.
 */
public interface TemplateAd {
    int getState();

    void loadAd();

    boolean isAdReady();

    void destroyAd();

    int getEcpm();
}
