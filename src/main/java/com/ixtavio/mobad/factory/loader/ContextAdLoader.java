/*
 * Adapts a multi-channel feed-ad load to the BaseFeedAdAdapter contract. The constructor gets a
 * MultiAdLoader from AdLoaderFactory, built from the position id, request item, channel strategy
 * list and fallback channel. Its creation callback looks up a provider per channel and asks it for
 * a feed ad, giving each ad a ContextAdSlot bound to that channel. A load starts in loadAd(adId,
 * timeout). The state listener then hands either the failure or the loader's full list of loaded
 * ads back through the adapter's notify methods, and destroyAd cleans up the adapter before the
 * loader.
 */
package com.ixtavio.mobad.factory.loader;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.FeedAdItem;
import com.ixtavio.mobad.factory.ProviderRegistry;
import com.ixtavio.mobad.factory.loader.callback.MultiAdCreateCallback;
import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.factory.loader.core.AdLoaderFactory;
import com.ixtavio.mobad.factory.loader.core.MultiAdLoader;
import com.ixtavio.mobad.factory.loader.core.MultiAdLoaderBase;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;
import com.ixtavio.mobad.statead.BaseFeedAdAdapter;

import java.util.List;

public final class ContextAdLoader extends BaseFeedAdAdapter {
    /**
     * Masked log text. onAdFailed reads three slices of it (0–12, 12–28 and 28–34), each with its
     * own key, so the slice bounds must stay within the table's 34 entries.
     */
    private static short[] STATE_LOG_CHARS = {8191, 8190, 8183, 8190, 8188, 8186, 8175, 8180, 8169, 8123, 8149, 8154,
            30, 31, 48, 21, 55, 16, 24, 29, 20, 21, 81, 18, 30, 21, 20, 76, 6716, 6781, 6755, 6775, 6704, 6701};
    /**
     * Assigned once in the constructor; the load, destroy and loaded-ads paths all go through this
     * one instance.
     */
    private MultiAdLoader<FeedAd, FeedAdItem> loader;

    @Override
    public final void loadAd() {
        // The load parameters come from the shared AdBlocker instance, not from the caller.
        loadAd(AdBlocker.getInstance().getFeedLoadParam());
    }

    @Override
    public final boolean isAdReady() {
        // This adapter never reports readiness here; callers learn of loaded ads only through
        // notifyAdLoaded.
        return false;
    }

    @Override
    protected final boolean loadAd(String adId, int timeout) {

        // The outcome arrives later through the AdStateListener given in the constructor, not
        // through this return value, which is always true.
        this.loader.load(adId, timeout);
        return true;
    }

    public ContextAdLoader(Context context, String posId, AdRequestItem adRequestItem, AdRequestParams adRequestParams, List<ChannelStrategyEntry> list, ChannelStrategyEntry fallbackChannel, ProviderRegistry providerRegistry) {
        super(adRequestParams);
        // The factory receives the creation callback, a monitor built on the same context, and the
        // state listener, in that order.
        this.loader = AdLoaderFactory.create(posId, adRequestItem, list, fallbackChannel, new MultiAdCreateCallback() {
            @Override
            public Object createAd(ChannelStrategyEntry channelStrategyEntry, AdLoader adLoader) {
                AdFactory factory = providerRegistry.getProvider(channelStrategyEntry.channel);
                // A channel with no registered provider produces a null ad instead of an
                // exception; the loader receives that null.
                if (factory == null) {
                    return null;
                }
                // Each ad gets a ContextAdSlot carrying its channel number and the loader, which
                // ties that ad's events back to the channel that created it.
                return factory.createFeedAd(context, posId, channelStrategyEntry.channelPosId,channelStrategyEntry.imgWidth,channelStrategyEntry.imgHeight, new ContextAdSlot(channelStrategyEntry.channel, adLoader));
            }
        }, new AdLoadMonitor(context), new AdInstance.AdStateListener() {
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                // Logs a decoded tag and a message made of a prefix, the error code, a separator
                // and the error text, then reports the failure to the adapter's listeners.
                LoganLogger.debug(decode(STATE_LOG_CHARS, 0, 12, 8091), new StringBuilder(decode(STATE_LOG_CHARS, 12, 28, 113)).append(errorCode).append(decode(STATE_LOG_CHARS, 28, 34, 6672)).append(errorMsg).toString());
                ContextAdLoader.this.notifyAdFailed(errorCode, errorMsg);
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdLoaded() {
                // The ads are read from the loader when this callback fires rather than being
                // passed in, so the list is whatever the loader holds at that moment.
                List ads = ContextAdLoader.this.loader.getLoadedAds();
                ContextAdLoader.this.notifyAdLoaded(ads);
            }
        });
    }

    @Override
    public final void destroyAd() {
        // The base adapter is torn down first and the loader after it.
        super.destroyAd();
        this.loader.destroy();
    }

    @Override
    public final int getEcpm() {
        // No price is reported for this adapter.
        return 0;
    }

    @Override
    protected final boolean loadAd(String adId) {
        // The id-only overload starts nothing and reports false; only the overload that takes a
        // timeout drives the loader.
        return false;
    }

    // Decodes an XOR-masked slice of the given table.
    private static String decode(short[] data, int start, int end, int key) {
        // The result is end minus start characters long. Each character is the table entry XORed
        // with the key and cut to 16 bits, so a slice from 12 to 28 yields 16 characters. An end
        // past the table length throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (data[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Adds no behavior of its own; the channel and loader are kept by MultiAdLoaderBase, and the
     * class also satisfies AdRequestParams.
     */
    public final class ContextAdSlot extends MultiAdLoaderBase<FeedAdItem> implements AdRequestParams {
        public ContextAdSlot(int channel, AdLoader adLoader) {
            super(channel, adLoader);
        }
    }
}
