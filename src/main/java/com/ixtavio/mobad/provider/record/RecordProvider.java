/*
 * Stores one long, lastReportTime, in the same mobad_records preferences file that
 * CacheRecordStore uses, under a key that store's clear leaves alone.
 */
package com.ixtavio.mobad.provider.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last daily statistic report.
 */
public final class RecordProvider {

    private final SharedPreferences prefs;

    public RecordProvider(Context context) {
        prefs = context.getSharedPreferences("mobad_records", Context.MODE_PRIVATE);
    }

    public long getLastReportTime() {
        // Reads as 0 until a time is first saved.
        return prefs.getLong("lastReportTime", 0);
    }

    public void setLastReportTime(long time) {
        prefs.edit().putLong("lastReportTime", time).apply();
    }
}
