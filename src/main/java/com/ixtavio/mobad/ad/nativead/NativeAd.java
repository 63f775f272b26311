package com.ixtavio.mobad.ad.nativead;

/**
 * The SDK's own native ad of a given type, loaded without a strategy.
 */
public interface NativeAd {
    int getState();

    void loadAd();

    void destroyAd();

    android.view.View getAdView();

    interface NativeAdListener {
        void onAdReady();

        void onAdFailed(int errorCode, String errorMsg);

        void onAdShow();

        void onAdClick();
    }
}
