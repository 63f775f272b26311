package com.ixtavio.mobad.ad.content;

/**
 * Events of a bound content ad.
 */
public interface IContentAdListener {
    void onAdExpose();

    void onAdClick();

    void onAdError(int code, String msg);
}
