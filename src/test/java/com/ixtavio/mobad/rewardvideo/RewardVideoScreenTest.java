/*
 * Drives the reward video end to end under Robolectric against a local AdServer that serves
 * position reward-1. Each test loads or presents an ad, catches the VideoActivity start intent,
 * builds that activity itself, and fires the VideoView's prepared and completion listeners by
 * hand, since the emulated view plays nothing. Listener callbacks append short tokens to events,
 * and assertions compare that exact sequence, so an extra, missing or reordered callback fails a
 * test. Callbacks posted to the main looper only run while await or an explicit idle pumps it.
 */
package com.ixtavio.mobad.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtavio.mobad.activity.VideoActivity;
import com.ixtavio.mobad.ad.AdLogger;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.AdResponse;
import com.ixtavio.mobad.biz.proto.DownloadInfo;
import com.ixtavio.mobad.biz.proto.MaterialFile;
import com.ixtavio.mobad.biz.proto.MaterialInfo;
import com.ixtavio.mobad.factory.AdActionDispatcher;
import com.ixtavio.mobad.factory.MobAdFactoryImpl;
import com.ixtavio.mobad.factory.VideoPlayerLauncher;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.impl.AdConfigProvider;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.DownloadService;

import org.cocos2dx.javascript.Start;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The SDK's own reward video through the factory's reward entry: the video screen plays it,
 * reports its progress, and a click on its layer earns the reward.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoScreenTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe list, so the test thread can read tokens while callbacks add them; the expected
     * lists below depend on its insertion order.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final MobAdFactoryImpl factory = new MobAdFactoryImpl();
    /**
     * Started fresh for each test in start and stopped in stop.
     */
    private AdServer server;

    /**
     * Records each callback as one token; onAdClosed, onLandingPageOpen and onAdDismissed record
     * nothing, so they can never appear in an expected list.
     */
    private final AdLoadListener listener = new AdLoadListener() {
        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdFailed(int errorCode, String errorMsg) {
            // Keeps the error code in the token, so a failure shows which code it carried when a
            // list comparison fails.
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick(long time) {
            events.add("click");
        }

        @Override
        public void onVideoStart() {
            events.add("start");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onVideoError(String msg) {
            events.add("error");
        }

        @Override
        public void onVideoClosed(long time) {
            // Keeps the play time in the token, which the close test expects to be -1.
            events.add("closed " + time);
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
            events.add("reward");
        }
    };

    @Before
    public void start() throws Exception {
        // Installs the host app before the SDK is initialized.
        Start.Host.installApp();
        server = AdServer.start("reward-1");
        factory.initSdkWithListener(context, "app-1", AdLogger.DEFAULT);
        // Holds every test until AdBlocker has a strategy for reward-1, up to the 10 s limit of
        // await.
        await(() -> AdBlocker.getInstance().getStrategy("reward-1", true) != null);
    }

    @After
    public void stop() {
        // Destroys the SDK before stopping the server it talks to.
        factory.destroy(context);
        server.stop();
    }

    /** Runs the main thread until done holds, for at most 10 s. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about 10 s; a timeout is not an error here,
        // and the caller's next assertion reports it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs the tasks posted to the main looper, which is where the callbacks the condition
            // waits on are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs work posted in the round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first, checking a view before its children in child order, and returns the
     * first view of type whose text matches, or null. A null text accepts any view of type;
     * otherwise type must be a TextView kind, since the view is cast to TextView.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Loads and shows the reward video and opens its screen, playing. */
    private VideoActivity showScreen() throws Exception {
        // The reward position is loaded through the factory's createDrawAd entry.
        RewardVideoAd ad = factory.createDrawAd(context, "reward-1", listener);
        ad.loadAd();
        await(() -> events.contains("ready"));
        // Showing starts VideoActivity through the application context, where openScreen picks up
        // the intent.
        ad.show(false);
        VideoActivity screen = openScreen();
        // Returns only after onVideoStart has fired, so callers begin from ready, show, start.
        await(() -> events.contains("start"));
        return screen;
    }

    /** Opens the video screen that a show started, its video prepared. */
    private VideoActivity openScreen() throws Exception {
        // Polls until the show has started an activity, then takes that intent off the queue.
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the activity from the same intent; setup takes it through create, start and
        // resume.
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Emulated playback never prepares, so the next step fires the VideoView's prepared
        // listener with a null player.
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class, null);
        ((ShadowVideoView) shadowOf(video)).getOnPreparedListener().onPrepared(null);
        return screen;
    }

    @Test
    public void theScreenPlaysReportsProgressAndAClickOnItsEndLayerEarnsTheReward() throws Exception {
        // Events stand at ready, show, start here.
        VideoActivity screen = showScreen();
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class, null);

        // Moves the position to 4 s and lets one second of looper time pass, so the progress
        // report can fire and send a quarter monitor.
        video.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> server.received().stream().anyMatch(p -> p.startsWith("/monitor/quarter")));
        assertTrue(server.received().stream().anyMatch(p -> p.startsWith("/monitor/quarter")));

        ((ShadowVideoView) shadowOf(video)).getOnCompletionListener().onCompletion(null);
        // The Open label is on the layer shown after completion; its click yields click and then
        // reward.
        find(screen.getWindow().getDecorView(), TextView.class, "Open").performClick();
        await(() -> events.contains("reward"));

        // No complete or closed token appears, so this flow pins exactly five callbacks in this
        // order.
        assertEquals(List.of("ready", "show", "start", "click", "reward"), events);
        // The reward click also ends the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingWithoutAClickReportsTheCloseAndNoReward() throws Exception {
        VideoActivity screen = showScreen();

        // The × label is the close control; clicking it before the end closes the video.
        find(screen.getWindow().getDecorView(), TextView.class, "\u00d7").performClick();
        // Waits for a fourth token after ready, show and start.
        await(() -> events.size() > 3);

        // -1 is the play time reported for this close.
        assertEquals(List.of("ready", "show", "start", "closed -1"), events);
        assertTrue(screen.isFinishing());
        assertFalse(events.contains("reward"));
    }

    /**
     * A reward paid on the install of the ad's app (ad type 2): its click downloads the app, and
     * the install that the device then reports pays the reward and sends the ad's install monitor
     * once. The ad server stand-in serves
     * click rewards only, so the ad is the one such an answer would carry, played by the presenter
     * as the SDK's reward video builds it.
     */
    @Test
    public void anInstallRewardsClickDownloadsItsAppWhoseInstallPaysTheRewardAndReportsOnce() throws Exception {
        // Starts DownloadService and makes bindService for its component return the service's own
        // binder, so a download binding made during the test reaches this instance.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DownloadService.class), service.onBind(null));
        // The same package name is used for the apk path, the deeplink, the install monitor and
        // the installed package.
        String pkg = "ad.app.reward";
        // One video material with a single file, a download pointing at the server's apk path, and
        // one install monitor URL for ad-reward-1.
        MaterialInfo material = new MaterialInfo.Builder().type(4).creativeType(10).videoDuration(15000L).pkgName(pkg)
                .mainAction(2).appInstallMode(2).downloadInfo(new DownloadInfo.Builder().url(server.url() + "/download/" + pkg + ".apk")
                        .deeplink("adapp://" + pkg + "/open").md5("md5-reward").build())
                .files(Collections.singletonList(new MaterialFile.Builder().url(server.url() + "/material/reward-1.mp4").md5("").build()))
                .installUrls(Collections.singletonList(server.url() + "/monitor/install?ad=ad-reward-1")).build();
        // Ad type 2, expiring one hour (3600000 ms) after now.
        AdInfo ad = new AdInfo.Builder().adId("ad-reward-1").posId("reward-1").adType(2).playMode(2).appPackageName(pkg)
                .expireTime(System.currentTimeMillis() + 3600_000L).materials(Collections.singletonList(material)).build();
        // Built directly with the presenter's own listener type; only show, click and reward
        // record tokens here.
        RewardVideoPresenter presenter = new RewardVideoPresenter(context, "reward-1", new com.ixtavio.mobad.ad.listener.AdLoadListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose(long playTime) { }
            public void onAdFailed(String msg) { }
            public void onReward(Object[] rewards) { events.add("reward"); }
            public void onVideoPlayComplete() { }
            public void onVideoPlayError() { }
            public void onVideoTouch(long playTime) { }
        }, new AdActionDispatcher(), new AdConfigProvider(), new VideoPlayerLauncher());
        // Wraps the ad in a response with code 10000, picks its material and shows it; a show
        // failure would add an error token and break the final list.
        presenter.showAd(MaterialPicker.pickMaterial(new AdData(new AdResponse.Builder().code(10000).ads(Collections.singletonList(ad)).build())),
                (code, msg) -> events.add("error " + code), false);
        VideoActivity screen = openScreen();
        // No start token is expected here, because this listener records show but not video start.
        await(() -> events.contains("show"));
        VideoView video = find(screen.getWindow().getDecorView(), VideoView.class, null);
        ((ShadowVideoView) shadowOf(video)).getOnCompletionListener().onCompletion(null);
        // The install ad's end layer labels its button Download, and its click requests the apk
        // from the server.
        find(screen.getWindow().getDecorView(), TextView.class, "Download").performClick();
        await(() -> server.received().contains("/download/" + pkg + ".apk"));
        assertTrue(server.received().contains("/download/" + pkg + ".apk"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        // Registers the package with the emulated package manager before the broadcasts.
        shadowOf(context.getPackageManager()).installPackage(installed);
        // Sends the package-added broadcast twice; each round waits for both the reward and the
        // install monitor, so the second round checks that a repeated install report pays nothing
        // more.
        for (int i = 0; i < 2; i++) {
            context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
            await(() -> events.contains("reward") && server.received().contains("/monitor/install?ad=ad-reward-1"));
        }
        // Gives a late duplicate time to arrive before the counts are checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("show", "click", "reward"), events);
        // The install monitor URL reached the server exactly once.
        assertEquals(1, Collections.frequency(server.received(), "/monitor/install?ad=ad-reward-1"));
    }
}
