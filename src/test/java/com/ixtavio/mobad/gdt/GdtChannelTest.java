/*
 * Runs every ad format through DefaultAdFactory against the shared ChannelFixture, each format's
 * position served only by Channel.GDT at 100 percent, and checks the callback order and the
 * network log. setUp builds positions named pos-<format> whose GDT position id is gdt-<format>,
 * plus two fallback positions; tearDown stops the fixture. events is the fixture's own list, so
 * these listeners and the fixture's RewardRecorder write where fixture.assertEvents reads. Each
 * test waits with fixture.await. The banner, splash and express views are attached through the
 * fixture before their show events are expected.
 */
package com.ixtavio.mobad.gdt;

import static com.ixtavio.mobad.tt.ChannelFixture.channel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdErrorInfo;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdViewHolder;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.FeedAdItem;
import com.ixtavio.mobad.ad.nativead.INativeAd;
import com.ixtavio.mobad.ad.nativead.INativeAdListener;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.factory.DefaultAdFactory;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;
import com.ixtavio.mobad.tt.ChannelFixture;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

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
 * The GDT channel (3): each format that a strategy gives to it loads from the GDT network, calls
 * back and shows; a network error hands the request on to the next channel.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtChannelTest {
    private final ChannelFixture fixture = new ChannelFixture();
    /**
     * An alias, not a copy, of the fixture's list.
     */
    private final List<String> events = fixture.events;

    @Before
    public void setUp() throws Exception {
        Map<String, List<ChannelStrategy>> positions = new HashMap<String, List<ChannelStrategy>>();
        // Six formats give six positions, each with a single GDT entry.
        for (String format : Arrays.asList("banner", "popup", "reward", "splash", "native", "express")) {
            positions.put("pos-" + format, Collections.singletonList(channel(Channel.GDT, "gdt-" + format, 100)));
        }
        // The first GDT entry has an empty position id and is followed by a TT entry at percent 0.
        // The fallback test expects the GDT load to be logged, then the TT load for tt-fallback.
        positions.put("pos-fallback", Arrays.asList(channel(Channel.GDT, "", 100), channel(Channel.TT, "tt-fallback", 0)));
        // Only a GDT entry is listed; the failure that follows is checked in the express fallback
        // test.
        positions.put("pos-express-fallback", Collections.singletonList(channel(Channel.GDT, "", 100)));
        fixture.start(positions);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void bannerLoadsCallsBackAndShowsOnScreen() throws Exception {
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
        fixture.await(() -> events.contains("ready"));
        // The banner view is attached after ready, and shown is expected once it is on screen.
        fixture.attach(ad.getView());

        fixture.assertEvents("ready", "shown");
        // The network log must hold the strategy's GDT position id, showing that it reached the
        // network.
        assertTrue(fixture.networkLog().contains("[gdt-network] load posId=gdt-banner"));
    }

    @Test
    public void interstitialLoadsThenOpensAndCloses() throws Exception {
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
        assertTrue(ad.isReady());
        ad.show();
        // Runs the work that show posts so that shown is recorded.
        fixture.idle();

        fixture.assertEvents("ready", "shown");
    }

    @Test
    public void rewardVideoShowsAndRewards() throws Exception {
        RewardVideoAd ad = DefaultAdFactory.getInstance().newRewardVideoAd(fixture.activity, "pos-reward", new ChannelFixture.RewardRecorder(events));

        ad.loadAd();
        fixture.await(() -> events.contains("ready"));
        assertTrue(ad.isAdReady());
        ad.show(false);
        // Waits for the recorder's last event, since complete and reward arrive in between.
        fixture.await(() -> events.contains("video closed"));

        fixture.assertEvents("ready", "show", "complete", "reward", "video closed");
    }

    @Test
    public void splashPresentsOnceVisibleAndIsDismissed() throws Exception {
        AdMaterial material = new AdMaterial();
        // Set on the material before the load; the load itself is given 5000 ms.
        material.fetchDelay = 3000;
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

        ad.loadAd(5000);
        fixture.await(ad::isReady);
        fixture.attach(ad.getView());
        // Calls showWindow on every poll round until show is recorded, so visibility is dispatched
        // again after each round of posted work.
        fixture.await(() -> {
            fixture.showWindow();
            return events.contains("show");
        });
        // Advances the looper by 1 s; dismiss must then arrive with no user action.
        fixture.idleFor(1000);

        fixture.assertEvents("success", "show", "dismiss");
    }

    @Test
    public void nativeUnifiedAdLoadsAndIsExposedAndClickedOnceBound() throws Exception {
        // A one-element array lets the anonymous listener hand the item out, since a captured
        // local must be effectively final.
        final INativeAd[] loaded = new INativeAd[1];
        FeedAd ad = DefaultAdFactory.getInstance().newNativeAd(fixture.context, "pos-native", new AdRequestParams() {
            @Override
            public void onAdLoaded(List<FeedAdItem> items) {
                loaded[0] = (INativeAd) items.get(0);
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                events.add("failed " + errorCode);
            }
        });

        ad.loadAd();
        fixture.await(() -> loaded[0] != null);
        INativeAd item = loaded[0];
        // Set before binding so that no callback from bindAdToView or the click is missed.
        item.setListener(new INativeAdListener() {
            @Override
            public void onAdExpose() {
                events.add("expose");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                events.add("error " + errorCode);
            }
        });
        NativeAdContainer container = new NativeAdContainer(fixture.activity);
        View title = new View(fixture.activity);
        container.addView(title);
        item.bindAdToView(fixture.activity, container, Collections.singletonList(title));
        // The container is never attached to a window, yet expose must come before click.
        title.performClick();

        fixture.assertEvents("expose", "click");
        // The title carries the strategy's GDT position id gdt-native.
        assertTrue(item.getTitle().contains("gdt-native"));
    }

    @Test
    public void nativeExpressAdRendersAndIsExposedOnScreen() throws Exception {
        final AdViewHolder[] rendered = new AdViewHolder[1];
        // newSplashAd gives the TemplateAd here, rendered at 640 × 360.
        TemplateAd ad = DefaultAdFactory.getInstance().newSplashAd(fixture.context, "pos-express",
                new AdRequestConfig.Builder().setWidth(640).setHeight(360).build(), new AdCallback() {
                    @Override
                    public void onAdShow(AdViewHolder holder) {
                        events.add("show");
                    }

                    @Override
                    public void onAdClick(AdViewHolder holder) {
                        events.add("click");
                    }

                    @Override
                    public void onAdClosed(AdViewHolder holder) {
                        events.add("closed");
                    }

                    @Override
                    public void onRenderSuccess(AdViewHolder holder) {
                        events.add("rendered");
                        rendered[0] = holder;
                    }

                    @Override
                    public void onRenderFail(AdErrorInfo errorInfo, AdViewHolder holder) {
                        events.add("render failed " + errorInfo.code);
                    }
                });

        ad.loadAd();
        fixture.await(() -> rendered[0] != null);
        // The rendered view is attached after rendering, and show is expected only then.
        fixture.attach(rendered[0].getView());

        fixture.assertEvents("rendered", "show");
    }

    @Test
    public void aNetworkErrorReachesTheLoaderAsAFailureAndTheNextChannelServes() throws Exception {
        RewardVideoAd ad = DefaultAdFactory.getInstance().newRewardVideoAd(fixture.activity, "pos-fallback", new ChannelFixture.RewardRecorder(events));

        ad.loadAd();
        fixture.await(() -> events.contains("ready"));

        fixture.assertEvents("ready");
        // The GDT failure must not reach the listener as a failure.
        assertTrue(!events.toString().contains("failed"));
        String log = fixture.networkLog();
        // The GDT load must be logged, and the TT load for tt-fallback after it. On failure the
        // whole log is the message.
        int gdt = log.indexOf("[gdt-network] load posId=");
        int tt = log.indexOf("[tt-network] load codeId=tt-fallback");
        assertTrue(log, gdt >= 0 && tt > gdt);
    }

    @Test
    public void aFailingExpressChannelHandsOnToTheNextChannel() throws Exception {
        DefaultAdFactory.getInstance().newSplashAd(fixture.context, "pos-express-fallback",
                new AdRequestConfig.Builder().setWidth(640).setHeight(360).build(), new AdCallback() {
                    @Override
                    public void onAdShow(AdViewHolder holder) {
                    }

                    @Override
                    public void onAdClick(AdViewHolder holder) {
                    }

                    @Override
                    public void onAdClosed(AdViewHolder holder) {
                    }

                    @Override
                    public void onRenderSuccess(AdViewHolder holder) {
                        events.add("rendered");
                    }

                    @Override
                    public void onRenderFail(AdErrorInfo errorInfo, AdViewHolder holder) {
                        events.add("render failed " + errorInfo.code);
                    }
                }).loadAd();
        // Waits for the first event only; the next line proves that no second one arrived.
        fixture.await(() -> !events.isEmpty());

        // The GDT network refused first; the failure reported is the next (own) channel's "no ad".
        assertTrue(fixture.networkLog(), fixture.networkLog().contains("[gdt-network] load posId="));
        fixture.assertEvents("render failed 10003");
        // A single event shows that the GDT refusal was not reported as well.
        assertEquals(1, events.size());
    }
}
