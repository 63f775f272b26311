/*
 * Runnable wrapper around StrategyFetcher.load, so the cached channel list and config can be read
 * on any executor; the listener is called on that thread.
 */
package com.ixtavio.mobad.service.strategy;

/**
 * Reads the cached channel list and app config.
 */
final class FetchStrategyTask implements Runnable {

    private final StrategyFetcher fetcher;
    private final StrategyFetcher.FetchListener listener;

    FetchStrategyTask(StrategyFetcher fetcher, StrategyFetcher.FetchListener listener) {
        this.fetcher = fetcher;
        this.listener = listener;
    }

    @Override
    public void run() {
        fetcher.load(listener);
    }
}
