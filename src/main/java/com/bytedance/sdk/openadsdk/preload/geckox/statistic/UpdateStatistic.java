/*
 * Keeps one PackageRecord per accessKey and channel pair, in the order pairs were first seen. The
 * record is created on first lookup and filled from the package, getRecords hands out a copy, and
 * clear empties the map. All three methods lock the instance, so concurrent lookups for one pair
 * get the same record.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of one update pass, one per package.
 */
public class UpdateStatistic {
    private final Map<String, PackageRecord> records = new LinkedHashMap<>();

    synchronized PackageRecord recordOf(UpdatePackage updatePackage) {
        // For accessKey "a" and channel "b" the key is "a/b".
        String key = updatePackage.getAccessKey() + "/" + updatePackage.getChannel();
        PackageRecord record = records.get(key);
        if (record == null) {
            record = new PackageRecord();
            record.accessKey = updatePackage.getAccessKey();
            record.channel = updatePackage.getChannel();
            // Ids are set only when the record is created: a null full package or patch leaves its
            // id null, and later lookups never refresh them.
            record.id = updatePackage.getFullPackage() == null ? null : updatePackage.getFullPackage().getId();
            record.patchId = updatePackage.getPatch() == null ? null : updatePackage.getPatch().getId();
            records.put(key, record);
        }
        return record;
    }

    public synchronized List<PackageRecord> getRecords() {
        // A copy, so callers can iterate while other threads add records.
        return new ArrayList<>(records.values());
    }

    synchronized void clear() {
        records.clear();
    }
}
