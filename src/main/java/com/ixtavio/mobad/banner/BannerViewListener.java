/*
 * Events a rendered banner view reports to its owner; BannerController passes click coordinates as
 * down x, down y, up x, up y, and a null ReportCallback.
 */
package com.ixtavio.mobad.banner;

import android.view.View;

import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * Events of the rendered banner view.
 */
public interface BannerViewListener {
    void onAdShown(View view, AdItemData adItemData);

    void onAdClick(View view, int[] coords, AdItemData adItemData, ReportCallback clickParams);

    void onAdClosed(View view, AdItemData adItemData);

    void onVisibilityChanged(boolean visible);
}
