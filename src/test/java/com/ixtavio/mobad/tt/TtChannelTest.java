/*
 * Runs each ad format on the TT channel through DefaultAdFactory, with ChannelFixture starting the
 * SDK with one position per format. Each position's strategy lists TT at 100 percent, and the
 * fixture appends UNION at 0 percent and sets the server's adErrorCode to 10003. So a load that
 * succeeds has come from TT. Each test loads, waits on the shared events list, attaches or shows
 * the ad, then checks the callback order with assertEvents. assertEvents only requires the given
 * events to appear in that order, so extra events do not fail a test. networkLog holds a copy of
 * standard output, so tests can also check which code id TT was asked for.
 */
package com.ixtavio.mobad.tt;

import static com.ixtavio.mobad.tt.ChannelFixture.channel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.FeedAdItem;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.factory.DefaultAdFactory;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TT channel (2): each format that a strategy gives to it loads from the TT network, calls back
 * and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TtChannelTest {
    private final ChannelFixture fixture = new ChannelFixture();
    /**
     * Shares the fixture's list, so listeners here and the fixture's RewardRecorder write to the
     * list that assertEvents reads.
     */
    private final List<String> events = fixture.events;

    @Before
    public void setUp() throws Exception {
        Map<String, List<ChannelStrategy>> positions = new HashMap<String, List<ChannelStrategy>>();
        // Position ids are "pos-" plus the format and TT code ids are "tt-" plus the format. For
        // example, pos-banner asks TT for tt-banner, which the banner test looks for in the
        // network log.
        for (String format : Arrays.asList("banner", "popup", "video", "reward", "splash", "feed")) {
            positions.put("pos-" + format, Collections.singletonList(channel(Channel.TT, "tt-" + format, 100)));
        }
        // pos-refused gives TT an empty code id; the failure test expects TT to be asked anyway
        // and the load to fail.
        positions.put("pos-refused", Collections.singletonList(channel(Channel.TT, "", 100)));
        fixture.start(positions);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void bannerExpressLoadsCallsBackAndShowsOnScreen() throws Exception {
        ActivityAd ad = DefaultAdFactory.getInstance().newActivityAd(fixture.activity, "pos-banner", new ActivityAdListener() {
            @Override
            public void onAdReady() {
                events.add("ready");
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                events.add("error " + errorCode);
            }
        });

        ad.loadWithConfig();
        // The view is attached only after ready, so shown can follow ready in the recorded order.
        fixture.await(() -> events.contains("ready"));
        // attach adds the view to the activity's content if it has no parent and then idles the
        // main looper.
        fixture.attach(ad.getView());

        fixture.assertEvents("ready", "shown");
        // The copied output holds a line for each network request; this one shows TT was asked
        // with the banner position's code id.
        assertTrue(fixture.networkLog().contains("[tt-network] load codeId=tt-banner"));
    }

    @Test
    public void interactionExpressLoadsThenShowsAsAPopup() throws Exception {
        PopupAd ad = DefaultAdFactory.getInstance().newInterstitialAd(fixture.activity, "pos-popup", new PopupAdListener() {
            @Override
            public void onAdReady() {
                events.add("ready");
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                events.add("error " + errorCode);
            }
        });

        ad.loadWithConfig();
        fixture.await(() -> events.contains("ready"));
        // Once ready has been delivered, the ad must report itself ready before show is called.
        assertTrue(ad.isReady());
        ad.show();
        // Drains the main looper after show, so callbacks queued there are delivered before the
        // events are checked.
        fixture.idle();

        fixture.assertEvents("ready", "shown");
    }

    @Test
    public void fullScreenVideoLoadsShowsAndReportsItsEnd() throws Exception {
        InterstitialAd ad = DefaultAdFactory.getInstance().newSplashSlotAd(fixture.activity, "pos-video", new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                events.add("ready");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onVideoComplete() {
                events.add("complete");
            }
        });

        ad.loadAd();
        fixture.await(() -> events.contains("ready"));
        assertTrue(ad.isAdReady());
        ad.show();
        // Waits until the video has played and closed; the expected order puts complete before
        // closed.
        fixture.await(() -> events.contains("closed"));

        fixture.assertEvents("ready", "show", "complete", "closed");
    }

    @Test
    public void rewardVideoShowsAndHandsOnTheVerifiedReward() throws Exception {
        RewardVideoAd ad = DefaultAdFactory.getInstance().newRewardVideoAd(fixture.activity, "pos-reward", new ChannelFixture.RewardRecorder(events));

        ad.loadAd();
        fixture.await(() -> events.contains("ready"));
        assertTrue(ad.isAdReady());
        ad.show(false);
        fixture.await(() -> events.contains("closed"));

        // The reward arrives between complete and closed, recorded by RewardRecorder's onReward.
        fixture.assertEvents("ready", "show", "complete", "reward", "closed");
    }

    @Test
    public void aTtErrorWithNoChannelLeftFailsTheLoad() throws Exception {
        RewardVideoAd ad = DefaultAdFactory.getInstance().newRewardVideoAd(fixture.activity, "pos-refused", new ChannelFixture.RewardRecorder(events));

        ad.loadAd();
        // events is matched as a string because the test fixes only the "failed" prefix, not the
        // error code.
        fixture.await(() -> events.toString().contains("failed"));

        // Exactly one event: no ready or show came before the failure.
        assertTrue(events.toString(), events.size() == 1 && events.get(0).startsWith("failed "));
        // A failed load leaves the ad not ready.
        assertTrue(!ad.isAdReady());
        // The codeId prefix with no value after it shows that TT was asked even though its
        // position id was empty.
        assertTrue(fixture.networkLog().contains("[tt-network] load codeId="));
    }

    @Test
    public void splashLoadsIntoItsViewShowsAndIsDismissedWhenItsTimeIsOver() throws Exception {
        AdMaterial material = new AdMaterial();
        material.fetchTimeout = 3000;
        AdResult ad = DefaultAdFactory.getInstance().newDrawAd(fixture.activity, "pos-splash", new AdListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                events.add("fail " + errorCode);
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onDismiss() {
                events.add("dismiss");
            }
        }, material);

        // The material carries a 3000 ms fetch timeout, while loadAd itself is given 5000 ms.
        ad.loadAd(5000);
        fixture.await(() -> events.contains("success"));
        // As with the banner, the splash view goes into the content before show is awaited.
        fixture.attach(ad.getView());
        fixture.await(() -> events.contains("show"));
        // One more second of main-looper time is what this test gives the splash to end and report
        // dismiss.
        fixture.idleFor(1000);

        fixture.assertEvents("success", "show", "dismiss");
    }

    @Test
    public void feedAdsLoadAndEachShowsOnceItsViewsAreRegistered() throws Exception {
        final NativeAdData[] loaded = new NativeAdData[1];
        // The feed ad is created with the application context, unlike the other formats, which
        // take the activity.
        FeedAd ad = DefaultAdFactory.getInstance().newNativeAd(fixture.context, "pos-feed", new AdRequestParams() {
            @Override
            public void onAdLoaded(List<FeedAdItem> items) {
                events.add("loaded " + items.size());
                // Keeps the first item; the load is expected to deliver three, as "loaded 3" below
                // requires.
                loaded[0] = (NativeAdData) items.get(0);
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                events.add("failed " + errorCode);
            }
        });

        ad.loadAd();
        fixture.await(() -> loaded[0] != null);
        NativeAdData item = loaded[0];
        item.setAdInteractionListener(new NativeAdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }
        });
        FrameLayout container = new FrameLayout(fixture.activity);
        View title = new View(fixture.activity);
        container.addView(title);
        // Registers title as the interaction view inside container; the expected order then has
        // show before the click that follows.
        item.registerInteractionViews(fixture.activity, container, Collections.singletonList(title));
        title.performClick();
        fixture.idle();

        fixture.assertEvents("loaded 3", "show", "click");
        // The first item's title is "Ad " plus the code id and index, "Ad tt-feed#0".
        assertEquals("Ad tt-feed#0", item.getTitle());
    }
}
