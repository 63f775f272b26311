/*
 * Runs each of the factory's popup, feed, template, native template and banner entries against an
 * AdServer that holds one position for each. start installs the app, starts the server, builds an
 * activity and initialises the factory, then waits for popup-1's strategy. Each test records its
 * listener callbacks as strings in events and drives the main looper through await until the
 * expected number has arrived, then compares the exact list. The native card test also counts the
 * click reports the server received. stop destroys the factory and stops the server.
 */
package com.ixtavio.mobad.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.mobad.ad.AdLogger;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdErrorInfo;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdTypeParams;
import com.ixtavio.mobad.ad.nativead.AdViewHolder;
import com.ixtavio.mobad.ad.nativead.FeedAdItem;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;

import org.cocos2dx.javascript.Start;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The factory's other entries, each through its loader to the SDK's own channel and the loopback
 * ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class MobAdFactoryEntriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by callbacks and read by await's conditions. Exact list comparisons make an extra or
     * a missing callback fail.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final MobAdFactoryImpl factory = new MobAdFactoryImpl();
    private AdServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        Start.Host.installApp();
        server = AdServer.start("popup-1", "feed-1", "template-1", "native-1", "banner-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        factory.initSdkWithListener(context, "app-1", AdLogger.DEFAULT);
        // Only popup-1's strategy is waited for before the tests begin.
        await(() -> AdBlocker.getInstance().getStrategy("popup-1", true) != null);
    }

    @After
    public void stop() {
        factory.destroy(context);
        server.stop();
    }

    /** Runs the main thread until done holds, for at most 10 s. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. On timeout it returns quietly and the caller's
        // assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs work posted after the condition became true, so callbacks queued
        // behind the awaited one still land before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPopupLoadsAndShows() throws Exception {
        PopupAd popup = factory.createPopupAd(activity, "popup-1", new PopupAdListener() {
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

        popup.loadWithConfig();
        await(() -> !events.isEmpty());
        // The first event must be ready, and the popup must agree that it is ready before show.
        assertTrue(popup.isReady());
        popup.show();
        // Waits for the event that show causes, on top of ready.
        await(() -> events.size() > 1);

        assertEquals(Arrays.asList("ready", "shown"), events);
    }

    @Test
    public void aFeedHandsOnTheServersAds() throws Exception {
        factory.createAdLoader(activity, "feed-1", new AdRequestParams() {
            @Override
            public void onAdLoaded(List<FeedAdItem> items) {
                events.add("loaded " + items.size());
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                events.add("failed " + errorCode);
            }
        }).loadAd();
        await(() -> !events.isEmpty());

        // The server's feed for feed-1 holds one item, so the count is 1.
        assertEquals(Arrays.asList("loaded 1"), events);
    }

    @Test
    public void aTemplateRendersItsAd() throws Exception {
        factory.createSplashAdWithTimeout(activity, "template-1", new AdRequestConfig.Builder().setWidth(320).setHeight(200).build(),
                new AdCallback() {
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
                        // Writing "no view" rather than failing here lets the list comparison show
                        // a holder that has no view.
                        events.add(holder.getView() != null ? "rendered" : "no view");
                    }

                    @Override
                    public void onRenderFail(AdErrorInfo errorInfo, AdViewHolder holder) {
                        events.add("render failed");
                    }
                }).loadAd();
        await(() -> !events.isEmpty());

        assertEquals(Arrays.asList("rendered"), events);
    }

    /** Clicks each view of the card that takes clicks (the card and its button); gives their number. */
    private static int clickAll(View view) {
        // A view counts only if it has click listeners and performClick returns true. The method
        // then recurses depth-first into ViewGroup children. Example: a card with a listener that
        // holds a button with a listener and a plain TextView gives 1 + 1 + 0 = 2.
        int clicks = view.hasOnClickListeners() && view.performClick() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clicks += clickAll(((ViewGroup) view).getChildAt(i));
        }
        return clicks;
    }

    /** A native ad listener that records each callback in events. */
    private NativeAd.NativeAdListener recorder() {
        return new NativeAd.NativeAdListener() {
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
            public void onAdClick() {
                events.add("click");
            }
        };
    }

    @Test
    public void eachCardTypeReportsItsShowAndItsClicksReachTheClickHandling() throws Exception {
        // Card types 1 to 5 share one position. events is cleared at the end of each round, so
        // each round's assertion sees only its own callbacks.
        for (int type = 1; type <= 5; type++) {
            NativeAd ad = factory.createNativeTemplateAd(activity, "native-1", type, new AdTypeParams(recorder()));

            ad.loadAd();
            // Waits for ready. Setting the card as content view puts it on screen, and the second
            // wait takes the show that follows.
            await(() -> !events.isEmpty());
            activity.setContentView(ad.getAdView());
            await(() -> events.size() > 1);

            // Every card type must have exactly two views that take clicks.
            assertEquals("card " + type, 2, clickAll(ad.getAdView()));
            assertEquals("card " + type, Arrays.asList("ready", "show", "click", "click"), events);
            events.clear();
        }
        // 5 cards × 2 clicks = 10 reports to the click monitor path for native-1. The exact ==
        // also fails on extra reports. The count is polled because the reports can land after the
        // click callbacks.
        BooleanSupplier allReported = () -> server.received().stream()
                .filter(path -> path.startsWith("/monitor/click?posId=native-1")).count() == 10;
        await(allReported);
        // On failure the message lists every path the server received.
        assertTrue(server.received().toString(), allReported.getAsBoolean());
    }

    @Test
    public void aBannerNativeAdGivesItsView() throws Exception {
        NativeAd ad = factory.createBannerAd(activity, "banner-1", recorder());

        ad.loadAd();
        await(() -> !events.isEmpty());

        // A banner reports only ready on load, and its view must exist without being attached.
        assertEquals(Arrays.asList("ready"), events);
        assertNotNull(ad.getAdView());
    }
}
