/*
 * Turns the outcome of reading the stored strategy into state on the shared StrategyManager and a
 * result for the ThrottledTask callback. If the stored config version is below 2, it marks the
 * store as outdated and starts a network request. Otherwise it builds a StrategySnapshot from the
 * stored channel and app-config JSON, notifies the manager's listener, and then either requests
 * fresh strategy because the snapshot's deadline has passed or reports failure. The callback given
 * by StrategyScheduler is handed to StrategyRequestTask unchanged, so the same throttled task
 * receives whichever outcome follows.
 */
package com.ixtavio.mobad.service.strategy;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.mobad.service.strategy2.AppConfigCodec;

final class StrategyFetchListener implements StrategyFetcher.FetchListener {

    /**
     * Shared manager whose fetcher, listener and config fields are read and written here.
     */
    final StrategyManager manager;
    /**
     * Receives onFailure here, or is handed on to StrategyRequestTask, which reports success or
     * failure itself.
     */
    final ThrottledTask.TaskCallback callback;

    StrategyFetchListener(StrategyManager manager, ThrottledTask.TaskCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onLoaded(String channels, String config, long deadLineTime, long adEnableTime, int version) {
        int configVersionCode = version;
        LoganLogger.info(decodeString(42, 60, 7345), decodeString(60, 85, 7152)+config);
        // 版本低于 2 时改走网络请求
        if (configVersionCode < 2) {
            LoganLogger.debug(decodeString(85, 103, 5703), decodeString(103, 129, 5489));
            StrategyFetcher fetcher = manager.fetcher;
            // The outdated-cache task is handed to the pool before the request task is submitted.
            SharedPools.executeSync(new OutdatedCacheTask(fetcher));
            SharedPools.executeSyncImmediate(new StrategyRequestTask(manager, this.callback));
            return;
        }
        // Replaces the manager's volatile snapshot in one assignment, so readers see either the
        // old snapshot or this whole new one. parseChannelInfos returns an empty list for
        // malformed channel JSON, so a bad channel string leaves the snapshot with no channels.
        manager.config = new StrategyManager.StrategySnapshot(StrategyManager.parseChannelInfos(channels), AppConfigCodec.fromJson(config), deadLineTime, adEnableTime);
        StrategyManager.StrategyListener listener = manager.listener;
        if (listener != null) {
            // Listeners are told the data is ready before any refresh starts, so callers can use
            // the stored strategy while the request runs.
            listener.onReady();
        }
        // Compares the current time with the deadline just stored; for example, deadline 1000 and
        // now 1500 gives true and starts a request, while now 900 logs and reports failure to the
        // callback.
        if (manager.config != null && manager.config.isDeadlinePassed()) {
            SharedPools.executeSyncImmediate(new StrategyRequestTask(manager, this.callback));
        } else {
            LoganLogger.info(decodeString(129, 147, 6878), decodeString(147, 169, 4290));
            this.callback.onFailure();
        }
    }

    @Override
    public void onFailed() {
        // A failed read of the store reports failure straight to the throttled task and starts no
        // request.
        LoganLogger.info(decodeString(0, 18, 4178), decodeString(18, 42, 6726));
        this.callback.onFailure();
    }

    /**
     * Builds a string of length i2 - i1 by XOR-ing each short from index i1 up to i2 - 1 with i3
     * and casting the result to char; for example, (0, 18, k) yields 18 characters.
     */
    private static String decodeString(int i1, int i2, int i3) {char[] chars = new char[i2-i1];for(int i=0; i<i2-i1; i++){chars[i] = (char) (encodedStrings[i1+i] ^ i3);}return new String(chars);}
    private static short[] encodedStrings={4118, 4155, 4129, 4130, 4147, 4134, 4145, 4154, 4113, 4157, 4156, 4134, 4128, 4157, 4158, 4158, 4151, 4128, 6708, 6691, 6695, 6690, 6758, 6695, 6710, 6710, 6758, 6703, 6696, 6688, 6697, 6758, 6698, 6697, 6693, 6695, 6698, 6758, 6688, 6695, 6703, 6698, 7413, 7384, 7362, 7361, 7376, 7365, 7378, 7385, 7410, 7390, 7391, 7365, 7363, 7390, 7389, 7389, 7380, 7363, 7042, 7061, 7057, 7060, 7120, 7057, 7040, 7040, 7120, 7065, 7070, 7062, 7071, 7120, 7068, 7071, 7059, 7057, 7068, 7120, 7043, 7045, 7059, 7059, 7114, 5635, 5678, 5684, 5687, 5670, 5683, 5668, 5679, 5636, 5672, 5673, 5683, 5685, 5672, 5675, 5675, 5666, 5685, 5379, 5396, 5378, 5396, 5381, 5457, 5378, 5381, 5379, 5392, 5381, 5396, 5398, 5384, 5457, 5399, 5406, 5379, 5457, 5383, 5396, 5379, 5378, 5400, 5406, 5407, 6810, 6839, 6829, 6830, 6847, 6826, 6845, 6838, 6813, 6833, 6832, 6826, 6828, 6833, 6834, 6834, 6843, 6828, 4262, 4269, 4322, 4268, 4269, 4278, 4322, 4268, 4263, 4263, 4262, 4322, 4278, 4269, 4322, 4272, 4263, 4260, 4272, 4263, 4273, 4266};
}
