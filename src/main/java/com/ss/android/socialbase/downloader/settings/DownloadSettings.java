/*
 * Answers typed reads of download settings from two layers of JSON: a process-wide object that
 * init() swaps in, and an optional per-task object. obtain() builds task instances from the stored
 * task info's settings string and caches them by id under a lock; bindConfig fills the same cache.
 * Every getter goes through opt(), which checks the task JSON before the global one, then coerces
 * the raw Boolean, Number or String value to the requested type and falls back to the caller's
 * default. The many static factory names are aliases for GLOBAL, obtain(id) or of(json).
 */
package com.ss.android.socialbase.downloader.settings;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Download settings: one JSON object for the whole engine (the host's config, read by init())
 * and one per task (bound by id from the task's own settings JSON). A task's object answers
 * from its own JSON first and then from the global one.
 */
public class DownloadSettings {

    /**
     * Volatile, so a swap made by init() is seen by all readers. GLOBAL and every task instance
     * read this field live rather than keeping a copy taken when they were built.
     */
    private static volatile JSONObject globalJson = new JSONObject();
    private static final SparseArray<DownloadSettings> taskSettings = new SparseArray<>();
    /**
     * Has no JSON of its own, so each read on it goes straight to globalJson.
     */
    private static final DownloadSettings GLOBAL = new DownloadSettings(null);

    private final JSONObject json;

    private DownloadSettings(JSONObject json) {
        this.json = json;
    }

    /** Reads the engine's settings from the host's config. */
    public static void init() {
        JSONObject config = DownloadCenter.getConfigJson();
        // A null config keeps whatever global JSON was already in place, which on first load is
        // the empty object.
        if (config != null) {
            globalJson = config;
        }
    }

    public static DownloadSettings getInstance() {
        return GLOBAL;
    }

    public static DownloadSettings global() {
        return GLOBAL;
    }

    public static DownloadSettings getGlobal() {
        return GLOBAL;
    }

    public static DownloadSettings getGlobalSettings() {
        return GLOBAL;
    }

    public static DownloadSettings obtainGlobal() {
        return GLOBAL;
    }

    public static JSONObject getRoot() {
        return globalJson;
    }

    public static DownloadSettings getInstance(int downloadId) {
        return obtain(downloadId);
    }

    public static DownloadSettings forDownload(int downloadId) {
        return obtain(downloadId);
    }

    public static DownloadSettings forId(int downloadId) {
        return obtain(downloadId);
    }

    public static DownloadSettings forTask(int downloadId) {
        return obtain(downloadId);
    }

    public static DownloadSettings of(int downloadId) {
        return obtain(downloadId);
    }

    /**
     * Checks the cache under the lock, then reads the store outside it. Only a settings string
     * that parses is cached. A missing app context, an unknown id, a null settings string or
     * unparsable text all give GLOBAL, which is not cached, so the next call for that id tries the
     * store again.
     */
    public static DownloadSettings obtain(int downloadId) {
        synchronized (taskSettings) {
            DownloadSettings settings = taskSettings.get(downloadId);
            if (settings != null) {
                return settings;
            }
        }
        DownloadInfo info = DownloadCenter.getAppContext() == null ? null
                : DownloadCenter.getDownloadInfoStore().getDownloadInfo(downloadId);
        if (info != null && info.getSettingString() != null) {
            return bindConfig(downloadId, parse(info.getSettingString()));
        }
        return GLOBAL;
    }

    /**
     * Makes a fresh instance that is not bound to any id, so obtain() will never find it.
     */
    public static DownloadSettings of(JSONObject json) {
        return json == null ? GLOBAL : new DownloadSettings(json);
    }

    public static DownloadSettings forConfig(JSONObject json) {
        return of(json);
    }

    public static DownloadSettings forSettings(JSONObject json) {
        return of(json);
    }

    /** Binds a task's own settings to its id; later reads by id use them. */
    public static DownloadSettings bindConfig(int downloadId, JSONObject json) {
        if (json == null) {
            return GLOBAL;
        }
        // Replaces any instance already cached for the id; callers holding the old instance keep
        // reading the old JSON.
        DownloadSettings settings = new DownloadSettings(json);
        synchronized (taskSettings) {
            taskSettings.put(downloadId, settings);
        }
        return settings;
    }

    /** True when the global settings turn the named switch off (value 1 of "disabled" keys). */
    public static boolean isDisabled(String key) {
        // Reads only the global JSON, so a task's own settings cannot change the answer. A missing
        // key reads as 0, which means not disabled.
        return globalJson.optInt(key, 0) == 1;
    }

    /** Turns the named switch on in the global settings. */
    public static void setString(String key) {
        if (key == null) {
            return;
        }
        try {
            // Writing 1 is what makes isDisabled(key) return true afterwards. The put changes the
            // shared global object in place.
            globalJson.put(key, 1);
        } catch (Exception ignored) {
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The task JSON wins whenever it has the key, even when its value is JSON null. In that case
     * getString returns the caller's default rather than the global value.
     */
    private Object opt(String key) {
        if (json != null && json.has(key)) {
            return json.opt(key);
        }
        return globalJson.opt(key);
    }

    public Object optValue(String key) {
        return opt(key);
    }

    public boolean isEnabled(String key) {
        return optInt(key, 0) == 1;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any number other than 1 is false, for example 2 or 0.5. A string is true only if it
            // is "true" in any letter case or exactly "1", so "yes" gives false, not the default.
            return ((Number) value).intValue() == 1;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        // Reached only for a missing key, JSON null, or a JSON object or array.
        return defaultValue;
    }

    public boolean optBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            // Numbers are truncated, so 3.9 reads as 3. A string such as "12.5" fails parseInt and
            // gives the default.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public int optInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public long optLong(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public double optDouble(String key, double defaultValue) {
        return getDouble(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = opt(key);
        // Non-string values are turned into text, for example the number 5 becomes "5". JSON null
        // counts as absent.
        return value == null || value == JSONObject.NULL ? defaultValue : String.valueOf(value);
    }

    public String optString(String key) {
        // Unlike getString(key), an absent key gives the empty string rather than null.
        return getString(key, "");
    }

    public JSONObject getJson(String key) {
        return optJSONObject(key);
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        // A value of any other type, including a string that holds JSON object text, gives null
        // and is not parsed.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
