package com.ixtavio.mobad.ad.nativead;

/**
 * Native feed ad: loads a list of ad items and hands them to its AdRequestParams listener.
 */
public interface FeedAd {
    int getState();

    void loadAd();

    boolean isAdReady();

    void destroyAd();

    int getEcpm();
}
