package com.ixtavio.mobad.ad;

/**
 * An ad that is requested, loaded and shown through the state machine of statead.
 */
public interface AdInstance {
    int getState();

    boolean isFresh();

    boolean isReady();

    void cancel();

    void requestAd();

    void requestAdWithId(String adId);

    void requestAdWithTimeout(int timeout);

    void loadAd(String adId, int timeout);

    /**
     * Events of a load. A request reports onStarted, onError and onComplete; a channel loader
     * reports onAdLoaded and onAdFailed, which a listener hears as onReady and onError unless it
     * takes them itself.
     */
    interface AdStateListener {
        default void onStarted() {
        }

        default void onError(int errorCode, String errorMsg) {
        }

        default void onComplete() {
        }

        default void onReady() {
        }

        default void onShow() {
        }

        default void onAdLoaded() {
            onReady();
        }

        default void onAdFailed(int errorCode, String errorMsg) {
            onError(errorCode, errorMsg);
        }

        default void onAdReady() {
        }

        default void onAdShown() {
        }
    }
}
