package com.ixtavio.mobad.service.strategy;

/**
 * Drops a cache written in an older format.
 */
final class OutdatedCacheTask implements Runnable {

    private final StrategyFetcher fetcher;

    OutdatedCacheTask(StrategyFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.clear();
    }
}
