package com.ixtavio.mobad.service.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Refresh intervals (seconds) that ad responses gave per position.
 */
public final class StrategyStore {

    static final Map<String, Integer> refreshIntervals = new ConcurrentHashMap<>();

    public static void putRefreshInterval(String posId, int seconds) {
        if (posId != null) {
            refreshIntervals.put(posId, seconds);
        }
    }
}
