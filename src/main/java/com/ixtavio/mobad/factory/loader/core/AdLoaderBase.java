package com.ixtavio.mobad.factory.loader.core;

/**
 * Base of the listener given to one channel's ad: its load failure moves the loader to the next
 * channel, and its load success (reported by the channel's adapter through loaded) ends the load.
 */
public class AdLoaderBase {
    private final int channel;
    private final AdLoader loader;

    public AdLoaderBase(int channel, AdLoader loader) {
        this.channel = channel;
        this.loader = loader;
    }

    public void onAdFailed(int errorCode, String errorMsg) {
        loader.onChannelFailed(channel, errorCode, errorMsg);
    }

    public void onError(int errorCode, String errorMsg) {
        onAdFailed(errorCode, errorMsg);
    }

    public void onFail(int errorCode, String errorMsg) {
        onAdFailed(errorCode, errorMsg);
    }

    void onLoaded() {
        loader.onChannelLoaded(channel);
    }

    /**
     * Called by the ad adapters when their ad has loaded; listeners that are no loader's are left.
     */
    public static void loaded(Object listener) {
        if (listener instanceof AdLoaderBase) {
            ((AdLoaderBase) listener).onLoaded();
        }
    }
}
