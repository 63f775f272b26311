/*
 * Offers loading with or without a timeout, plus state, readiness, view access and destroy.
 */
package com.ixtavio.mobad.ad.splash;

import android.view.View;

/**
 * A loaded splash ad.
 */
public interface AdResult {
    int getState();

    boolean isReady();

    View getView();

    void load();

    void loadAd(int timeout);

    void destroy();
}
