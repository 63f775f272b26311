package com.bytedance.sdk.openadsdk.cache.strategy;

import com.bytedance.sdk.openadsdk.cache.BatchUploader;

/**
 * When a queue uploads: after batchSize items, or every intervalMs, keeping at most maxCount
 * items for at most maxAgeMs. The primary strategy serves the main event queue, the secondary one
 * the stats queues.
 */
public class StrategyProvider implements BatchUploader.LimitProvider {
    private static final StrategyProvider PRIMARY = new StrategyProvider(10, 120_000L, 500, 7 * 24 * 3600_000L);
    private static final StrategyProvider SECONDARY = new StrategyProvider(5, 300_000L, 200, 7 * 24 * 3600_000L);

    public final int batchSize;
    public final long intervalMs;
    public final int maxCount;
    public final long maxAgeMs;

    public StrategyProvider(int batchSize, long intervalMs, int maxCount, long maxAgeMs) {
        this.batchSize = batchSize;
        this.intervalMs = intervalMs;
        this.maxCount = maxCount;
        this.maxAgeMs = maxAgeMs;
    }

    public static StrategyProvider primary() {
        return PRIMARY;
    }

    public static StrategyProvider secondary() {
        return SECONDARY;
    }

    @Override
    public int getBatchSize() {
        return batchSize;
    }
}
