/*
 * Four concurrent maps keyed by ad id hold models, configs, extras and records. putModel takes its
 * key from model.getId(), but putConfig and putExtra take the id as a parameter, so they must get
 * the same id for getDownloadInfo to return a complete holder. Record lookups by download id, URL
 * or package scan all records, and when several match, the first found in the map's iteration
 * order wins, which is not fixed. Stored records come in once through init; removeRecords drops
 * them from memory and from the store together.
 */
package com.ss.android.downloadlib.core.model;

import android.text.TextUtils;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide store of ad download models (with their config and extra) and of their
 * StatRecords, by ad id. Records are kept in AdInfoStore across starts.
 */
public class AdInfoManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile AdInfoManager instance;

    private final ConcurrentHashMap<Long, DownloadModel> models = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadConfig> configs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadExtra> extras = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, StatRecord> records = new ConcurrentHashMap<>();
    /**
     * Set only after all stored records are in; together with the synchronized method this keeps
     * the store from being read twice.
     */
    private volatile boolean cacheLoaded;

    /** An ad's model with the config and extra stored for it. */
    public static class ModelHolder {
        public final long id;
        public final DownloadModel model;
        public final DownloadConfig config;
        public final DownloadExtra extra;

        public ModelHolder(long id, DownloadModel model, DownloadConfig config, DownloadExtra extra) {
            this.id = id;
            this.model = model;
            this.config = config;
            this.extra = extra;
        }

        /**
         * A holder is usable only when model, config and extra are all present.
         */
        public boolean isValid() {
            return model != null && config != null && extra != null;
        }

        public boolean isInvalid() {
            return !isValid();
        }
    }

    public static AdInfoManager getInstance() {
        if (instance == null) {
            synchronized (AdInfoManager.class) {
                if (instance == null) {
                    instance = new AdInfoManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        loadCache();
    }

    /** Reads the stored records once; records already in memory win over stored ones. */
    public synchronized void loadCache() {
        if (cacheLoaded) {
            return;
        }
        for (StatRecord record : AdInfoStore.getInstance().loadAll()) {
            // putIfAbsent keeps a record already in memory: if record 5 was added by putRecord
            // before loading, the stored copy of 5 is dropped.
            records.putIfAbsent(record.getId(), record);
        }
        cacheLoaded = true;
    }

    public void putModel(DownloadModel model) {
        // Null models are ignored, as are null configs, extras and records below.
        if (model != null) {
            models.put(model.getId(), model);
        }
    }

    public void putConfig(long id, DownloadConfig config) {
        if (config != null) {
            configs.put(id, config);
        }
    }

    public void putExtra(long id, DownloadExtra extra) {
        if (extra != null) {
            extras.put(id, extra);
        }
    }

    public DownloadModel getModel(long id) {
        return models.get(id);
    }

    /**
     * Drops model, config and extra together but keeps the record, so stats survive the model.
     */
    public void removeModel(long id) {
        models.remove(id);
        configs.remove(id);
        extras.remove(id);
    }

    public ModelHolder getDownloadInfo(long id) {
        // Always returns a new holder even when nothing is stored; callers must check isValid.
        return new ModelHolder(id, models.get(id), configs.get(id), extras.get(id));
    }

    public void putRecord(StatRecord record) {
        if (record != null) {
            records.put(record.getId(), record);
        }
    }

    public StatRecord getRecordById(long id) {
        return records.get(id);
    }

    /**
     * Returns the live map, not a copy, so changes through it change this store.
     */
    public ConcurrentHashMap<Long, StatRecord> getAllRecords() {
        return records;
    }

    /** The record of a download: by its download id, else by its URL. */
    public StatRecord getStatRecord(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return null;
        }
        for (StatRecord record : records.values()) {
            if (record.getDownloadId() == downloadInfo.getId()) {
                return record;
            }
        }
        // No record has the download's id, so the URL decides; an empty URL yields null.
        return getRecord(downloadInfo.getUrl());
    }

    /** The record whose download URL is the given one. */
    public StatRecord getRecord(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (StatRecord record : records.values()) {
            if (url.equals(record.getSourceUrl())) {
                return record;
            }
        }
        return null;
    }

    public StatRecord getRecordByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        for (StatRecord record : records.values()) {
            if (packageName.equals(record.getPackageName())) {
                return record;
            }
        }
        return null;
    }

    /** Gives the package name to every record of the URL that has none yet. */
    public void bindPackage(String url, String packageName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(packageName)) {
            return;
        }
        for (StatRecord record : records.values()) {
            if (url.equals(record.getSourceUrl()) && TextUtils.isEmpty(record.getPackageName())) {
                // Records that already have a package keep it. With two records for URL U, one
                // empty and one with Q, binding P gives the empty one P and leaves Q.
                record.setPackageName(packageName);
            }
        }
    }

    /** The records of a URL or of a package, by id. */
    public Map<Long, StatRecord> getRecordsByUrl(String url, String packageName) {
        Map<Long, StatRecord> result = new HashMap<>();
        for (StatRecord record : records.values()) {
            // Either match is enough: for URL U and package P, a record with U and package Q and a
            // record with another URL and P are both returned.
            boolean sameUrl = !TextUtils.isEmpty(url) && url.equals(record.getSourceUrl());
            boolean samePackage = !TextUtils.isEmpty(packageName) && packageName.equals(record.getPackageName());
            if (sameUrl || samePackage) {
                result.put(record.getId(), record);
            }
        }
        return result;
    }

    public void removeRecords(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (Long id : ids) {
            records.remove(id);
        }
        // Removes from the persistent store after memory, with the same id list.
        AdInfoStore.getInstance().remove(ids);
    }
}
