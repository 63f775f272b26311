/*
 * Gathers exposure and click totals and single pending report values, and passes them to
 * StatisticReporter through two throttled tasks. The constructor first restores the persisted
 * exposure and click totals into two FrequencyCounter limiters. recordCounts and recordClicks add
 * to those limiters and persist the new sums. When a limiter reaches its threshold, flushTask
 * reports both limiters, zeroes them and clears the store. The remaining record methods each store
 * one pending value and start syncTask, which sends what is pending.
 */
package com.ixtavio.mobad.service.frequency;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.mobad.provider.record.CacheEntity;
import com.ixtavio.mobad.provider.record.CacheRecordStore;
import com.ixtavio.mobad.service.report.StatisticReporter;

public final class CacheRecorder {

    /**
     * Persists the exposure and click sums so they outlive the process; it is read once at
     * construction and cleared after each flush.
     */
    CacheRecordStore recordStore;
    /**
     * Fed by recordCounts and by the restore step; reaching its threshold starts flushTask.
     */
    private FrequencyCounter exposureLimiter;
    /**
     * Fed by recordClicks and by the restore step; reaching its threshold starts flushTask.
     */
    private FrequencyCounter clickLimiter;
    private ThrottledTask flushTask;

    private ThrottledTask syncTask;

    /**
     * Each pending field holds only the newest value of its kind: a second record call before
     * syncTask runs replaces the first, and syncTask sets the field back to null once it has sent
     * it.
     */
    private KeyCount pendingStat;
    private KeyCount pendingCounts;
    private PendingSlot pendingSlot;
    private PendingSlot pendingPackage;
    private PendingTriple pendingTriple;
    private KeyCount pendingKey;
    CacheRecorder(Context context) {
        recordStore = new CacheRecordStore(context);
        // Arguments are interval, minimum hits, minimum total and ratio: after 1 ms since the last
        // reset, at least one hit and 50 totals start the flush.
        exposureLimiter = new FrequencyCounter(1, 1, 50, 0.0D, new FrequencyCounter.Listener() {
            @Override
            public final void onThreshold(FrequencyCounter counter) {
                flushTask.start();
            }
        });

        // Same rule as the exposure limiter, except that 30 totals are enough.
        clickLimiter = new FrequencyCounter(1, 1, 30, 0.0D, new FrequencyCounter.Listener() {
            @Override
            public final void onThreshold(FrequencyCounter counter) {
                flushTask.start();
            }
        });

        // Reports the accumulated counts, then clears them and the persisted copy
        flushTask = new ThrottledTask(new ThrottledTask.Scheduler() {
            @Override
            public final void schedule(ThrottledTask.TaskCallback callback) {
                StatisticReporter.getInstance().buildPayload().reportMetrics(exposureLimiter.getHitCount(),
                        exposureLimiter.getTotalCount(), clickLimiter.getHitCount(), clickLimiter.getTotalCount());
                // Both limiters' counts are now reported, so both start again from zero, whichever one
                // reached its threshold.
                exposureLimiter.add(-exposureLimiter.getHitCount(), -exposureLimiter.getTotalCount());
                // After the negative add both counts are zero, so the check that add runs stops at
                // the minimum of one hit and does not start a second flush.
                clickLimiter.add(-clickLimiter.getHitCount(), -clickLimiter.getTotalCount());
                SharedPools.executeSync(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // The store is cleared after the report so that the restore step in a
                            // later constructor does not add totals that were already sent.
                            recordStore.clear();
                        } catch (Exception e) {
                            LoganLogger.debug("", "", e);
                        }
                    }
                });
                callback.onSuccess();
            }
        }, 0, 180000);

        // Sends at most one of detail, exposure or error per run; otherwise the pending load, click and event
        syncTask = new ThrottledTask(new ThrottledTask.Scheduler() {
            @Override
            public void schedule(ThrottledTask.TaskCallback callback) {
                // The if-chain sets a priority: detail first, then exposure, then error, and only
                // when none of these is pending are load, click and event sent together; anything
                // left over waits for a later start of syncTask.
                if (pendingTriple != null) {
                    StatisticReporter.getInstance().buildPayload().reportDetail(pendingTriple.key,
                            pendingTriple.first, pendingTriple.second);
                    pendingTriple = null;
                } else if (pendingCounts != null) {
                    StatisticReporter.getInstance().buildPayload().reportExposure(pendingCounts.key,
                            pendingCounts.count);
                    pendingCounts = null;
                } else if (pendingStat != null) {
                    StatisticReporter.getInstance().buildPayload().reportError(pendingStat.key,
                            pendingStat.count);
                    pendingStat = null;
                } else {
                    if (pendingSlot != null) {
                        StatisticReporter.getInstance().buildPayload().reportLoad(pendingSlot.key);
                        pendingSlot = null;
                    }
                    if (pendingPackage != null) {
                        StatisticReporter.getInstance().buildPayload().reportClick(pendingPackage.key);
                        pendingPackage = null;
                    }
                    if (pendingKey != null) {
                        StatisticReporter.getInstance().buildPayload().reportEvent(pendingKey.key, pendingKey.count);
                        pendingKey = null;
                    }
                }
                // Success is reported even when nothing was pending.
                callback.onSuccess();
            }
        });

        // Restores the persisted counts
        SharedPools.executeSyncImmediate(new Runnable() {
            @Override
            public final void run() {
                try {
                    CacheEntity exposure = recordStore.readExposure();
                    // Adding the restored values goes through the limiter's threshold check, so a
                    // large restored total can start a flush at once.
                    exposureLimiter.add(exposure.hitCount, exposure.totalCount);
                    CacheEntity click = recordStore.readClick();
                    clickLimiter.add(click.hitCount, click.totalCount);
                } catch (Exception e) {
                    LoganLogger.debug("", "", e);
                }
            }
        });
    }

    public final void recordSlot(String codeId) {
        pendingSlot = new PendingSlot(codeId);
        syncTask.start();
    }

    public final void recordCounts(int hit, int count) {
        // The sums are taken before add, because add can reach the threshold and zero the limiter;
        // for example stored 40 hits and 48 totals plus 2 and 3 gives 42 and 51 to persist.
        final int hits = hit + exposureLimiter.getHitCount();
        final int totals = count + exposureLimiter.getTotalCount();
        exposureLimiter.add(hit, count);

        // The runnable captures the final sums, so later changes to the limiter do not alter what
        // it saves.
        SharedPools.executeSync(new Runnable() {
            @Override
            public final void run() {
                try {
                    recordStore.saveExposure(new CacheEntity(hits, totals));
                } catch (Exception e) {
                    LoganLogger.debug("", "", e);
                }
            }
        });

    }

    public final void recordPackage(String packageName) {
        pendingPackage = new PendingSlot(packageName);
        syncTask.start();
    }

    public final void recordClicks(int js, int count) {
        // As in recordCounts, the sums are fixed before the limiter changes; here add comes after
        // the save is submitted.
        final int jsHit = clickLimiter.getHitCount() + js;
        final int jsTotal = clickLimiter.getTotalCount() + count;
        SharedPools.executeSync(new Runnable() {
            @Override
            public final void run() {
                try {
                    recordStore.saveClick(new CacheEntity(jsHit, jsTotal));
                } catch (Exception e) {
                    LoganLogger.debug("", "", e);
                }
            }
        });
        clickLimiter.add(js, count);
    }

    public final void recordTriple(String slotId, int hit, int count) {
        // Starting syncTask for each call lets the task send whichever pending value the priority
        // order picks.
        pendingTriple = new PendingTriple(slotId, hit, count);
        syncTask.start();
    }

    public final void recordKey(String codeId, int missing) {
        pendingKey = new KeyCount(codeId, missing);
        syncTask.start();
    }
}
