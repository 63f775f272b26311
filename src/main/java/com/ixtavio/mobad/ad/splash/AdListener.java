/*
 * Implementers must handle success, failure and dismissal; show, click, empty and result callbacks
 * default to doing nothing.
 */
package com.ixtavio.mobad.ad.splash;

public interface AdListener {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);

    default void onAdShow() {
    }

    default void onAdClick() {
    }

    void onDismiss();

    default void onEmpty() {
    }

    default void onResult(String result) {
    }
}
