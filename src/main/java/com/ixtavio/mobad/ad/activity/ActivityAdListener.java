/*
 * Banner ad events: ready, shown, clicked, closed, and failure with code.
 */
package com.ixtavio.mobad.ad.activity;

public interface ActivityAdListener {
    void onAdReady();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onError(int errorCode, String errorMsg);
}
