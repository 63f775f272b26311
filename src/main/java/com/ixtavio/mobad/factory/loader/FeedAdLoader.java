/*
 * Loads template (draw) ads across several channels and adapts them to the BaseAdAdapter callback
 * contract. The constructor builds a MultiAdLoader whose creation callback asks each channel's
 * provider for a draw ad, sized from the width and height of the caller's AdRequestConfig. Each
 * created ad reports through its own FeedAdCallback, which passes show, close, click and render
 * events to the adapter only while its channel is the loader's current channel. Shows and closes
 * are also recorded against the position id in FrequencyManager. Load failure and the final list
 * of loaded ads reach the adapter through the shared state listener.
 */
package com.ixtavio.mobad.factory.loader;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdErrorInfo;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdViewHolder;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.factory.ProviderRegistry;
import com.ixtavio.mobad.factory.loader.callback.MultiAdCreateCallback;
import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.factory.loader.core.AdLoaderFactory;
import com.ixtavio.mobad.factory.loader.core.MultiAdLoader;
import com.ixtavio.mobad.factory.loader.core.MultiAdLoaderBase;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.frequency.FrequencyManager;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;
import com.ixtavio.mobad.statead.BaseAdAdapter;

import java.util.List;

public final class FeedAdLoader extends BaseAdAdapter {
    /**
     * Masked log text. onAdFailed reads the slices 0–13, 13–29 and 29–35, each with its own key,
     * and these bounds must stay inside the table's 35 entries.
     */
    private static short[] STATE_LOG_CHARS = {9257, 9252, 9278, 9277, 9260, 9273, 9262, 9253, 9256, 9279, 9325, 9219,
            9241, 2909, 2908, 2931, 2902, 2932, 2899, 2907, 2910, 2903, 2902, 2834, 2897, 2909, 2902, 2903, 2831,
            6967, 7030, 7016, 7036, 6971, 6950};
    /**
     * Kept so that the per-channel callbacks can record frequency hits and misses under this
     * position.
     */
    private String posId;
    /**
     * Set once in the constructor. The FeedAdCallback instances also read its current channel to
     * decide which events to forward.
     */
    private MultiAdLoader<TemplateAd, AdViewHolder> loader;

    @Override
    public final void loadAd() {
        // The load parameters come from the shared AdBlocker instance, not from the caller.
        loadAd(AdBlocker.getInstance().getTemplateLoadParam());
    }

    public FeedAdLoader(Context context, AdRequestConfig adRequestConfig, String posId, AdRequestItem adRequestItem, AdCallback feedAdCallback, List<ChannelStrategyEntry> list, ChannelStrategyEntry fallbackChannel, ProviderRegistry providerRegistry) {
        super(feedAdCallback);
        this.posId = posId;
        this.loader = AdLoaderFactory.create(posId, adRequestItem, list, fallbackChannel, new MultiAdCreateCallback() {
            @Override
            public Object createAd(ChannelStrategyEntry channelStrategyEntry, AdLoader adLoader) {
                AdFactory factory = providerRegistry.getProvider(channelStrategyEntry.channel);
                // A channel without a registered provider gives a null ad; no exception is thrown
                // here.
                if (factory == null) {
                    return null;
                }
                // A fresh AdRequestConfig is built for every ad, copying only width and height
                // from the constructor's config, so any other settings in that config are not
                // passed to providers.
                return factory.createDrawAd(context, new AdRequestConfig.Builder().setWidth(adRequestConfig.width).setHeight(adRequestConfig.height).build(), posId, channelStrategyEntry.channelPosId, new FeedAdCallback(channelStrategyEntry.channel, adLoader));
            }
        }, new AdLoadMonitor(context), new AdInstance.AdStateListener() {
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                // Logs a decoded tag and a message of prefix, error code, separator and error
                // text, then reports the failure to the adapter's listeners.
                LoganLogger.debug(decode(STATE_LOG_CHARS, 0, 13, 9293), new StringBuilder(decode(STATE_LOG_CHARS, 13, 29, 2866)).append(errorCode).append(decode(STATE_LOG_CHARS, 29, 35, 6939)).append(errorMsg).toString());
                FeedAdLoader.this.notifyAdFailed(errorCode, errorMsg);
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdLoaded() {
                // The loaded list is fetched from the loader when this callback fires, not passed
                // in.
                List ads = FeedAdLoader.this.loader.getLoadedAds();
                FeedAdLoader.this.notifyAdLoaded(ads);
            }
        });
    }

    // Only callbacks of the currently active channel are forwarded.
    public final class FeedAdCallback extends MultiAdLoaderBase<AdViewHolder> implements AdCallback {
        /**
         * Holds the channel number that created this callback; it is compared with the loader's
         * current channel on every event.
         */
        private int requestId;

        public FeedAdCallback(int channel, AdLoader adLoader) {
            super(channel, adLoader);
            this.requestId = channel;
        }

        @Override
        public final void onAdShow(AdViewHolder holder) {
            // Example: if channels 2 and 5 both created ads and the loader's current channel is 5,
            // a show reported by channel 2's ad is dropped and records no frequency hit.
            if (this.requestId == FeedAdLoader.this.loader.getCurrentChannel()) {
                // A show counts as a hit for this position before the caller is told.
                FrequencyManager.getInstance().recordSlotHit(FeedAdLoader.this.posId);
                FeedAdLoader.this.notifyAdShow(holder);
            }
        }

        @Override
        public final void onAdClosed(AdViewHolder holder) {
            if (this.requestId == FeedAdLoader.this.loader.getCurrentChannel()) {
                // A close counts as a miss for this position before the caller is told.
                FrequencyManager.getInstance().recordSlotMiss(FeedAdLoader.this.posId);
                FeedAdLoader.this.notifyAdClosed(holder);
            }
        }

        @Override
        public final void onAdClick(AdViewHolder holder) {
            if (this.requestId == FeedAdLoader.this.loader.getCurrentChannel()) {
                // Clicks are forwarded but leave no frequency record.
                FeedAdLoader.this.notifyAdClick(holder);
            }
        }

        @Override
        public final void onRenderSuccess(AdViewHolder holder) {
            if (this.requestId == FeedAdLoader.this.loader.getCurrentChannel()) {
                FeedAdLoader.this.notifyRenderSuccess(holder);
            }
        }

        @Override
        public final void onRenderFail(AdErrorInfo errorInfo, AdViewHolder holder) {
            // The error info and holder are passed through unchanged, under the same channel check
            // as the other events.
            if (this.requestId == FeedAdLoader.this.loader.getCurrentChannel()) {
                FeedAdLoader.this.notifyRenderFail(errorInfo, holder);
            }
        }
    }

    @Override
    public final boolean isAdReady() {
        // This adapter never reports readiness here; callers learn of loaded ads through
        // notifyAdLoaded.
        return false;
    }

    @Override
    protected final boolean loadAd(String adId, int timeout) {
        // The outcome comes later through the state listener; the true return only means the load
        // was handed to the loader.
        this.loader.load(adId, timeout);
        return true;
    }

    @Override
    protected final boolean loadAd(String adId) {
        // The id-only overload starts nothing and reports false.
        return false;
    }

    @Override
    public final void destroyAd() {
        super.destroyAd();
        // The loader is destroyed after the base adapter has been torn down.
        this.loader.destroy();
    }

    @Override
    public final int getEcpm() {
        // No price is reported for this adapter.
        return 0;
    }

    // Decodes an XOR-masked slice of the given table.
    private static String decode(short[] data, int start, int end, int key) {
        // The output length is end minus start. Each character is the table entry XORed with the
        // key, cut to 16 bits, so slice 13–29 gives 16 characters. An end beyond the table throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (data[start + index] ^ key);
        }
        return new String(chars);
    }
}
