/*
 * Counts hits and totals and, each time a check finds that the time since the last reset, the hit
 * count, the total count and the hit ratio all reach their minimums, calls the listener and then
 * zeroes both counts. recordHit, recordMiss and add each run that check after changing the counts.
 */
package com.ixtavio.mobad.service.frequency;

import android.os.SystemClock;

public final class FrequencyCounter {

    public interface Listener {
        void onThreshold(FrequencyCounter counter);
    }

    private int hitCount;
    private int totalCount;
    /**
     * Minimum time in ms since the last reset before the listener may fire.
     */
    private int minInterval;
    private int minTotal;
    private int minHits;
    private double minRatio;
    /**
     * Starts at 0, and elapsedRealtime counts from boot, so the first interval is measured from
     * boot.
     */
    private long lastResetTime;
    private Listener listener;

    public FrequencyCounter(int interval, int minHit, int min, double minRate, Listener listener) {
        this.minInterval = interval;
        this.minHits = minHit;
        this.minTotal = min;
        this.minRatio = minRate;
        this.listener = listener;
    }

    public FrequencyCounter(int interval, Listener listener) {
        // Defaults: no hit minimum, at least 10 totals and no ratio minimum.
        this(interval, 0, 10, 0.0D, listener);
    }

    private void reset() {
        hitCount = 0;
        totalCount = 0;
        lastResetTime = SystemClock.elapsedRealtime();
    }

    // Notifies the listener and resets once interval, counts and hit ratio all reach their minimums
    private void checkThreshold() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastResetTime < minInterval) {
            return;
        }
        if (hitCount < minHits) {
            return;
        }
        if (totalCount < minTotal) {
            return;
        }
        // For example, with a minimum ratio of 0.7, 7 hits out of 10 pass because 0.7 is not below
        // 0.7, while 6 out of 10 stop here.
        if ((double) hitCount / totalCount < minRatio) {
            return;
        }
        // The listener is called before reset, so it can still read the counts that reached the
        // threshold.
        listener.onThreshold(this);
        reset();
    }

    public final void recordHit() {
        hitCount += 1;
        checkThreshold();
    }

    public final int getHitCount() {
        return hitCount;
    }

    public final void recordMiss() {
        totalCount += 1;
        checkThreshold();
    }

    public final int getTotalCount() {
        return totalCount;
    }

    public final void add(int hit, int all) {
        hitCount += hit;
        totalCount += all;
        checkThreshold();
    }
}
