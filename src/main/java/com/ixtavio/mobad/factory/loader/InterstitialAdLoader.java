/*
 * Loads an activity-style ad for one placement and reports its life to the listener held by
 * StatActivityAd. The constructor picks ExtAdLoader or DefaultAdLoader as the delegate, sharing
 * one AdCreator, AdLoadMonitor and state listener. startLoad refuses a placement marked in the
 * static loadStateMap, or a container in the screen cutout; otherwise it starts the delegate and
 * schedules one retry task. markFinished writes to that map, which every instance shares, so later
 * loaders for the same placement id are refused too. LoaderListener passes a channel's callbacks
 * on only when its slot id is the delegate's current channel.
 */
package com.ixtavio.mobad.factory.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.device.ScreenUtils;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.factory.ProviderRegistry;
import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.factory.loader.core.AdLoaderBase;
import com.ixtavio.mobad.factory.loader.core.DefaultAdLoader;
import com.ixtavio.mobad.factory.loader.core.ExtAdLoader;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.factory.loader.request.ExtRequestItem;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.ServiceExecutor;
import com.ixtavio.mobad.service.frequency.FrequencyManager;
import com.ixtavio.mobad.service.strategy.StrategyManager;
import com.ixtavio.mobad.service.strategy.StrategyManager;
import com.ixtavio.mobad.statead.StatActivityAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 各渠道广告加载器
 */
public final class InterstitialAdLoader extends StatActivityAd {
    /**
     * Read only through decode, which takes a slice from start up to end and XORs each element
     * with a key.
     */
    private static short[] encodedStrings = {3449, 3450, 3445, 3445, 3454, 3433, 3387, 3432, 3443, 3444, 3436, 3405, 3442, 3454,
            3436, 865, 864, 873, 864, 866, 868, 881, 874, 887, 805, 871, 868, 875, 875, 864, 887, 6731, 6730, 6723,
            6730, 6728, 6734, 6747, 6720, 6749, 6671, 6733, 6734, 6721, 6721, 6730, 6749, 9093, 9107, 9090, 9140, 9111,
            9112, 9112, 9107, 9092, 9141, 9113, 9088, 9107, 9092, 9107, 9106, 9174, 9094, 9113, 9093, 9151, 9106, 9163,
            6181, 6180, 6189, 6180, 6182, 6176, 6197, 6190, 6195, 6241, 6179, 6176, 6191, 6191, 6180, 6195, 9865, 9864,
            9857, 9864, 9866, 9868, 9881, 9858, 9887, 9933, 9871, 9868, 9859, 9859, 9864, 9887, 5990, 5991, 5998, 5991,
            5989, 5987, 6006, 5997, 6000, 5922, 5984, 5987, 5996, 5996, 5991, 6000, 2727, 2749, 2700, 2735, 2720, 2720,
            2731, 2748, 2701, 2721, 2744, 2731, 2748, 2731, 2730, 2803, 2057, 2056, 2049, 2056, 2058, 2060, 2073, 2050,
            2079, 2125, 2063, 2060, 2051, 2051, 2056, 2079, 9603, 9608, 9611, 9608, 9606, 9603, 9062, 9063, 9070, 9063,
            9061, 9059, 9078, 9069, 9072, 8994, 9056, 9059, 9068, 9068, 9063, 9072, 3823, 3833, 3811, 3766, 3813, 3838,
            3833, 3811, 3834, 3826, 3761, 3810, 3766, 3814, 3834, 3831, 3823, 3766, 3831, 3826, 3766, 3833, 3832, 3766,
            3810, 3838, 3827, 3766, 3810, 3833, 3814, 3766, 3839, 3832, 3766, 3810, 3838, 3827, 3766, 3813, 3838, 3831,
            3814, 3827, 3826, 3766, 3813, 3829, 3812, 3827, 3827, 3832, 3766, 3835, 3833, 3828, 3839, 3834, 3827};
    // 已结束加载的广告位
    private static Map<String, Boolean> loadStateMap = new ConcurrentHashMap<>();
    AdContainerView adContainer;
    Context appContext;
    /**
     * Holds the pending retry task, or null when none is pending; releaseTimer sets it back to
     * null.
     */
    DelayedTask retryTimer;
    String placementId;
    private AdLoader<ActivityAd> adDelegate;

    /**
     * channels and strategyEntry go to the delegate unchanged; the container is built on the
     * activity, while appContext keeps the application context for the cutout check.
     */
    public InterstitialAdLoader(Activity activity, String placementId, AdRequestItem sdkCfgRequest, ActivityAdListener outListener, List<StrategyManager.ChannelStrategyEntry> channels, StrategyManager.ChannelStrategyEntry strategyEntry, ProviderRegistry registry) {
        super(outListener);
        List<StrategyManager.ChannelStrategyEntry> channelList = channels;
        StrategyManager.ChannelStrategyEntry defaultEntry = strategyEntry;
        this.placementId = placementId;
        this.appContext = activity.getApplicationContext();
        this.adContainer = new AdContainerView(activity);
        AdCreator creator = new AdCreator(this, registry, activity, placementId);
        AdLoadMonitor monitor = new AdLoadMonitor(activity);
        AdInstance.AdStateListener stateListener = new AdInstance.AdStateListener() {
            // The listener has its own table and decode, with the same slice-and-XOR scheme as the
            // outer class.
            private static short[] encodedStrings = {1732, 1733, 1770, 1743, 1785, 1742, 1738, 1743, 1746, 3678, 3679, 3696, 3669,
                    3703, 3664, 3672, 3677, 3668, 3669, 3601, 3666, 3678, 3669, 3668, 3596, 823, 886, 872, 892, 827,
                    806, 2867, 2866, 2845, 2872, 2847, 2864, 2867, 2863, 2873};

            @Override
            public void onAdShown() {
                InterstitialAdLoader.logMessage(decode(31, 40, 2908));
                InterstitialAdLoader.this.notifyAdShown();
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                InterstitialAdLoader.logMessage(decode(9, 25, 3633) + errorCode + decode(25, 31, 795) + errorMsg);
                InterstitialAdLoader.this.notifyLoadFailed(errorCode, errorMsg);
            }

            @Override
            public void onAdLoaded() {
                // After the outer listener hears of the load, the delegate's current ad gives the
                // view shown in the container; that ad is used directly, so the delegate must have
                // set it before calling onAdLoaded.
                InterstitialAdLoader.logMessage(decode(0, 9, 1707));
                InterstitialAdLoader.this.notifyAdLoaded();
                LoganLogger.debug(InterstitialAdLoader.decode(15, 31, 773), InterstitialAdLoader.decode(0, 15, 3355));
                ActivityAd ad = InterstitialAdLoader.this.adDelegate.getCurrentAd();
                InterstitialAdLoader.this.adContainer.setAdView(ad.getAdView());
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        };
        // Only an ExtRequestItem gets the ExtAdLoader; any other request item, including its
        // subclasses other than ExtRequestItem, gets the DefaultAdLoader.
        if(sdkCfgRequest instanceof ExtRequestItem) {
            this.adDelegate = new ExtAdLoader<>(placementId, sdkCfgRequest.requestConfig, monitor, channelList, defaultEntry, creator, stateListener);
        } else {
            this.adDelegate = new DefaultAdLoader<>(placementId, sdkCfgRequest.requestConfig, monitor, channelList, defaultEntry, creator, stateListener);
        }

    }

    @Override
    public boolean isReady() {
        ActivityAd ad = this.adDelegate.getCurrentAd();
        // False while the delegate has no current ad.
        return ad != null?ad.isReady():false;
    }

    @Override
    public View getView() {
        return this.adContainer.getView();
    }

    @Override
    public void loadWithConfig() {
        this.loadAd(AdBlocker.getInstance().getActivityAdConfig());
    }

    @Override
    protected boolean startLoad(String appId, int adCount) {
        LoganLogger.debug(decode(156, 172, 8962), decode(150, 156, 9703));
        // A refused load also marks the placement finished, so every later startLoad for this
        // placement id is refused as well.
        if(this.hasLoadedFlag() || ScreenUtils.isViewInCutoutArea(this.appContext, this.adContainer.getView())) {
            this.markFinished();
            this.notifyError(11004, decode(172, 231, 3734));
            return false;
        }

        this.adDelegate.load(appId, adCount);
        // The retry task is created only when none is pending, so repeated loads do not stack
        // tasks; its delay is the placement's refresh interval from StrategyManager.
        if(this.retryTimer == null) {
            this.retryTimer = new DelayedTask(new LoadTask(this));
            this.retryTimer.postDelayed(StrategyManager.getRefreshInterval(this.placementId));
        }

        return true;
    }

    private void releaseTimer() {
        if(this.retryTimer != null) {
            this.retryTimer.cancel();
            // Besides cancelling, the task is removed from ServiceExecutor, and the field is
            // nulled so a later startLoad can schedule a new one.
            ServiceExecutor.removeTask(this.retryTimer);
            this.retryTimer = null;
        }

    }

    @Override
    public void release() {
        // The timer goes before the delegate and the container, so a pending retry cannot start a
        // load on a destroyed delegate.
        super.release();
        this.releaseTimer();
        this.adDelegate.destroy();
        this.adContainer.destroy();
    }

    @Override
    public int getAdType() {
        // A fixed type of zero for every loader of this class.
        return 0;
    }

    boolean hasLoadedFlag() {
        boolean result = false;

        try {
            // ConcurrentHashMap rejects a null key, so a null placementId throws here; the catch
            // logs it and the result stays false.
            if(loadStateMap.containsKey(this.placementId)) {
                result = loadStateMap.get(this.placementId).booleanValue();
            }
        } catch (Exception e) {
            LoganLogger.debug(decode(102, 118, 5890), "", e);
        }

        LoganLogger.debug(decode(134, 150, 2157), decode(118, 134, 2766) + result);
        return result;
    }

    static void logMessage(String msg) {
        LoganLogger.debug(decode(31, 47, 6703), msg);
    }

    @Override
    protected boolean isValid(String appId) {
        return false;
    }

    void markFinished() {
        try {
            // With a null placementId the append still works, but the put throws and is caught, so
            // the timer and container are left as they are.
            String message = new StringBuilder(decode(47, 70, 9206)).append(placementId).toString();
            LoganLogger.debug(decode(70, 86, 6209), message);
            loadStateMap.put(placementId, Boolean.TRUE);
            this.releaseTimer();
            if(this.adContainer != null) {
                this.adContainer.destroy();
            }
        } catch (Exception e) {
            LoganLogger.debug(decode(86, 102, 9965), "", e);
        }

    }

    void notifyLoadBlocked(String message) {
        // Uses the same code, 11004, as the refusal in startLoad.
        this.notifyError(11004, message);
    }

    /**
     * For example, decode(0, 3, k) builds three chars from elements 0, 1 and 2, each XORed with k;
     * an end below start or past the table throws.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Passes the callbacks of one channel, given by slotId, to the outer loader.
     */
    final class LoaderListener extends AdLoaderBase implements ActivityAdListener {
        private final int slotId;

        public LoaderListener(int slotId, AdLoader outAdLoaderBase) {
            super(slotId, outAdLoaderBase);
            this.slotId = slotId;
        }

        @Override
        public void onAdReady() {
            // A channel that is not current is ignored, so only the channel that the delegate
            // chose can report readiness.
            if(this.slotId != InterstitialAdLoader.this.adDelegate.getCurrentChannel()) {
                return;
            }

            // Readiness records a miss for the placement in FrequencyManager, and closing records
            // a hit.
            FrequencyManager.getInstance().recordSlotMiss(InterstitialAdLoader.this.placementId);
            InterstitialAdLoader.this.notifyAdReady();
        }

        @Override
        public void onAdClosed() {
            if(this.slotId != InterstitialAdLoader.this.adDelegate.getCurrentChannel()) {
                return;
            }

            FrequencyManager.getInstance().recordSlotHit(InterstitialAdLoader.this.placementId);
            InterstitialAdLoader.this.notifyAdClosed();
        }

        @Override
        public void onAdClicked() {
            if(this.slotId == InterstitialAdLoader.this.adDelegate.getCurrentChannel()) {
                InterstitialAdLoader.this.notifyAdClicked();
            }
        }

        @Override
        public void onAdShown() {
            if(this.slotId != InterstitialAdLoader.this.adDelegate.getCurrentChannel()) {
                return;
            }

            InterstitialAdLoader.this.notifyAdShown();
            // Once an ad is shown the retry task is dropped, so no further refresh load starts for
            // it.
            InterstitialAdLoader.this.releaseTimer();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // In state 1 every error goes to AdLoaderBase.onError, whatever its channel; in any
            // other state only the current channel's errors reach the outer listener.
            if(InterstitialAdLoader.this.getState() != 1) {
                if(this.slotId != InterstitialAdLoader.this.adDelegate.getCurrentChannel()) {
                    return;
                }

                InterstitialAdLoader.this.notifyError(errorCode, errorMsg);
            } else {
                super.onError(errorCode, errorMsg);
            }

        }
    }
}
