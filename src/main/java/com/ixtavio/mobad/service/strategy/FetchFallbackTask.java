/*
 * Runnable wrapper that reads the cached per-position strategies through
 * StrategyFetcher.loadStrategies and gives the result or failure to the listener, on whatever
 * thread runs it.
 */
package com.ixtavio.mobad.service.strategy;

/**
 * Reads the cached raw per-position strategies.
 */
final class FetchFallbackTask implements Runnable {

    private final StrategyFetcher fetcher;
    private final StrategyFetcher.ResultListener listener;

    FetchFallbackTask(StrategyFetcher fetcher, StrategyFetcher.ResultListener listener) {
        this.fetcher = fetcher;
        this.listener = listener;
    }

    @Override
    public void run() {
        fetcher.loadStrategies(listener);
    }
}
