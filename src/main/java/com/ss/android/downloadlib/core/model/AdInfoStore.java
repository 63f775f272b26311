/*
 * Persists StatRecords across restarts in a private preferences file (mode 0 is MODE_PRIVATE).
 * Each entry's key is the record id as a decimal string and its value is the record's JSON text.
 * save and saveAll write records and mark them persisted, loadAll rebuilds the readable ones, and
 * remove deletes by id. The single shared instance fetches the preferences through DownloadGlobals
 * on every call, so the global context must be set before any method runs.
 */
package com.ss.android.downloadlib.core.model;

import android.content.SharedPreferences;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.DownloadGlobals;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Keeps StatRecords as JSON in the app's preferences, one entry per ad id.
 */
public class AdInfoStore {

    private static final String PREFS = "sp_ad_download_records";
    private static final AdInfoStore INSTANCE = new AdInfoStore();

    public static AdInfoStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return DownloadGlobals.getContext().getSharedPreferences(PREFS, 0);
    }

    public void save(StatRecord record) {
        if (record == null) {
            return;
        }
        // The key is only the id, so saving a record with an existing id replaces the earlier
        // entry.
        prefs().edit().putString(String.valueOf(record.getId()), record.toJson().toString()).apply();
        record.setPersisted(true);
    }

    public void saveAll(Collection<StatRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        // One editor for the whole batch, so every record is written by a single apply.
        SharedPreferences.Editor editor = prefs().edit();
        for (StatRecord record : records) {
            editor.putString(String.valueOf(record.getId()), record.toJson().toString());
            record.setPersisted(true);
        }
        editor.apply();
    }

    /** Entries that are not readable JSON are skipped. */
    public List<StatRecord> loadAll() {
        List<StatRecord> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            try {
                // String.valueOf turns any value into text; text that is not a JSON object throws
                // and is skipped by the catch below.
                StatRecord record = StatRecord.fromJson(new JSONObject(String.valueOf(entry.getValue())));
                if (record != null) {
                    result.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void remove(Collection<Long> ids) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Long id : ids) {
            editor.remove(String.valueOf(id));
        }
        editor.apply();
    }
}
