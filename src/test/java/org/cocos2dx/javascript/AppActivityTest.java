/*
 * Drives the game's main activity under Robolectric through start-up, permission requests, login
 * and token calls, the back-key exit, event tracking, the banner, interstitial and reward-video
 * ads, and the requests sent to a local ad server. setUp installs the app through Start.Host and
 * resets the static call lists of GameCenterSDK, the tracking library and the script bridge, along
 * with static ad state, and restoreSdk puts SDK_INT back and stops any server a test started.
 * Tests start the activity with startGranted or startRouted and then call settle, which pumps the
 * main looper and the GL thread's looper in small real-time steps so that delayed ad work and
 * bridge callbacks get to run. Script calls go in through JSBridge and their results come back
 * through the evaluated list, while ad statistics are read by scanning every table of the
 * statistics library's SQLite database.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.heytap.msp.mobad.api.MobAdManager;
import com.ixtavio.cmn.third.id.HeytapIdHelper;
import com.ixtavio.mobad.activity.VideoActivity;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.server.AdServer;
import com.mmhy.nn.yh.nearme.gamecenter.R;
import com.nearme.game.sdk.GameCenterSDK;
import com.qq.e.ads.banner2.UnifiedBannerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.javascript.ad.BannersAd;
import org.cocos2dx.javascript.ad.InterstitialsAd;
import org.cocos2dx.javascript.ad.RewardVideo;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private Application app;
    /**
     * Set only by tests that start an ad server; restoreSdk stops it when present.
     */
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.Host.installApp();
        GameCenterSDK.calls.clear();
        Adjust.tracked.clear();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // Static state of the activity and the ads lives on between tests in the same process, so
        // each field is put back to its starting value here.
        AppActivity.isExit = 0;
        RewardVideo.mRewardVideoAd = null;
        // bannerShow is private, so it is reset through reflection.
        ReflectionHelpers.setStaticField(BannersAd.class, "bannerShow", false);
        // The ad requests' pacing, kept by the process, starts afresh with each test's clock.
        ReflectionHelpers.setStaticField(AdLoader.class, "instance", null);
    }

    @After
    public void restoreSdk() {
        // Undoes the lowering to 28 done by the refusal test; 35 is the value every other test
        // runs with.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        MobAdManager.getInstance().getFactory().destroy(app);
        if (server != null) {
            server.stop();
        }
    }

    /** The permissions the shell asks for, as it names them itself. */
    private String[] askedPermissions() {
        // A first activity is started with nothing granted, so it asks for its permissions; its
        // last request is exactly the shell's list, and grants made from it match whatever that
        // list holds.
        AppActivity probe = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(probe).getLastRequestedPermission();
        assertNotNull(request);
        return request.requestedPermissions;
    }

    private AppActivity startGranted() {
        // With that list granted the real start asks for nothing, and the calls made by the first
        // activity are cleared so a test sees only the real start's SDK calls.
        shadowOf(app).grantPermissions(askedPermissions());
        GameCenterSDK.calls.clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Starts the game with the ad server started as the start option route has it, then opens the
     * game again, as a player does, so that its ads follow the fetched strategy.
     */
    private AppActivity startRouted(String route) throws Exception {
        // The route reaches startAdServer through a system property that is set just around the
        // call and cleared, so later tests start unrouted.
        System.setProperty("route", route);
        server = Start.Host.startAdServer();
        System.clearProperty("route");
        startGranted();
        // 1500 ms at each step is the time these tests allow for the start's server round trips.
        settle(1500);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle(1500);
        return activity;
    }

    private static void settle(long millis) throws InterruptedException {
        // Runs for at least millis of real time; each step sleeps 20 ms so background threads
        // progress, advances the main looper's clock by 20 ms and drains the GL thread's looper
        // when that thread exists. Example: settle(1300) runs at most about 65 steps and moves the
        // main clock by about 1.3 s, enough for the one-second ad start.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Cocos2dxActivity.getGLThread() != null) {
                shadowOf(Cocos2dxActivity.getGLThread().getLooper()).idle();
            }
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void startInflatesBannerInitsSdksAndStartsAdsAfterOneSecond() throws Exception {
        AppActivity activity = startGranted();
        View container = activity.findViewById(R.id.banner_container);
        assertNotNull(container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(activity, AppActivity.getInstance());
        assertTrue(GameCenterSDK.calls.contains("init"));
        // No request is made, as startGranted granted every permission beforehand.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The reward video is not loaded at start but only after the main clock passes one second,
        // which settle(1300) covers.
        assertNull(RewardVideo.mRewardVideoAd);
        settle(1300);
        assertNotNull(RewardVideo.mRewardVideoAd);
    }

    @Test
    public void reopeningTheGameDestroysTheRewardVideoLoadedForTheClosedScreen() throws Exception {
        server = Start.Host.startAdServer();
        startGranted();
        settle(2500);
        com.heytap.msp.mobad.api.ad.RewardVideoAd first = RewardVideo.mRewardVideoAd;
        assertTrue(first.isReady());
        Robolectric.buildActivity(AppActivity.class).setup();
        settle(1300);
        // Opening the game again must put a new reward video in place and leave the first one no
        // longer ready.
        assertNotSame(first, RewardVideo.mRewardVideoAd);
        assertFalse(first.isReady());
    }

    @Test
    public void missingPermissionIsRequestedAndItsResultStartsTheSdk() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 100 is the request code the activity uses for its permission request.
        assertEquals(100, request.requestCode);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Even with every permission denied, at the SDK level these tests normally use the
        // activity keeps running and the ads still start a second later.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        assertFalse(activity.isFinishing());
        settle(1300);
        assertNotNull(RewardVideo.mRewardVideoAd);
    }

    @Test
    public void refusalBelowApi29ShowsToastOpensSettingsAndFinishes() {
        // Below API 29 the request holds three permissions, and a refusal must open the app's own
        // settings page, whose data URI ends with the package name.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        int[] denied = new int[3];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertTrue(settings.getData().toString().endsWith(app.getPackageName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSuccessReachesScriptAndFailureAsksAgain() throws Exception {
        startGranted();
        // The first login is refused, and acceptance is switched on before settling, so the
        // repeated doLogin succeeds and exactly one result reaches the script.
        GameCenterSDK.getInstance().playerAcceptsLogin = false;
        JSBridge.doLogin();
        GameCenterSDK.getInstance().playerAcceptsLogin = true;
        settle(100);
        assertEquals(2, GameCenterSDK.calls.stream().filter("doLogin"::equals).count());
        assertEquals(1, Cocos2dxJavascriptJavaBridge.evaluated.size());
    }

    @Test
    public void tokenAnswerLeadsToUserInfoRequestAndMissingKeyStopsIt() throws Exception {
        startGranted();
        // Before any login there is no key, so this token call must not lead to a user-info
        // request; after a login the same call must be followed by one whose arguments contain no
        // null.
        JSBridge.doGetTokenAndSsoid();
        settle(100);
        assertFalse(GameCenterSDK.calls.stream().anyMatch(c -> c.startsWith("doGetUserInfo")));
        JSBridge.doLogin();
        settle(100);
        JSBridge.doGetTokenAndSsoid();
        settle(100);
        String userInfo = GameCenterSDK.calls.get(GameCenterSDK.calls.size() - 1);
        assertTrue(userInfo.startsWith("doGetUserInfo token="));
        assertFalse(userInfo.contains("null"));
    }

    @Test
    public void doubleBackExitsThroughTheGameCentre() throws Exception {
        AppActivity activity = startGranted();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.dispatchKeyEvent(back));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // After 2.6 s of main-looper time with no second press, isExit is back at 0, so the next
        // press counts as a first press again; only the press after it calls onExit, finishes the
        // activity and kills the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(0, AppActivity.isExit);
        activity.dispatchKeyEvent(back);
        assertFalse(GameCenterSDK.calls.contains("onExit"));
        activity.dispatchKeyEvent(back);
        settle(50);
        assertTrue(GameCenterSDK.calls.contains("onExit"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void trackEventSplitsPairsAndMarkerSendsNone() throws Exception {
        startGranted();
        // The separator comes from the shell's own decoder, so the test follows whatever string
        // the shell uses; the trailing "odd" has no value and is dropped, leaving two pairs.
        String sep = Start.Host.decoded(AppActivity.class, "decodeSplitSeparator", 456, 457, -19598);
        JSBridge.trackEvent("tok1", "level" + sep + "3" + sep + "mode" + sep + "hard" + sep + "odd");
        // A call with the token alone tracks an event with no callback parameters.
        JSBridge.trackEvent("tok2");
        assertEquals(2, Adjust.tracked.size());
        AdjustEvent withPairs = Adjust.tracked.get(0);
        assertEquals("tok1", withPairs.eventToken);
        assertEquals("3", withPairs.callbackParameters.get("level"));
        assertEquals("hard", withPairs.callbackParameters.get("mode"));
        assertEquals(2, withPairs.callbackParameters.size());
        assertTrue(Adjust.tracked.get(1).callbackParameters.isEmpty());
    }

    @Test
    public void destroyingTheTaskRootDestroysTheInterstitial() throws Exception {
        server = Start.Host.startAdServer();
        shadowOf(app).grantPermissions(askedPermissions());
        org.robolectric.android.controller.ActivityController<AppActivity> controller =
                Robolectric.buildActivity(AppActivity.class).setup();
        settle(2500);
        // getNextStartedActivity returns null once the queue is empty; the body is empty because
        // each call itself removes an entry.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the permission requests of the set-up
        }
        // With the only activity destroyed, showing the interstitial must start no screen at all.
        controller.pause().stop().destroy();
        org.cocos2dx.javascript.ad.InterstitialsAd.getInstance().showVideo();
        settle(200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scriptShowsAndHidesTheBannerShowsTheInterstitialAndPlaysTheRewardVideo() throws Exception {
        server = Start.Host.startAdServer();
        AppActivity activity = startGranted();
        settle(2500);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the permission requests of the set-up
        }
        View container = activity.findViewById(R.id.banner_container);
        Adjust.tracked.clear();
        JSBridge.showBanner();
        settle(100);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Showing the banner also tracks an event.
        assertFalse(Adjust.tracked.isEmpty());
        JSBridge.hideBanner();
        settle(100);
        assertEquals(View.GONE, container.getVisibility());
        JSBridge.showVideo();
        settle(100);
        // showVideo from script shows the interstitial, whose screen is started as an activity,
        // while playVideo plays the reward video and answers the script once.
        assertEquals("com.ixtavio.mobad.activity.VideoActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        JSBridge.playVideo("reward");
        settle(100);
        assertEquals(1, Cocos2dxJavascriptJavaBridge.evaluated.size());
    }

    /**
     * The start's strategy, ad and monitor requests run on the mixnet client's OkHttpNetwork, which
     * logs each okhttp request it sends. The interstitial's screen is opened as the host opens it.
     */
    @Test
    public void strategyAdAndMonitorRequestsGoThroughTheMixnetClient() throws Exception {
        server = Start.Host.startAdServer();
        startGranted();
        settle(2500);
        JSBridge.showVideo();
        settle(300);
        Intent screen;
        // Started intents without a component are skipped, and the loop stops at the first one
        // that names a class.
        while ((screen = shadowOf(app).getNextStartedActivity()).getComponent() == null) {
            // drops the permission requests of the set-up
        }
        assertTrue(Start.Host.open(screen) instanceof VideoActivity);
        settle(1000);
        for (String path : new String[] {"/strategy", "/ad", "/monitor/expose"}) {
            // Each path must both have reached the server and appear in a logged request line
            // carrying this server's URL.
            assertTrue(path, server.received().stream().anyMatch(p -> p.startsWith(path)));
            assertTrue(path, ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Request{method=")
                    && log.msg.contains("url=" + server.url() + path)));
        }
    }

    /** The distinct records that the statistics library has stored (in any of its tables) about the ad position. */
    private Set<String> storedStatistics(String posId) {
        // The database helper is loaded by name through reflection and its static getDatabase is
        // called with the application context.
        SQLiteDatabase db = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.ixtavio.acs.st.storage.AcsDatabaseHelper"), "getDatabase", ReflectionHelpers.ClassParameter.from(Context.class, app));
        Set<String> found = new HashSet<>();
        // Every table listed in sqlite_master is read in full, and each text cell containing posId
        // is collected; non-text columns are skipped so getString is only called on text, and the
        // set drops duplicates.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (tables.moveToNext()) {
                try (Cursor rows = db.query(tables.getString(0), null, null, null, null, null, null)) {
                    while (rows.moveToNext()) {
                        for (int i = 0; i < rows.getColumnCount(); i++) {
                            if (rows.getType(i) == Cursor.FIELD_TYPE_STRING && rows.getString(i).contains(posId)) {
                                found.add(rows.getString(i));
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /** The records about the ad position stored since the given ones. */
    private Set<String> newStatistics(String posId, Set<String> before) {
        Set<String> found = storedStatistics(posId);
        // removeAll keeps only strings absent before, so an earlier record does not count again,
        // while a row whose text has changed counts as new.
        found.removeAll(before);
        return found;
    }

    /** The ad requests of the start carry the device ids that the SDK has read. */
    @Test
    public void theAdRequestsCarryTheDeviceIds() throws Exception {
        server = Start.Host.startAdServer();
        startGranted();
        settle(2500);

        // Every ad request sent during the start must carry the same non-empty anonymous id that
        // the helper reads for this device.
        String guid = HeytapIdHelper.getAnonymousId(app);
        assertFalse(guid.isEmpty());
        assertFalse(server.adRequests.isEmpty());
        for (com.ixtavio.mobad.biz.proto.AdRequest request : server.adRequests) {
            assertEquals(guid, request.devInfo.devId.guId);
        }
    }

    @Test
    public void anInterstitialRoutedToTtLoadsShowsCompletesAndClosesThroughTheShellsListener() throws Exception {
        startRouted("interstitial:TT");
        String posId = Start.Host.decoded(InterstitialsAd.class, "decodeInitTag", 0, 6, 32389);
        // The position id, log tag and messages all come from the shell's own decoders, and the
        // statistics are snapshotted before the show so only records it causes count.
        Set<String> statistics = storedStatistics(posId);
        JSBridge.showVideo();
        settle(100);

        List<String> shell = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Start.Host.decoded(InterstitialsAd.class, "decodeReadyTag", 0x78, 0x86, -9047))) {
            shell.add(item.msg);
        }
        // Only the last four lines under the shell's tag are compared, in order ready, show, play
        // and close, so earlier lines from the start do not matter.
        assertEquals(Arrays.asList(Start.Host.decoded(InterstitialsAd.class, "decodeReadyMessage", 0x86, 0x8f, -3912),
                Start.Host.decoded(InterstitialsAd.class, "decodeShowMessage", 0x9d, 0xa5, 32549),
                Start.Host.decoded(InterstitialsAd.class, "decodePlayMessage", 0xb3, 0xc6, 1939),
                Start.Host.decoded(InterstitialsAd.class, "decodeCloseMessage", 0x2b, 0x34, 5977)), shell.subList(shell.size() - 4, shell.size()));
        // The channel's reports of the show and the close are stored by the statistics library.
        assertTrue(newStatistics(posId, statistics).size() >= 2);
    }

    @Test
    public void theBannerRoutedToGdtIsReceivedShownAndItsShowTracked() throws Exception {
        String posId = Start.Host.decoded(BannersAd.class, "decodePlacementId", 0, 6, 25984);
        // Here the snapshot is taken before the routed start, so records stored during the start
        // count as new too.
        Set<String> statistics = storedStatistics(posId);
        AppActivity activity = startRouted("banner:GDT");
        JSBridge.showBanner();
        settle(100);

        View container = activity.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // A UnifiedBannerView must be found inside the container.
        assertNotNull(Start.Host.find(container, UnifiedBannerView.class));
        assertFalse(Adjust.tracked.isEmpty());
        assertFalse(newStatistics(posId, statistics).isEmpty());
    }

    @Test
    public void aGdtSlotThatFailsHandsTheBannerOnToTheSdksOwnChannel() throws Exception {
        // This route differs from the previous test's only by its trailing colon; with it the
        // container ends up holding an ImageView and no UnifiedBannerView, and the show is still
        // tracked.
        AppActivity activity = startRouted("banner:GDT:");
        JSBridge.showBanner();
        settle(100);

        View container = activity.findViewById(R.id.banner_container);
        assertNull(Start.Host.find(container, UnifiedBannerView.class));
        assertNotNull(Start.Host.find(container, ImageView.class));
        assertFalse(Adjust.tracked.isEmpty());
    }

    @Test
    public void aBannerPositionTheServerDoesNotKnowEmptiesTheBannerContainer() throws Exception {
        // The server is started with AdServer.start rather than through Start.Host, and with it
        // the container must end with no children.
        server = AdServer.start();
        AppActivity activity = startGranted();
        settle(1500);

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void moreGamesAndResourceIds() throws Exception {
        startGranted();
        AppActivity.oppoMoreGame();
        assertTrue(GameCenterSDK.calls.contains("jumpLeisureSubject"));
        // getId resolves a resource by name and type, giving 0 for a name that does not exist.
        assertEquals(R.id.banner_container, AppActivity.getId("banner_container", "id"));
        assertEquals(0, AppActivity.getId("no_such_view", "id"));
    }
}
