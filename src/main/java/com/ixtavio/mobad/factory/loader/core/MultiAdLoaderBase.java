/*
 * Channel listener that passes its list result, ads included, to a MultiAdLoader, or reports it as
 * a plain load to any other loader.
 */
package com.ixtavio.mobad.factory.loader.core;

import java.util.List;

/**
 * Listener of one channel's list load.
 */
public class MultiAdLoaderBase<I> extends AdLoaderBase {
    /**
     * Own copies of the values the base keeps in private fields, which this subclass can't read.
     */
    private final int channel;
    private final AdLoader loader;

    public MultiAdLoaderBase(int channel, AdLoader loader) {
        super(channel, loader);
        this.channel = channel;
        this.loader = loader;
    }

    @SuppressWarnings("unchecked")
    public void onAdLoaded(List<I> ads) {
        if (loader instanceof MultiAdLoader) {
            ((MultiAdLoader) loader).onChannelLoaded(channel, ads);
        } else {
            onLoaded();
        }
    }
}
