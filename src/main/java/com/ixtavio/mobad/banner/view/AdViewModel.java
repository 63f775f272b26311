package com.ixtavio.mobad.banner.view;

import android.view.View;

import com.ixtavio.mobad.cmn.ad.report.ActionType;

/**
 * The page that hosts an ad layer and handles its clicks.
 */
public interface AdViewModel {
    void onAdClick(View view, ActionType type);
}
