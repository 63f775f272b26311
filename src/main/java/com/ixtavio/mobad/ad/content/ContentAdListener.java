package com.ixtavio.mobad.ad.content;

/**
 * Events of a bound content item.
 */
public interface ContentAdListener {
    void onAdClick();

    void onAdError(int code, String msg);
}
