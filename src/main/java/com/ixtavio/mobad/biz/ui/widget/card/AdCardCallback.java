/*
 * Callbacks a native ad card fires when its ad is shown, and when it is clicked, with the area
 * hit.
 */
package com.ixtavio.mobad.biz.ui.widget.card;

import android.view.View;

import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * Events of a native ad card.
 */
public interface AdCardCallback {
    void onAdShow(AdItemData adItemData);

    void onAdClick(View view, AdItemData adItemData, ClickArea area);
}
