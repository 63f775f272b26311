/*
 * Loads and shows rewarded video ads through a single-ad AdLoader that picks among channel
 * strategies, and adapts the result to BaseRewardAdAdapter. The constructor's creation callback
 * asks each channel's provider for a video ad and attaches a RewardAdCallback bound to that
 * channel. Reward state, readiness and showing all act on the loader's current ad; with no current
 * ad they fall back to 0, false, or an error with code -1. Each RewardAdCallback forwards playback
 * and interaction events only while its channel is current, and records hits and misses in
 * FrequencyManager. Failures take one of two paths, chosen by the adapter's status.
 */
package com.ixtavio.mobad.factory.loader;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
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
import com.ixtavio.mobad.statead.BaseRewardAdAdapter;

import java.util.List;

public final class RewardAdLoader extends BaseRewardAdAdapter {
    /**
     * Masked log text used by loadAd(adId, timeout) (slices 0–6 and 6–23) and showAd (slices 23–29
     * and 29–46); its 46 entries bound these slices.
     */
    private static short[] LOG_CHARS = {2438, 2445, 2446, 2445, 2435, 2438, 3340, 3341, 3332, 3341, 3343, 3337, 3356,
            3335, 3354, 3400, 3386, 3391, 3390, 3329, 3340, 3341, 3335, 336, 347, 359, 348, 347, 323, 8195, 8194,
            8203, 8194, 8192, 8198, 8211, 8200, 8213, 8263, 8245, 8240, 8241, 8206, 8195, 8194, 8200};
    /**
     * Masked log text for the state listener, read in slices 0–9, 9–26, 26–43, 43–49 and 49–66,
     * each decoded with its own key.
     */
    private static short[] STATE_LOG_CHARS = {2289, 2288, 2271, 2298, 2252, 2299, 2303, 2298, 2279, 3541, 3540, 3549,
            3540, 3542, 3536, 3525, 3550, 3523, 3473, 3555, 3558, 3559, 3544, 3541, 3540, 3550, 775, 774, 809, 780,
            814, 777, 769, 772, 781, 780, 840, 779, 775, 780, 781, 853, 840, 2788, 2725, 2747, 2735, 2805, 2792,
            5182, 5183, 5174, 5183, 5181, 5179, 5166, 5173, 5160, 5242, 5128, 5133, 5132, 5171, 5182, 5183,
            5173};
    /**
     * Masked log text for RewardAdCallback.onAdFailed, read in slices 0–16, 16–21, 21–35, 35–52,
     * 52–60, 60–68 and 68–85.
     */
    private static short[] CALLBACK_LOG_CHARS = {913, 912, 959, 922, 952, 927, 919, 914, 923, 922, 990, 925, 913, 922,
            923, 963, 1118, 1055, 1025, 1045, 1103, 394, 453, 467, 468, 468, 451, 456, 466, 501, 466, 455, 466, 451,
            411, 375, 374, 383, 374, 372, 370, 359, 380, 353, 307, 321, 324, 325, 378, 375, 374, 380, 6808, 6798,
            6809, 6809, 6814, 6805, 6799, 6849, 7276, 7219, 7205, 7212, 7205, 7203, 7220, 7293, 7619, 7618, 7627,
            7618, 7616, 7622, 7635, 7624, 7637, 7559, 7669, 7664, 7665, 7630, 7619, 7618, 7624};
    /**
     * Kept so the per-channel callbacks can record frequency hits and misses under this position.
     */
    private String posId;
    /**
     * Unlike the feed loaders this is a single-ad loader; reward state, readiness and showing all
     * act on its current ad.
     */
    private AdLoader<RewardVideoAd> loader;

    @Override
    public final int getRewardState() {
        RewardVideoAd ad = this.loader.getCurrentAd();
        if (ad != null) {
            return ad.getRewardState();
        }
        // With no current ad the reward state is reported as 0.
        return 0;
    }

    public RewardAdLoader(Context context, String posId, AdRequestItem adRequestItem, AdLoadListener adLoadListener, List<ChannelStrategyEntry> list, ChannelStrategyEntry fallbackChannel, ProviderRegistry providerRegistry) {
        super(adLoadListener);
        this.posId = posId;
        this.loader = AdLoaderFactory.create(posId, adRequestItem, list, fallbackChannel, new AdCreateCallback() {
            @Override
            public Object createAd(ChannelStrategyEntry channelStrategyEntry, AdLoader adLoader) {
                AdFactory adFactory =providerRegistry.getProvider(channelStrategyEntry.channel);
                if (adFactory == null) {
                    // A channel without a registered provider yields a null ad instead of an
                    // exception.
                    return null;
                }
                return adFactory.createVideoAd(context, posId, channelStrategyEntry.channelPosId, false, new RewardAdCallback(channelStrategyEntry.channel, adLoader));
            }
        }, new AdLoadMonitor(context), new AdInstance.AdStateListener() {
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                // Logs the error code and text under a decoded tag. The failure is then reported
                // as a load failure, which differs from the notifyAdError path that showAd and the
                // callbacks use.
                LoganLogger.debug(decode(STATE_LOG_CHARS, 49, 66, 5210), new StringBuilder(decode(STATE_LOG_CHARS, 26, 43, 872)).append(errorCode).append(decode(STATE_LOG_CHARS, 43, 49, 2760)).append(errorMsg).toString());
                RewardAdLoader.this.notifyLoadFailed(errorCode, errorMsg);
            }

            @Override
            public void onAdLoaded() {
                // Logs a fixed decoded message before telling the adapter that loading finished.
                LoganLogger.debug(decode(STATE_LOG_CHARS, 9, 26, 3505), decode(STATE_LOG_CHARS, 0, 9, 2206));
                RewardAdLoader.this.notifyAdLoaded();
            }

            @Override
            public void onAdReady() {
                // Unlike in the feed loaders, readiness from the loader is passed on to the
                // caller.
                RewardAdLoader.this.notifyAdReady();
            }
        });
    }

    @Override
    public final void destroyAd() {
        super.destroyAd();
        this.loader.destroy();
    }

    @Override
    protected final boolean showAd(boolean mute) {
        // Logs a fixed decoded message before each show attempt.
        LoganLogger.debug(decode(LOG_CHARS, 29, 46, 8295), decode(LOG_CHARS, 23, 29, 308));
        RewardVideoAd ad = this.loader.getCurrentAd();
        if (ad == null) {
            // With no current ad nothing is shown; the caller gets error -1, whose text comes from
            // AdErrorMessages, and false.
            notifyAdError(-1, AdErrorMessages.getMessage(-1));
            return false;
        }
        ad.show(mute);
        // Returns true only when getState() reads 3 right after show(mute).
        return ad.getState() == 3;
    }

    @Override
    public final void loadAd() {
        // The load parameters come from the shared AdBlocker instance, not from the caller.
        loadAd(AdBlocker.getInstance().getRewardLoadParam());
    }

    @Override
    public final boolean isAdReady() {
        RewardVideoAd ad = this.loader.getCurrentAd();
        if (ad != null) {
            // Readiness is whatever the current ad reports; with no current ad it is false.
            return ad.isAdReady();
        }
        return false;
    }

    @Override
    protected final boolean loadAd(String adId, int timeout) {
        // Logs a fixed decoded message, then starts the load; the outcome arrives through the
        // state listener.
        LoganLogger.debug(decode(LOG_CHARS, 6, 23, 3432), decode(LOG_CHARS, 0, 6, 2530));
        this.loader.load(adId, timeout);
        return true;
    }

    @Override
    public final int getEcpm() {
        // No price is reported for this adapter.
        return 0;
    }

    @Override
    protected final boolean loadAd(String adId) {
        // The id-only overload starts nothing and reports false.
        return false;
    }

    // Decodes an XOR-masked slice of the given table.
    private static String decode(short[] data, int start, int end, int key) {
        // The output length is end minus start. Each character is the table entry XORed with the
        // key, cut to 16 bits, so slice 23–29 yields 6 characters. An end beyond the table throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (data[start + index] ^ key);
        }
        return new String(chars);
    }

    // Only callbacks of the currently active channel are forwarded.
    final class RewardAdCallback extends AdLoaderBase implements AdLoadListener {
        /**
         * The channel that created this callback; every event compares it with the loader's
         * current channel.
         */
        private final int requestId;

        public RewardAdCallback(int channel, AdLoader adLoader) {
            super(channel, adLoader);
            this.requestId = channel;
        }

        @Override
        public final void onAdClick(long time) {
            // Events from an ad whose channel is no longer current are dropped.
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            // Here a click records a frequency hit. A shown and then clicked ad therefore records
            // two hits, one from onAdShow and one from this method.
            FrequencyManager.getInstance().recordSlotHit(RewardAdLoader.this.posId);
            RewardAdLoader.this.notifyAdClick(time);
        }

        @Override
        public final void onVideoClosed(long time) {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            // Passes the close time through unchanged.
            RewardAdLoader.this.notifyVideoClosed(time);
        }

        @Override
        public final void onAdReady() {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            // Readiness can reach the caller both from this callback and from the loader's state
            // listener.
            RewardAdLoader.this.notifyAdReady();
        }

        @Override
        public final void onAdClosed() {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            // Unlike onAdDismissed, a plain close records no frequency miss.
            RewardAdLoader.this.notifyAdClosed();
        }

        @Override
        public final void onVideoError(String msg) {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            RewardAdLoader.this.notifyVideoError(msg);
        }

        @Override
        public final void onReward(Object... objArr) {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            // The reward arguments are passed through as given, with no checks on their count or
            // types.
            RewardAdLoader.this.notifyReward(objArr);
        }

        @Override
        public final void onAdShow() {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            // A show counts as a hit for this position before the caller is told.
            FrequencyManager.getInstance().recordSlotHit(RewardAdLoader.this.posId);
            RewardAdLoader.this.notifyAdShow();
        }

        @Override
        public final void onAdDismissed() {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }

            // A dismissal counts as a miss for this position before the caller is told.
            FrequencyManager.getInstance().recordSlotMiss(RewardAdLoader.this.posId);
            RewardAdLoader.this.notifyAdDismissed();
        }

        @Override
        public final void onLandingPageOpen() {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            RewardAdLoader.this.notifyLandingPageOpen();
        }

        @Override
        public final void onVideoStart() {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            RewardAdLoader.this.notifyVideoStart();
        }

        @Override
        public final void onVideoComplete() {
            if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                return;
            }
            RewardAdLoader.this.notifyVideoComplete();
        }

        @Override
        public final void onAdFailed(int errorCode, String errorMsg) {
            // Logs the error code, the error text and the adapter's current status under a decoded
            // tag.
            LoganLogger.debug(decode(CALLBACK_LOG_CHARS, 35, 52, 275), new StringBuilder(decode(CALLBACK_LOG_CHARS, 0, 16, 1022)).append(errorCode).append(decode(CALLBACK_LOG_CHARS, 16, 21, 1138)).append(errorMsg).append(decode(CALLBACK_LOG_CHARS, 21, 35, 422)).append(RewardAdLoader.this.getStatus()).toString());
            // With status 1 the failure goes to AdLoaderBase.onAdFailed with no channel check.
            // With any other status it is logged together with both channel numbers, then reported
            // through notifyAdError, but only when this callback's channel is the current one.
            if (1 != RewardAdLoader.this.getStatus()) {
                LoganLogger.debug(decode(CALLBACK_LOG_CHARS, 68, 85, 7591), new StringBuilder(decode(CALLBACK_LOG_CHARS, 52, 60, 6907)).append(this.requestId).append(decode(CALLBACK_LOG_CHARS, 60, 68, 7232)).append(RewardAdLoader.this.loader.getCurrentChannel()).toString());
                if (this.requestId != RewardAdLoader.this.loader.getCurrentChannel()) {
                    return;
                }
                RewardAdLoader.this.notifyAdError(errorCode, errorMsg);
                return;
            }
            super.onAdFailed(errorCode, errorMsg);
        }
    }
}
