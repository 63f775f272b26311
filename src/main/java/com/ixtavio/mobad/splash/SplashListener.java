package com.ixtavio.mobad.splash;

import android.view.View;

import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * Events of a shown splash ad: its clicks and how it closed.
 */
public interface SplashListener {
    void onAdClick();

    void onError(int errorCode, String errorMsg);

    void reportClick(View view, int[] coords, AdItemData data, ActionType actionType);

    /**
     * @param skipped true when the user skipped, false when the countdown ended
     */
    void reportClose(boolean skipped);
}
