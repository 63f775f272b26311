/*
 * Keeps in-memory FrequencyCounter instances for exposures, clicks, slots and code ids, and passes
 * their totals to a CacheRecorder once each counter reaches its threshold. init must run before
 * the record methods do anything, since they return early while the context is null. The static
 * submit methods store the latest non-blocked code id or package name on the singleton and start a
 * throttled task. When the task runs it reads that field and hands the value to the recorder.
 */
package com.ixtavio.mobad.service.frequency;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.mobad.service.AdBlocker;

public class FrequencyManager {
    /**
     * Volatile so that the double-checked creation in getInstance publishes the built object to
     * other threads.
     */
    private static volatile FrequencyManager instance;
    private Context context;

    private CacheRecorder store;

    /**
     * Both counters use the default thresholds with a 180000 ms interval, and hand their counts to
     * the recorder's click or exposure totals.
     */
    private FrequencyCounter clickCounter;
    private FrequencyCounter exposureCounter;

    /**
     * Each cache holds at most 10 counters; when another key is added, the least recently used
     * counter is dropped along with its counts.
     */
    private LruCache<String, FrequencyCounter> slotCounters;
    private LruCache<String, FrequencyCounter> packageCounters;
    private LruCache<String, FrequencyCounter> regionCounters;
    private LruCache<String, FrequencyCounter> codeCounters;

    private String codeId;
    private ThrottledTask codeIdTask;
    private ThrottledTask packageTask;

    private String packageName;

    public static final FrequencyManager getInstance() {
        if (instance == null) {
            synchronized (FrequencyManager.class) {
                if (instance == null) {
                    instance = new FrequencyManager();
                }
            }
        }
        return instance;
    }

    private FrequencyManager() {

    }

    /**
     * Creates the recorder, counters and tasks; calling it again replaces all of them and drops
     * their counts.
     */
    public final void init(Context context) {
        this.context = context;
        store = new CacheRecorder(context);
        clickCounter = new FrequencyCounter(180000,
                new FrequencyCounter.Listener() {
                    @Override
                    public final void onThreshold(FrequencyCounter counter) {
                        store.recordClicks(counter.getHitCount(), counter.getTotalCount());
                    }
                });
        exposureCounter = new FrequencyCounter(180000,
                new FrequencyCounter.Listener() {
                    @Override
                    public final void onThreshold(FrequencyCounter counter) {
                        store.recordCounts(counter.getHitCount(), counter.getTotalCount());
                    }
                });
        slotCounters = new LruCache<String, FrequencyCounter>(10);
        packageCounters = new LruCache<String, FrequencyCounter>(10);
        regionCounters = new LruCache<String, FrequencyCounter>(10);
        codeCounters = new LruCache<String, FrequencyCounter>(10);
        codeIdTask = new ThrottledTask(new ThrottledTask.Scheduler() {
            @Override
            public final void schedule(ThrottledTask.TaskCallback callback) {
                // The field is read when the task runs, not when it starts, so only the most
                // recently submitted code id is recorded; an empty id makes the run fail.
                final String id = codeId;
                if (TextUtils.isEmpty(id)) {
                    callback.onFailure();
                    return;
                }
                store.recordSlot(id);
                callback.onSuccess();
            }
        }, 0, 180000);
        packageTask = new ThrottledTask(new ThrottledTask.Scheduler() {
            @Override
            public final void schedule(ThrottledTask.TaskCallback callback) {
                // Like codeIdTask, this reads the latest package name at run time and fails when
                // it is empty.
                final String name = packageName;
                if (TextUtils.isEmpty(name)) {
                    callback.onFailure();
                    return;
                }
                store.recordPackage(name);
                callback.onSuccess();
            }
        }, 0, 180000);
    }

    /**
     * Remembers the slot's code id and schedules its report unless the id is blocked.
     *
     * @param slot the requested ad slot
     */
    public static final void submitAdSlot(AdSlot slot) {
        // Returns quietly for a null slot, an empty code id or a blocked id, so none of these
        // cases starts the task.
        if (slot == null) {
            return;
        }
        try {
            final String codeId = slot.getCodeId();
            if (TextUtils.isEmpty(codeId)) {
                return;
            }
            if (AdBlocker.getInstance().isCodeIdBlocked(codeId)) {
                return;
            }
            FrequencyManager manager = getInstance();
            manager.codeId = codeId;
            manager.codeIdTask.start();
        } catch (Exception e) {
            LoganLogger.debug("", "", e);
        }
    }

    public final void recordExposure(boolean hit) {
        if (context == null) {
            return;
        }
        // A hit adds to both counts, because recordMiss runs for every call; for example 3 calls
        // with one hit give 1 hit and 3 totals.
        if (hit) {
            exposureCounter.recordHit();
        }
        exposureCounter.recordMiss();
    }

    public final void recordClick(boolean hit) {
        if (context == null) {
            return;
        }
        // As with exposures, the total counts every click and the hit count only clicks passed as
        // hits.
        if (hit) {
            clickCounter.recordHit();
        }
        clickCounter.recordMiss();
    }

    public final void recordSlotHit(String codeId) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        // The counter is created on first use; its threshold listener sends this code id with its
        // counts as a detail report.
        FrequencyCounter c = getSlotCounter(codeId);
        c.recordHit();
    }

    public final void recordSlotMiss(String codeId) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        FrequencyCounter c = getSlotCounter(codeId);
        c.recordMiss();
    }

    /**
     * Remembers the package name and schedules its report unless the package is blocked.
     *
     * @param packageName the package name
     */
    public static final void submitPackage(String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            boolean block = AdBlocker.getInstance().isPackageBlocked(packageName);
            if (block) {
                return;
            }
            FrequencyManager manager = getInstance();
            manager.packageName = packageName;
            manager.packageTask.start();
        } catch (Exception e) {
            LoganLogger.debug("", "", e);
        }
    }

    public final void recordCodeMiss(String codeId) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        FrequencyCounter c = getCodeCounter(codeId);
        c.recordMiss();
    }

    /**
     * Looks up without a lock first, then checks again inside the lock, so that two callers with
     * the same id share one counter.
     */
    private FrequencyCounter getSlotCounter(final String slotId) {
        FrequencyCounter c = slotCounters.get(slotId);
        if (c != null) {
            return c;
        }
        synchronized (slotCounters) {
            c = slotCounters.get(slotId);
            if (c != null) {
                return c;
            }
            // Fires once 300000 ms have passed since the last reset, with at least 3 hits, 10
            // totals and a hit ratio of 0.7.
            c = new FrequencyCounter(300000,
                    3, 10, 0.7D, new FrequencyCounter.Listener() {
                @Override
                public final void onThreshold(FrequencyCounter counter) {
                    store.recordTriple(slotId, counter.getHitCount(), counter.getTotalCount());
                }
            });
            slotCounters.put(slotId, c);
        }
        return c;
    }

    /**
     * Same locking pattern as getSlotCounter; these counters use the default thresholds with a
     * 300000 ms interval.
     */
    private FrequencyCounter getCodeCounter(final String codeId) {
        FrequencyCounter c = codeCounters.get(codeId);
        if (c != null) {
            return c;
        }
        synchronized (codeCounters) {
            c = codeCounters.get(codeId);
            if (c != null) {
                return c;
            }
            c = new FrequencyCounter(300000, new FrequencyCounter.Listener() {
                @Override
                public final void onThreshold(FrequencyCounter counter) {
                    // Only the total is sent, since recordCodeMiss is the only caller here and it
                    // adds to the total alone.
                    store.recordKey(codeId, counter.getTotalCount());
                }
            });
            codeCounters.put(codeId, c);
        }
        return c;
    }
}
