package com.ixtavio.mobad.ad.activity;

import android.view.View;

/**
 * Banner ad: a view in the host's layout that loads and refreshes itself.
 */
public interface ActivityAd {
    int getState();

    boolean isReady();

    View getView();

    View getAdView();

    void loadWithConfig();

    void release();

    int getAdType();
}
