/*
 * Limits how often something may happen within a time window. Each allowed call to acquire records
 * its time and key in a queue, and once the queue reaches the page limit, the oldest record is
 * replaced. When the queue is full and its oldest record is still within the timeout, the call is
 * refused, a static active flag is set, and a main-looper task clears the flag after the rest of
 * the window. getMostFrequentKey counts the keys currently in the window.
 */
package com.bytedance.sdk.openadsdk.core.frequency;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.applist.AdConfigImpl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class FrequencyLimiter {
    private final Queue<Record> records = new LinkedList<>();
    private final AdConfigImpl settings;
    private Handler handler;
    private static volatile boolean limitActive = false;
    private static volatile FrequencyLimiter instance;
    private static volatile long cooldownMillis = 0;

    // Returns true when the queue is full and its oldest record is still within the timeout
    private synchronized boolean checkLimit(String uniqueKey) {
        boolean shouldLimit = false;
        final long currentTime = System.currentTimeMillis();
        // Limit and timeout are read from settings on every call, so changes take effect at once.
        final int limit = settings.getPageLimit();
        final long timeoutMs = settings.getTimeoutMs();

        // With limit 3, timeout 1000 and records at 0, 100 and 200 ms, a call at 500 finds the
        // oldest record 500 ms old, is limited with 500 ms of cooldown and is not recorded. A call
        // at 1200 drops the record at 0 and adds itself.
        if (records.size() > 0) {
            if (records.size() < limit) {
                records.offer(new Record(currentTime, uniqueKey));
            } else {
                Record record = records.peek();
                // Math.abs keeps the age positive if the clock moved backward.
                long duration = Math.abs(currentTime - record.timestamp);
                if (duration <= timeoutMs) {
                    shouldLimit = true;
                    setCooldownMillis(timeoutMs - duration);
                } else {
                    records.poll();
                    records.offer(new Record(currentTime, uniqueKey));
                }
            }
        } else {
            records.offer(new Record(currentTime, uniqueKey));
        }

        return shouldLimit;
    }

    public synchronized String getMostFrequentKey() {
        final Map<String, Integer> statistics = new HashMap<>();

        for (Record record : records) {
            if (statistics.containsKey(record.key)) {
                statistics.put(record.key, statistics.get(record.key) + 1);
            } else {
                statistics.put(record.key, 1);
            }
        }

        // An empty window returns the empty string. On a tie, the key met first in HashMap order
        // wins because the comparison is strict.
        String result = "";
        int count = Integer.MIN_VALUE;
        for (String key : statistics.keySet()) {
            Integer value = statistics.get(key);
            if (count < value) {
                result = key;
                count = value;
            }
        }
        return result;
    }

    private FrequencyLimiter() {
        this.settings = AdSdkManager.getSettings();
    }

    private synchronized void setCooldownMillis(long millis) {
        this.cooldownMillis = millis;
    }

    public static FrequencyLimiter getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (FrequencyLimiter.class) {
                if (instance == null) {
                    instance = new FrequencyLimiter();
                }
            }
        }
        return instance;
    }

    private synchronized void scheduleReset(long delayms) {
        if (handler == null) {
            // Created lazily on the main looper, so the reset runs on the main thread whichever
            // thread called acquire.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setActive(false);
            }
        }, delayms);
    }

    public synchronized boolean acquire(String key) {
        boolean limited = checkLimit(key);
        if (limited) {
            setActive(true);
            scheduleReset(cooldownMillis);
        } else {
            // An allowed call clears the flag at once, even before an earlier scheduled reset
            // runs.
            setActive(false);
        }
        return limitActive;
    }

    public synchronized boolean isActive() {
        return limitActive;
    }

    private synchronized void setActive(boolean active) {
        limitActive = active;
    }

    private static class Record {
        private final long timestamp;
        private final String key;

        private Record(long timestamp, String key) {
            this.timestamp = timestamp;
            this.key = key;
        }
    }
}
