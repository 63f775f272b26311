/*
 * Adapts a multi-channel AdLoader to the interstitial adapter base. The constructor builds the
 * loader with a creation callback and a state listener. The callback asks the ProviderRegistry for
 * a channel's AdFactory, and the listener relays failure, ready and loaded events to the base
 * notify methods. Readiness, showing and destroying all go through the loader's current ad. Each
 * created ad gets an ActivityAdCallback tied to its channel, which drops events unless that
 * channel is the loader's current one, so ads from other channels never reach the outer listener.
 * Shows and closes also record hits and misses for the position in FrequencyManager.
 */
package com.ixtavio.mobad.factory.loader;

import android.app.Activity;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.factory.ProviderRegistry;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.factory.loader.core.AdLoaderBase;
import com.ixtavio.mobad.factory.loader.core.AdLoaderFactory;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.frequency.FrequencyManager;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;
import com.ixtavio.mobad.statead.BaseInterstitialAdAdapter;

import java.util.List;

public final class ActivityAdLoader extends BaseInterstitialAdAdapter {
    /**
     * Character table for the debug log in onAdFailed; decode reads it in three slices, 0–27,
     * 27–43 and 43–49, each XORed with its own key. The first slice is the log tag and the other
     * two are the text placed before the error code and before the message.
     */
    private static short[] STATE_LOG_CHARS = {5532, 5533, 5524, 5533, 5535, 5529, 5516, 5527, 5514, 5592, 5553, 5526,
            5516, 5533, 5514, 5515, 5516, 5521, 5516, 5521, 5529, 5524, 5550, 5521, 5532, 5533, 5527, 6712, 6713,
            6678, 6707, 6673, 6710, 6718, 6715, 6706, 6707, 6775, 6708, 6712, 6707, 6706, 6762, 6921, 6984,
            6998, 6978, 6917, 6936};
    /**
     * Position id passed to the loader and used as the key for FrequencyManager hit and miss
     * records.
     */
    private String posId;
    /**
     * Set once in the constructor; every load, readiness check, show and destroy is delegated to
     * it, and its current channel is what ActivityAdCallback compares against.
     */
    private AdLoader<InterstitialAd> loader;

    @Override
    public final void loadAd() {
        // Passes the AdBlocker singleton's interstitial load parameter to another loadAd overload.
        loadAd(AdBlocker.getInstance().getInterstitialLoadParam());
    }

    @Override
    public final boolean isAdReady() {
        // No current ad means not ready; otherwise the ad itself decides.
        InterstitialAd ad = this.loader.getCurrentAd();
        return ad != null && ad.isAdReady();
    }

    @Override
    protected final boolean loadAd(String adId, int timeout) {
        // Results come back through the state listener and ActivityAdCallback, not through the
        // return value, which is true once load has been called.
        this.loader.load(adId, timeout);
        return true;
    }

    public ActivityAdLoader(Activity activity, String posId, AdRequestItem adRequestItem, InterstitialAdListener interstitialAdListener, boolean useMultiClick, List<ChannelStrategyEntry> list, ChannelStrategyEntry fallbackChannel, ProviderRegistry providerRegistry) {
        super(interstitialAdListener);
        this.posId = posId;
        // The creation callback runs per channel strategy entry and returns null when no factory
        // is registered for the channel. Otherwise it returns an ad bound to this activity, the
        // position id, the channel's own position id, the multi-click flag and a fresh
        // ActivityAdCallback for that channel.
        this.loader = AdLoaderFactory.create(posId, adRequestItem, list, fallbackChannel, new AdCreateCallback() {
            @Override
            public Object createAd(ChannelStrategyEntry channelStrategyEntry, AdLoader adLoader) {
                AdFactory adFactory = providerRegistry.getProvider(channelStrategyEntry.channel);
                if (adFactory == null) {
                    return null;
                }
                return adFactory.createNativeAd(activity, posId, channelStrategyEntry.channelPosId, useMultiClick, new ActivityAdCallback(channelStrategyEntry.channel, adLoader));
            }
        }, new AdLoadMonitor(activity), new AdInstance.AdStateListener() {
            // Loader-level outcomes are forwarded unchanged: failure after logging the code and
            // message, ready and loaded as they come.
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                LoganLogger.debug(decode(STATE_LOG_CHARS, 0, 27, 5624), new StringBuilder(decode(STATE_LOG_CHARS, 27, 43, 6743)).append(errorCode).append(decode(STATE_LOG_CHARS, 43, 49, 6949)).append(errorMsg).toString());
                ActivityAdLoader.this.notifyLoadFailed(errorCode, errorMsg);
            }

            @Override
            public void onAdReady() {
                ActivityAdLoader.this.notifyAdReady();
            }

            @Override
            public void onAdLoaded() {
                ActivityAdLoader.this.notifyAdLoaded();
            }
        });
    }

    @Override
    public final void destroyAd() {
        // Base cleanup runs first, then the loader is destroyed.
        super.destroyAd();
        this.loader.destroy();
    }

    @Override
    protected final boolean showAd() {
        // With no current ad, error -1 and its AdErrorMessages text are reported and false is
        // returned. Otherwise the ad is shown, and the result is true only if its state equals 3
        // right after show().
        InterstitialAd ad = this.loader.getCurrentAd();
        if (ad == null) {
            notifyAdError(-1, AdErrorMessages.getMessage(-1));
            return false;
        }
        ad.show();
        return ad.getState() == 3;
    }

    @Override
    public final int getEcpm() {
        // Returns 0 without consulting the loader.
        return 0;
    }

    @Override
    protected final boolean loadAd(String adId) {
        // Returns false without touching the loader.
        return false;
    }

    // Decodes an XOR-masked slice of the given table.
    private static String decode(short[] data, int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (data[start + index] ^ key);
        }
        return new String(chars);
    }

    // Only callbacks of the currently active channel are forwarded.
    private final class ActivityAdCallback extends AdLoaderBase implements InterstitialAdListener {
        /**
         * Channel this callback was created for; every event handler compares it with the loader's
         * current channel.
         */
        private final int requestId;

        public ActivityAdCallback(int channel, AdLoader adLoader) {
            super(channel, adLoader);
            this.requestId = channel;
        }

        @Override
        public final void onAdShow() {
            // A show from the current channel counts as a hit for the position in
            // FrequencyManager, recorded before the outer listener is told.
            if (this.requestId != ActivityAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            FrequencyManager.getInstance().recordSlotHit(ActivityAdLoader.this.posId);
            ActivityAdLoader.this.notifyAdShow();
        }

        @Override
        public final void onAdReady() {
            if (this.requestId != ActivityAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            ActivityAdLoader.this.notifyAdReady();
        }

        @Override
        public final void onAdClosed() {
            // A close from the current channel records a miss for the position, then notifies the
            // outer listener.
            if (this.requestId == ActivityAdLoader.this.loader.getCurrentChannel()) {
                FrequencyManager.getInstance().recordSlotMiss(ActivityAdLoader.this.posId);
                ActivityAdLoader.this.notifyAdClosed();
            }
        }

        @Override
        public final void onAdClick() {
            if (this.requestId != ActivityAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            ActivityAdLoader.this.notifyAdClick();
        }

        @Override
        public final void onVideoComplete() {
            if (this.requestId == ActivityAdLoader.this.loader.getCurrentChannel()) {
                ActivityAdLoader.this.notifyVideoComplete();
            }
        }

        @Override
        public final void onAdFailed(int errorCode, String errorMsg) {
            // Status 1 hands the failure to AdLoaderBase.onAdFailed; in any other status it is
            // reported as an ad error, but only when it comes from the current channel.
            if (1 != ActivityAdLoader.this.getStatus()) {
                if (this.requestId != ActivityAdLoader.this.loader.getCurrentChannel()) {
                    return;
                }
                ActivityAdLoader.this.notifyAdError(errorCode, errorMsg);
                return;
            }
            super.onAdFailed(errorCode, errorMsg);
        }
    }
}
