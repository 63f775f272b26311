/*
 * Lifecycle callbacks of a template ad view; each passes the AdViewHolder, and render failures
 * also pass an AdErrorInfo.
 */
package com.ixtavio.mobad.ad.nativead;

public interface AdCallback {
    void onAdShow(AdViewHolder holder);

    void onAdClick(AdViewHolder holder);

    void onAdClosed(AdViewHolder holder);

    void onRenderSuccess(AdViewHolder holder);

    void onRenderFail(AdErrorInfo errorInfo, AdViewHolder holder);
}
