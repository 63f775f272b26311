package com.ixtavio.mobad.factory.loader.callback;

import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

/**
 * Creates the ad of one channel; null when the channel has no provider.
 */
public interface AdCreateCallback {
    Object createAd(ChannelStrategyEntry entry, AdLoader adLoader);
}
