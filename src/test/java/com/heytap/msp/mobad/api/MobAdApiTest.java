/*
 * Drives the ad API end to end under Robolectric against a loopback ad server that serves three
 * placement ids. Before each test the server starts, a plain activity is built, the ad manager is
 * initialised, and setup waits until the blocker holds a strategy for banner-1. Listener callbacks
 * append short strings to one shared events list. Each test moves forward by running the main
 * looper through await until the list reaches its next length, then compares the whole list in
 * order. After each test the manager's factory is destroyed before the server stops, so the next
 * test starts with a new server and a new init.
 */
package com.heytap.msp.mobad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.ixtavio.mobad.activity.VideoActivity;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The API the shell's ads call, after the SDK init of the program's start, over the SDK's own
 * channel and the loopback ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class MobAdApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets await read the size while callbacks append. The assertions check
     * the order of the entries as well as their content.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Created in start and stopped in stop. Tests set its adErrorCode or answerDelayMillis before
     * they call loadAd.
     */
    private AdServer server;
    /**
     * Hosts every ad built here, and its content view is the parent the banner's view is added to.
     */
    private Activity activity;

    /**
     * The banner listener shared by the banner tests. It records every callback except the
     * message-only failure overload, so one failed load shows up as a single "failed <code>"
     * entry.
     */
    private final IBannerAdListener bannerListener = new IBannerAdListener() {
        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        // Left empty so that a failure is recorded once, through the overload that carries the
        // code.
        @Override
        public void onAdFailed(String msg) {
        }

        @Override
        public void onAdFailed(int code, String msg) {
            events.add("failed " + code);
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }
    };

    @Before
    public void start() throws Exception {
        // The order matters: the server runs before init, and the wait below only ends when a
        // strategy for banner-1 can be read. Loads in the tests therefore start after that point.
        Start.Host.installApp();
        server = AdServer.start("banner-1", "video-1", "reward-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobAdManager.getInstance().init(context, "app-1");
        await(() -> AdBlocker.getInstance().getStrategy("banner-1", true) != null);
    }

    @After
    public void stop() {
        // The factory is torn down while the server is still up, and only then is the server
        // stopped.
        MobAdManager.getInstance().getFactory().destroy(context);
        server.stop();
    }

    /** Runs the main thread until done holds, for at most 10 s. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Each pass runs pending main-looper work and then sleeps 20 ms. 500 passes of 20 ms give
        // the 10 s cap, counting the sleeps only. On timeout it returns without failing, and the
        // assertion that follows reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more drain runs anything that was posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, in child order, it returns the first view of the given type, or null. When text
     * is null any view of that type matches. Otherwise the view must also be a TextView whose text
     * equals text exactly, and a non-TextView type would throw on the cast.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBannerLoadsShowsOnScreenAndReportsItsClickAndClose() throws Exception {
        BannerAd banner = new BannerAd(activity, "banner-1");
        banner.setAdListener(bannerListener);

        banner.loadAd();
        // Each await waits for one more event. Here the load is expected to produce "ready".
        await(() -> !events.isEmpty());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getAdView());
        // "show" is expected only once the banner's view is attached under the activity's content.
        await(() -> events.size() > 1);
        // The first ImageView in the banner stands for the creative, and clicking it should add
        // "click".
        find(banner.getAdView(), ImageView.class, null).performClick();
        await(() -> events.size() > 2);
        // The close control is matched by its one-character text. Clicking it should add "close".
        find(banner.getAdView(), TextView.class, "\u00d7").performClick();
        await(() -> events.size() > 3);

        assertEquals(Arrays.asList("ready", "show", "click", "close"), events);
        // Proves the load went over the network to the server's ad path and not to some local
        // source.
        assertTrue(server.received().contains("/ad"));
    }

    @Test
    public void anAdErrorOfTheServerReachesTheBannerListenerAsAFailedLoad() throws Exception {
        // The server answers the ad request with this error code, and the listener is expected to
        // get that same code, 10003.
        server.adErrorCode = 10003;
        BannerAd banner = new BannerAd(activity, "banner-1");
        banner.setAdListener(bannerListener);

        banner.loadAd();
        await(() -> !events.isEmpty());

        assertEquals(Arrays.asList("failed 10003"), events);
    }

    @Test
    public void aServerAnsweringLaterThanTheStrategysChannelTimeoutFailsTheLoadAtThatTimeout() throws Exception {
        // The answer is held for 6000 ms, which is longer than the timeout the test expects the
        // strategy to set.
        server.answerDelayMillis = 6000;
        BannerAd banner = new BannerAd(activity, "banner-1");
        banner.setAdListener(bannerListener);

        banner.loadAd();
        // idleFor advances the looper's virtual clock. After 4900 ms nothing may have been
        // reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(events.isEmpty());
        // At 5100 ms total the load must have failed. That places the timeout between 4900 and
        // 5100 ms, reported with code -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(Arrays.asList("failed -1"), events);
    }

    @Test
    public void anInterstitialPlaysOnTheVideoScreenAndItsCloseReachesTheListener() throws Exception {
        InterstitialVideoAd ad = new InterstitialVideoAd(activity, "video-1", new IInterstitialVideoAdListener() {
            @Override
            public void onAdReady() {
                events.add("ready");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdFailed(int code, String msg) {
                events.add("failed " + code);
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onVideoPlayComplete() {
                events.add("complete");
            }
        });
        ad.loadAd();
        await(() -> !events.isEmpty());

        // showAd is expected to start the video screen. The intent is taken from the application's
        // started-activity queue and used to build that screen.
        ad.showAd();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class, null);
        // Robolectric's VideoView only records its listeners and does not prepare media. So the
        // test calls the prepared listener itself, and that call is what should produce "show".
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        await(() -> events.size() > 1);
        // Closing from the video screen should add "close" and finish the activity. No "click" or
        // "complete" event is expected in between.
        find(screen.getWindow().getDecorView(), TextView.class, "\u00d7").performClick();
        await(() -> events.size() > 2);

        assertEquals(Arrays.asList("ready", "show", "close"), events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRewardVideoLoadsAndIsReadyUntilDestroyed() throws Exception {
        // Only load success and the coded failure are recorded. The other callbacks are not part
        // of what this test checks.
        RewardVideoAd ad = new RewardVideoAd(activity, "reward-1", new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                events.add("success");
            }

            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdFailed(int code, String msg) {
                events.add("failed " + code);
            }

            @Override
            public void onAdClick(long showTime) {
            }

            @Override
            public void onVideoPlayStart() {
            }

            @Override
            public void onVideoPlayComplete() {
            }

            @Override
            public void onVideoPlayError(String msg) {
            }

            @Override
            public void onVideoPlayClose(long showTime) {
            }

            @Override
            public void onLandingPageOpen() {
            }

            @Override
            public void onLandingPageClose() {
            }

            @Override
            public void onReward(Object... objects) {
            }
        });

        // The fetch timeout is 3000 ms, well inside await's 10 s cap.
        ad.loadAd(new RewardVideoAdParams.Builder().setFetchTimeout(3000L).build());
        await(() -> !events.isEmpty());

        assertEquals(Arrays.asList("success"), events);
        assertTrue(ad.isReady());
        ad.destroyAd();
        // destroyAd must clear readiness at once, with no looper run in between.
        assertFalse(ad.isReady());
    }
}
