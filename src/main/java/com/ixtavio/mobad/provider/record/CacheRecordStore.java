/*
 * Keeps two hit/total counter pairs, exposure and click, as int keys "<name>.hit" and
 * "<name>.total" in the mobad_records preferences file, which RecordProvider also opens. clear
 * removes only these four keys, so the report time kept in that file survives it.
 */
package com.ixtavio.mobad.provider.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists the exposure and click counts between reports.
 */
public final class CacheRecordStore {

    private final SharedPreferences prefs;

    public CacheRecordStore(Context context) {
        prefs = context.getSharedPreferences("mobad_records", Context.MODE_PRIVATE);
    }

    public CacheEntity readExposure() {
        return read("exposure");
    }

    public CacheEntity readClick() {
        return read("click");
    }

    public void saveExposure(CacheEntity entity) {
        save("exposure", entity);
    }

    public void saveClick(CacheEntity entity) {
        save("click", entity);
    }

    public void clear() {
        prefs.edit().remove("exposure.hit").remove("exposure.total").remove("click.hit").remove("click.total").apply();
    }

    private CacheEntity read(String name) {
        // Missing keys read as 0, so an empty store gives a 0/0 entity, never null.
        return new CacheEntity(prefs.getInt(name + ".hit", 0), prefs.getInt(name + ".total", 0));
    }

    private void save(String name, CacheEntity entity) {
        prefs.edit().putInt(name + ".hit", entity.hitCount).putInt(name + ".total", entity.totalCount).apply();
    }
}
