/*
 * Decides what each run of the strategy ThrottledTask does. The first run after init, chosen with
 * compareAndSet on the manager's initialized flag, queues two local reads. One reads the stored
 * app and channel config, and its StrategyFetchListener may go on to a network request. The other
 * reads stored per-position strategies for StrategyResultCallback. Every later run submits a
 * StrategyRequestTask directly, with the same callback reporting the outcome.
 */
package com.ixtavio.mobad.service.strategy;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.device.ThrottledTask;

final class StrategyScheduler implements com.ixtavio.cmn.device.ThrottledTask.Scheduler {

    final com.ixtavio.mobad.service.strategy.StrategyManager manager;

    StrategyScheduler(StrategyManager manager) {
        this.manager = manager;
    }

    @Override
    public void schedule(final ThrottledTask.TaskCallback callback) {
        boolean firstFetch = false;
        // Reading the flag first lets later runs skip the compareAndSet; when runs race, only the
        // one whose compareAndSet succeeds takes the first-fetch path.
        boolean isInited = this.manager.initialized.get();
        if (!isInited) {
            firstFetch = this.manager.initialized.compareAndSet(false, true);
        }
        if (firstFetch) {
            com.ixtavio.cmn.an.logan.LoganLogger.info(com.ixtavio.mobad.service.strategy.StrategyManager.decodeString(463, 481, 9092), com.ixtavio.mobad.service.strategy.StrategyManager.decodeString(481, 496, 5880));
            StrategyFetcher fetcher = this.manager.fetcher;
            StrategyFetchListener listener = new StrategyFetchListener(manager, callback);
            SharedPools.executeSync(new FetchStrategyTask(fetcher, listener));
            LoganLogger.debug(com.ixtavio.mobad.service.strategy.StrategyManager.decodeString(496, 514, 9059), com.ixtavio.mobad.service.strategy.StrategyManager.decodeString(514, 535, 8167));
            StrategyResultCallback resultCallback = new StrategyResultCallback(manager);
            // This second local read is not tied to the callback, so the throttled task's result
            // depends only on the first read and any request it starts.
            SharedPools.executeSync(new FetchFallbackTask(this.manager.fetcher, resultCallback));
        } else {
            // After the first run, each scheduled run goes straight to the network.
            SharedPools.executeSyncImmediate(new StrategyRequestTask(manager, callback));
        }
    }
}
