/*
 * Builds the loader for one ad position, choosing the loader class from the request item's type.
 * An ExtRequestItem gets an ExtAdLoader, which puts the primary channel first, and any other item
 * gets a DefaultAdLoader. The overload taking a MultiAdCreateCallback gives a MultiAdLoader, whose
 * channel loads yield a list of ads. From the item, only its requestConfig load timeout is used;
 * the channel list, main entry, creator, monitor and state listener go to the loader unchanged.
 */
package com.ixtavio.mobad.factory.loader.core;

import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.callback.MultiAdCreateCallback;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.factory.loader.request.ExtRequestItem;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

import java.util.List;

/**
 * Builds the loader that a request item asks for.
 */
public final class AdLoaderFactory {
    /**
     * Private, so the class is used only through its static methods.
     */
    private AdLoaderFactory() {
    }

    public static <T> AdLoader<T> create(String posId, AdRequestItem item, List<ChannelStrategyEntry> channels,
                                         ChannelStrategyEntry entry, AdCreateCallback creator,
                                         AdLoadMonitor monitor, AdInstance.AdStateListener listener) {
        // The choice rests on the item's type alone, so RequestLoader items take the Ext path and
        // ListLoader items take the default path.
        if (item instanceof ExtRequestItem) {
            return new ExtAdLoader<T>(posId, item.requestConfig, monitor, channels, entry, creator, listener);
        }
        return new DefaultAdLoader<T>(posId, item.requestConfig, monitor, channels, entry, creator, listener);
    }

    /**
     * This overload ignores the item's type, so every item, Ext or not, gets a MultiAdLoader.
     */
    public static <T, I> MultiAdLoader<T, I> create(String posId, AdRequestItem item, List<ChannelStrategyEntry> channels,
                                                    ChannelStrategyEntry entry, MultiAdCreateCallback creator,
                                                    AdLoadMonitor monitor, AdInstance.AdStateListener listener) {
        return new MultiAdLoader<T, I>(posId, item.requestConfig, monitor, channels, entry, creator, listener);
    }

    /**
     * Delegates to the single-ad create, so both names give the same loader for the same item.
     */
    public static <T> AdLoader<T> createLoader(String posId, AdRequestItem item, List<ChannelStrategyEntry> channels,
                                               ChannelStrategyEntry entry, AdCreateCallback creator,
                                               AdLoadMonitor monitor, AdInstance.AdStateListener listener) {
        return create(posId, item, channels, entry, creator, monitor, listener);
    }
}
