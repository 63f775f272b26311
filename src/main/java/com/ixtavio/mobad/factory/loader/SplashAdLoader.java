/*
 * Drives popup ads through a multi-channel AdLoader on top of StatPopupAd. The constructor builds
 * the loader with a creation callback and a state listener. The callback asks the ProviderRegistry
 * for each channel's factory and makes a splash ad wired to a LoaderListener for that channel, and
 * the listener relays shown, failed and loaded events. Readiness, showing and release go through
 * the loader's current ad. LoaderListener drops events from channels other than the loader's
 * current one, and records a frequency miss when an ad becomes ready and a hit when it closes.
 */
package com.ixtavio.mobad.factory.loader;

import android.app.Activity;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.factory.ProviderRegistry;
import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.factory.loader.core.AdLoaderBase;
import com.ixtavio.mobad.factory.loader.core.AdLoaderFactory;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.frequency.FrequencyManager;
import com.ixtavio.mobad.service.strategy.StrategyManager;
import com.ixtavio.mobad.statead.StatPopupAd;

import java.util.List;

/**
 * @description 广告加载器
 */
public final class SplashAdLoader extends StatPopupAd {
    /**
     * Key for FrequencyManager records and passed to every created splash ad.
     */
    private String placementId;
    /**
     * Created once in the constructor; its current ad and current channel drive isReady, showAd
     * and the listener filters.
     */
    private AdLoader<PopupAd> adLoader;

    public SplashAdLoader(Activity context, String placementId, AdRequestItem reqItem, PopupAdListener outListener, List<StrategyManager.ChannelStrategyEntry> channels, StrategyManager.ChannelStrategyEntry posInfo, ProviderRegistry providerRegistry) {
        super(outListener);
        this.placementId = placementId;
        // The creation callback returns null when no factory is registered for the channel.
        this.adLoader = AdLoaderFactory.create(placementId, reqItem, channels, posInfo, new AdCreateCallback() {
            @Override
            public Object createAd(StrategyManager.ChannelStrategyEntry itemCfg, AdLoader callback) {
                AdFactory factory = providerRegistry.getProvider(itemCfg.channel);
                if(factory == null) {
                    return null;
                } else {
                    return factory.createSplashAd(context, placementId, itemCfg.channelPosId, new SplashAdLoader.LoaderListener(itemCfg.channel, callback));
                }
            }
        }, new AdLoadMonitor(context), new AdInstance.AdStateListener() {
            // Character table for the failure log: slices 0–22, 22–38 and 38–44, each with its own
            // key.
            private static short[] encodedStrings = {6822, 6823, 6830, 6823, 6821, 6819, 6838, 6829, 6832, 6882, 6795, 6828, 6838,
                    6823, 6832, 6833, 6838, 6827, 6838, 6827, 6819, 6830, 2416, 2417, 2398, 2427, 2393, 2430, 2422,
                    2419, 2426, 2427, 2367, 2428, 2416, 2427, 2426, 2338, 2039, 1974, 1960, 1980, 2043, 2022};

            @Override
            public void onAdShown() {
                SplashAdLoader.this.notifyAdShown();
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                // Logs the error before reporting the load as failed to the outer listener.
                LoganLogger.debug(decode(0, 22, 6850), decode(22, 38, 2335) + errorCode + decode(38, 44, 2011) + errorMsg);
                SplashAdLoader.this.notifyLoadFailed(errorCode, errorMsg);
            }

            @Override
            public void onAdLoaded() {
                SplashAdLoader.this.notifyAdLoaded();
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    @Override
    public boolean isReady() {
        // No current ad counts as not ready.
        PopupAd popupAd = this.adLoader.getCurrentAd();
        return popupAd != null?popupAd.isReady():false;
    }

    @Override
    protected boolean startLoad(String appId, int adCount) {
        // Both arguments go straight to the loader, and outcomes arrive through the listeners, so
        // the return value is true.
        this.adLoader.load(appId, adCount);
        return true;
    }

    @Override
    public int getAdType() {
        // The ad type is fixed at 0.
        return 0;
    }

    @Override
    public void loadWithConfig() {
        // Loads with the AdBlocker singleton's popup config through the inherited loadAd.
        this.loadAd(AdBlocker.getInstance().getPopupAdConfig());
    }

    @Override
    protected boolean isValid(String appId) {
        // Returns false whatever id is given.
        return false;
    }

    @Override
    protected boolean showAd() {
        // With no current ad, error -1 and its AdErrorMessages text are reported and false is
        // returned. Otherwise the ad is shown, and true means its state equals 3 afterwards.
        PopupAd popupAd = this.adLoader.getCurrentAd();
        if(popupAd == null) {
            this.notifyError(-1, AdErrorMessages.getMessage(-1));
            return false;
        } else {
            popupAd.show();
            return popupAd.getState() == 3;
        }
    }

    @Override
    public void release() {
        // Base release runs before the loader is destroyed.
        super.release();
        this.adLoader.destroy();
    }

    private final class LoaderListener extends AdLoaderBase implements PopupAdListener {
        /**
         * Channel this listener belongs to, compared with the loader's current channel in every
         * handler.
         */
        private final int slotId;

        public LoaderListener(int slotId, AdLoader outAdLoaderBase) {
            super(slotId, outAdLoaderBase);
            this.slotId = slotId;
        }

        @Override
        public void onAdReady() {
            if(this.slotId != SplashAdLoader.this.adLoader.getCurrentChannel()) {
                return;
            }

            // Readiness of the current channel records a miss for the placement before the
            // popup-ready notice; the hit is recorded on close.
            FrequencyManager.getInstance().recordSlotMiss(SplashAdLoader.this.placementId);
            SplashAdLoader.this.notifyPopupReady();
        }

        @Override
        public void onAdShown() {
            if(this.slotId != SplashAdLoader.this.adLoader.getCurrentChannel()) {
                return;
            }

            SplashAdLoader.this.notifyAdShown();
        }

        @Override
        public void onAdClosed() {
            if(this.slotId != SplashAdLoader.this.adLoader.getCurrentChannel()) {
                return;
            }

            FrequencyManager.getInstance().recordSlotHit(SplashAdLoader.this.placementId);
            SplashAdLoader.this.notifyPopupClosed();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // State 1 passes the error to AdLoaderBase.onError; in any other state only the
            // current channel's error reaches the outer listener.
            if(SplashAdLoader.this.getState() != 1) {
                if(this.slotId != SplashAdLoader.this.adLoader.getCurrentChannel()) {
                    return;
                }

                SplashAdLoader.this.notifyError(errorCode, errorMsg);
            } else {
                super.onError(errorCode, errorMsg);
            }

        }
    }
}
