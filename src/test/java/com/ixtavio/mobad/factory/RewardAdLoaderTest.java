/*
 * Drives RewardAdLoader over two fake networks registered in a ProviderRegistry under channels 2
 * and 1. rewardVideo lists channel 2 first, with percent 100 and "tt-pos", and channel 1 second,
 * with percent 0 and "own-pos". Each Network's video records its token in loads and reports
 * failure or readiness at once inside doLoad. Each test idles the main looper once after loadAd
 * and once after show so that posted callbacks run, then compares loads and events. The tests show
 * a failing channel handing on to the next one, and that only the last failure reaches the
 * listener.
 */
package com.ixtavio.mobad.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.factory.loader.RewardAdLoader;
import com.ixtavio.mobad.factory.loader.impl.ListLoader;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;
import com.ixtavio.mobad.statead.BaseRewardAdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The multi-channel reward video: its channels, readiness and show.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    /**
     * Tokens in the order the videos were asked to load. The first test shows they equal the
     * strategy entries' position ids, so the list records which channels were tried.
     */
    private final List<String> loads = new ArrayList<String>();

    /** A network whose reward videos fail with the given code, or load when it is 0. */
    private final class Network implements AdFactory {
        /**
         * 0 means the video loads; any other value is passed as the failure code.
         */
        private final int errorCode;

        Network(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public RewardVideoAd createVideoAd(Context context, String posId, String token, boolean isPortrait, AdLoadListener listener) {
            // doLoad returns true in both branches, so the outcome reaches the loader only through
            // the notify calls.
            return new BaseRewardAdAdapter(listener) {
                @Override
                protected boolean doLoad(String adId) {
                    loads.add(token);
                    if (errorCode != 0) {
                        notifyLoadFailed(errorCode, "no fill");
                    } else {
                        // Loaded is reported before ready, in that order.
                        notifyAdLoaded();
                        notifyAdReady();
                    }
                    return true;
                }

                @Override
                protected boolean doShow(boolean mute) {
                    // show reports the ad as shown at once; mute is ignored.
                    notifyAdShow();
                    return true;
                }
            };
        }

        @Override
        public void init(Context context, String appId, String channel, String appSecretKey, boolean enableCarrier) {
        }

        @Override
        public AdResult queryResult(Context context) {
            return new AdResult(true, "");
        }

        @Override
        public com.ixtavio.mobad.ad.splash.AdResult createRewardVideoAd(Activity activity, String posId, String token, boolean isPortrait, AdMaterial material, AdListener listener) {
            // Every other format gives null; these tests build only reward videos.
            return null;
        }

        @Override
        public FeedAd createFeedAd(Context context, String posId, String token, int width, int height, AdRequestParams params) {
            return null;
        }

        @Override
        public PopupAd createSplashAd(Activity activity, String posId, String token, PopupAdListener listener) {
            return null;
        }

        @Override
        public InterstitialAd createNativeAd(Activity activity, String posId, String token, boolean isPortrait, InterstitialAdListener listener) {
            return null;
        }

        @Override
        public TemplateAd createDrawAd(Context context, AdRequestConfig config, String posId, String token, AdCallback callback) {
            return null;
        }

        @Override
        public ActivityAd createInterstitialAd(Activity activity, String posId, String token, boolean isPortrait, ActivityAdListener listener) {
            return null;
        }

        @Override
        public void release() {
        }
    }

    /**
     * Records only ready, failures with their code, and show, so events holds only these three
     * kinds.
     */
    private final AdLoadListener listener = new AdLoadListener() {
        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdFailed(int errorCode, String errorMsg) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick(long time) {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError(String msg) {
        }

        @Override
        public void onVideoClosed(long time) {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onLandingPageOpen() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onReward(Object... objects) {
        }
    };

    private RewardVideoAd rewardVideo(int firstNetworkError, int secondNetworkError) {
        ProviderRegistry registry = new ProviderRegistry();
        registry.registerProvider(context, 2, new Network(firstNetworkError));
        registry.registerProvider(context, 1, new Network(secondNetworkError));
        // Entries are (channel, position id, percent, per-channel timeout of 3000 ms, 0, 0).
        // Channel 2 comes first in the list, and the copy into an ArrayList gives a mutable list.
        List<ChannelStrategyEntry> channels = new ArrayList<ChannelStrategyEntry>(Arrays.asList(
                new ChannelStrategyEntry(2, "tt-pos", 100, 3000L, 0, 0),
                new ChannelStrategyEntry(1, "own-pos", 0, 3000L, 0, 0)));
        return new RewardAdLoader(context, "pos-reward", new ListLoader(5000), listener, channels, null, registry);
    }

    @Test
    public void aFailingFirstChannelHandsOnAndTheSecondChannelsAdIsReadyAndShows() {
        // Channel 2 fails with 40001; channel 1 loads.
        RewardVideoAd ad = rewardVideo(40001, 0);

        ad.loadAd();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Both channels were tried, in list order.
        assertEquals(Arrays.asList("tt-pos", "own-pos"), loads);
        // The first channel's 40001 never reaches the listener; only the final ready does.
        assertEquals(Arrays.asList("ready"), events);
        assertTrue(ad.isAdReady());

        // show reaches the ad that became ready, channel 1's.
        ad.show(false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("ready", "show"), events);
    }

    @Test
    public void whenEveryChannelFailsTheLastErrorReachesTheListener() {
        // Both fail: 40001 from channel 2, then 10400 from channel 1.
        RewardVideoAd ad = rewardVideo(40001, 10400);

        ad.loadAd();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Only the last channel's code arrives, once; 40001 is swallowed.
        assertEquals(Arrays.asList("failed 10400"), events);
        assertEquals(false, ad.isAdReady());
    }
}
