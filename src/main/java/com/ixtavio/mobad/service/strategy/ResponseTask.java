/*
 * Holds one fetched strategy in final fields and, when run, writes it through
 * StrategyFetcher.save, which also stamps the current VERSION.
 */
package com.ixtavio.mobad.service.strategy;

import java.util.Map;

/**
 * Writes a fetched strategy to the cache.
 */
final class ResponseTask implements Runnable {

    private final StrategyFetcher fetcher;
    private final String channels;
    private final String config;
    private final long deadLineTime;
    private final long adEnableTime;
    /**
     * Only the reference is kept; the map becomes JSON when the task runs, so changes made to it
     * before then are saved too.
     */
    private final Map<String, String> strategies;

    ResponseTask(StrategyFetcher fetcher, String channels, String config, long deadLineTime, long adEnableTime, Map<String, String> strategies) {
        this.fetcher = fetcher;
        this.channels = channels;
        this.config = config;
        this.deadLineTime = deadLineTime;
        this.adEnableTime = adEnableTime;
        this.strategies = strategies;
    }

    @Override
    public void run() {
        fetcher.save(channels, config, deadLineTime, adEnableTime, strategies);
    }
}
