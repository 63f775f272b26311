/*
 * Loader that also keeps the ads of a channel whose load returns a list, for feed and template
 * formats.
 */
package com.ixtavio.mobad.factory.loader.core;

import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader whose channel load gives a list of ads (feeds, templates).
 */
public final class MultiAdLoader<T, I> extends AdLoader<T> {
    /**
     * Starts empty and is only ever replaced by a non-null list, so getLoadedAds never returns
     * null.
     */
    private List<I> loadedAds = new ArrayList<I>();

    public MultiAdLoader(String posId, int requestConfig, AdLoadMonitor monitor, List<ChannelStrategyEntry> channels,
                         ChannelStrategyEntry primaryEntry, AdCreateCallback creator, AdInstance.AdStateListener listener) {
        super(posId, requestConfig, monitor, channels, primaryEntry, creator, listener);
    }

    /**
     * The list is kept only while loading and only from the channel now being tried, so a late
     * result from an earlier channel can't replace it; a null list becomes empty, and the general
     * loaded step runs in every case.
     */
    void onChannelLoaded(int channel, List<I> ads) {
        if (isLoading() && channel == getCurrentChannel()) {
            loadedAds = ads == null ? new ArrayList<I>() : ads;
        }
        onChannelLoaded(channel);
    }

    public List<I> getLoadedAds() {
        return loadedAds;
    }
}
