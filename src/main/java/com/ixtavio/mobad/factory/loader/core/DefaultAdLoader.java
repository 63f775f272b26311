package com.ixtavio.mobad.factory.loader.core;

import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

import java.util.List;

/**
 * Loader of a list strategy: its main channel, if any, then one drawn by percent, then the others.
 */
public final class DefaultAdLoader<T> extends AdLoader<T> {
    public DefaultAdLoader(String posId, int requestConfig, AdLoadMonitor monitor, List<ChannelStrategyEntry> channels,
                           ChannelStrategyEntry mainEntry, AdCreateCallback creator, AdInstance.AdStateListener listener) {
        super(posId, requestConfig, monitor, channels, mainEntry, creator, listener);
    }
}
