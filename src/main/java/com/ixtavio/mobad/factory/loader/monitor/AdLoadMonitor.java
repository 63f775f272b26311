/*
 * Logs the start and end of each channel attempt of an ad load, with the time taken between them.
 */
package com.ixtavio.mobad.factory.loader.monitor;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;

/**
 * Logs the channel attempts of an ad load and how long each took.
 */
public final class AdLoadMonitor {
    /**
     * A single start time is shared by all channels, so each end is measured from the most recent
     * start; the context is not kept.
     */
    private long startTime;

    public AdLoadMonitor(Context context) {
    }

    public void onChannelStart(String posId, int channel) {
        startTime = System.currentTimeMillis();
        LoganLogger.debug("AdLoadMonitor", posId + " channel " + channel + " start");
    }

    public void onChannelEnd(String posId, int channel, int code) {
        LoganLogger.debug("AdLoadMonitor", posId + " channel " + channel + " end " + code + " in "
                + (System.currentTimeMillis() - startTime) + " ms");
    }
}
