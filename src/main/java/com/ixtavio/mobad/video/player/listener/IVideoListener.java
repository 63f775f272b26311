/*
 * Callbacks from the video screen to its host: the ad's loading, display, clicks and touches, and
 * error codes. Display and click each come in a plain form and in one that adds the time of the
 * event.
 */
package com.ixtavio.mobad.video.player.listener;

import android.view.View;

import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;

/**
 * What the user and the player do on the video screen.
 */
public interface IVideoListener {
    void onAdLoaded(AdItemData adItemData);

    void onAdShow(View view, AdItemData adItemData, MaterialFileData materialFileData);

    void onAdShowAt(View view, AdItemData adItemData, MaterialFileData materialFileData, long showTime);

    void onAdClick(View view, AdItemData adItemData, MaterialFileData materialFileData);

    void onAdClickAt(View view, AdItemData adItemData, MaterialFileData materialFileData, long clickTime);

    /**
     * downXY holds the press position. The touch calls differ in what they end with: a click time,
     * closing, a report callback, or whether parsing the url succeeded.
     */
    void onAdTouch(View view, int[] downXY, AdItemData adItemData, MaterialFileData materialFileData, long clickTime);

    void onAdTouchAndClose(View view, int[] downXY);

    void onAdTouchWithCallback(View view, int[] downXY, AdItemData adItemData, MaterialFileData materialFileData,
                               long clickTime, ReportCallback clickExtra);

    void onAdTouchWithResult(View view, int[] downXY, AdItemData adItemData, MaterialFileData materialFileData,
                             long clickTime, boolean isParseUrlSuccess);

    void onErrorCode(int errCode);
}
