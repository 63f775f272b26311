/*
 * A popup ad handle that is loaded, checked for readiness, shown, then released.
 */
package com.ixtavio.mobad.ad.interstitial;

/**
 * Plain interstitial (popup) ad.
 */
public interface PopupAd {
    int getState();

    boolean isReady();

    void loadWithConfig();

    void show();

    void release();

    int getAdType();
}
