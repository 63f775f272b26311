/*
 * Banner ad callbacks: ready, shown, failed with or without a code, clicked and closed.
 */
package com.heytap.msp.mobad.api.listener;

public interface IBannerAdListener {
    void onAdReady();

    void onAdShow();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick();

    void onAdClose();
}
