/*
 * Popup ad events: ready, shown, closed, and failure with code.
 */
package com.ixtavio.mobad.ad.interstitial;

public interface PopupAdListener {
    void onAdReady();

    void onAdShown();

    void onAdClosed();

    void onError(int errorCode, String errorMsg);
}
