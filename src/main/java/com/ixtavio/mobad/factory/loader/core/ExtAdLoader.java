/*
 * Orders a concurrent strategy's channels: the primary entry first, then every other entry in the
 * list's own order, leaving the loading itself to AdLoader.
 */
package com.ixtavio.mobad.factory.loader.core;

import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader of a concurrent strategy: its primary channel, then the others in the strategy's order.
 */
public final class ExtAdLoader<T> extends AdLoader<T> {
    public ExtAdLoader(String posId, int requestConfig, AdLoadMonitor monitor, List<ChannelStrategyEntry> channels,
                       ChannelStrategyEntry primaryEntry, AdCreateCallback creator, AdInstance.AdStateListener listener) {
        super(posId, requestConfig, monitor, channels, primaryEntry, creator, listener);
    }

    @Override
    protected List<ChannelStrategyEntry> orderChannels(List<ChannelStrategyEntry> list, ChannelStrategyEntry primary) {
        // A new list is built, so the caller's list is left as it was.
        List<ChannelStrategyEntry> result = new ArrayList<ChannelStrategyEntry>();
        if (primary != null) {
            result.add(primary);
        }
        for (ChannelStrategyEntry e : list) {
            // Entries are matched by channel number, not by identity, so any entry sharing the
            // primary's channel is dropped; for example, channels [2, 3, 5] with primary 3 give
            // [3, 2, 5], and a null primary gives a plain copy.
            if (primary == null || e.channel != primary.channel) {
                result.add(e);
            }
        }
        return result;
    }
}
