/*
 * Drives one simulated ad click from start to finish under Robolectric and checks what the
 * download path does after the storage permission prompt. Device owns a loopback HTTP server that
 * counts fetches of /game.apk. It starts the SDK, builds an ad whose download URL points at that
 * server, and feeds a touch-down, a touch-up and a click to an ExpressClickListener. settle then
 * runs the app by hand: it creates and starts each queued DownloadService, builds each queued
 * activity into screens, and idles the main looper, until the apk is fetched or time runs out.
 * answerStorageRequest must follow clickDownloadAd, since it looks for the permission activity
 * that settle collected, and reportedStorageStatus reads the reporter's pending queue by
 * reflection afterwards.
 */
package com.bytedance.sdk.openadsdk.downloadnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.click.ExpressClickListener;
import com.bytedance.sdk.openadsdk.core.model.AdDownloadInfo;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.report.manager.ReportManager;
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;
import com.bytedance.sdk.openadsdk.utils.PermissionHelper;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A click on a TT download ad goes through the app-download layer, which asks for the storage
 * permission through the TT SDK, to its download engine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadClickTest {
    /**
     * A new Device is built before each test and closed after it, so each test gets its own server
     * port and counters.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Binds and starts the loopback apk server; if binding fails, the test fails here before
        // any click.
        device = new Device();
    }

    @After
    public void tearDown() {
        // Stops the server without waiting for open exchanges, so a later test cannot reach this
        // one's port.
        device.close();
    }

    @Test
    public void storageGrantedByTheUserLetsTheDownloadRunAndIsReported() throws Exception {
        device.clickDownloadAd(null);
        // answerStorageRequest first settles for up to 2 seconds so the permission screen gets
        // built, then grants.
        device.answerStorageRequest(true);
        // Allows up to 10 seconds for the download service to start and request the apk; settle
        // returns as soon as fetched is above zero.
        device.settle(10_000);
        // The test asks only for at least one fetch, not exactly one.
        assertTrue(device.fetched.get() > 0);
        // The pending report that names the storage permission must carry the integer 1.
        assertEquals(Integer.valueOf(1), Device.reportedStorageStatus());
    }

    /**
     * The device a TT download ad is clicked on (the download layer keeps process-wide state, so one
     * such click a test class): an apk server, the app's started services and screens run as the
     * system would, the user's answer to a permission request.
     */
    static class Device {
        /**
         * The one permission the tests expect to be requested; it is also the text that picks the
         * matching report out of the pending queue.
         */
        static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final Application app = RuntimeEnvironment.getApplication();
        /**
         * Incremented on the server's handler thread and read by settle on the test thread, hence
         * atomic.
         */
        final AtomicInteger fetched = new AtomicInteger();
        /**
         * Counts the DownloadService start intents that settle has run; the refusal tests expect
         * zero.
         */
        final AtomicInteger downloadServices = new AtomicInteger();
        /**
         * Activities that settle has built from start intents; answerStorageRequest searches them
         * for the permission screen.
         */
        final List<Activity> screens = new ArrayList<>();
        private final HttpServer server;

        Device() throws IOException {
            // Every request gets the same body of 20,000 zero bytes.
            byte[] apk = new byte[20_000];
            // Port 0 lets the system pick a free port, which clickDownloadAd reads back into the
            // download URL; backlog 0 means the default backlog.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/game.apk", exchange -> {
                fetched.incrementAndGet();
                // Sends a 200 with the exact body length, so the response has a Content-Length and
                // is not chunked.
                exchange.sendResponseHeaders(200, apk.length);
                // Closing the body stream ends the exchange.
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(apk);
                }
            });
            server.start();
        }

        /** The app starts the TT SDK with its controller (null: none) and the user clicks a download ad. */
        void clickDownloadAd(TTCustomController controller) {
            // Initialises the SDK on the test application; the controller passed in, which may be
            // null, goes into the config.
            TTAdSdk.init(app, new TTAdConfig.Builder().appId("5001").customController(controller).build());
            AdInfo ad = new AdInfo();
            ad.setName("7001");
            AdDownloadInfo download = new AdDownloadInfo();
            // The URL is built from the port the server actually got, so the download points at
            // this server.
            download.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            download.setPackageName("com.example.game");
            ad.setDownloadInfo(download);
            // An anonymous subclass with an empty onPreClick; the touches and the click below are
            // fed to it the way a view would deliver them.
            ExpressClickListener listener = new ExpressClickListener(app, ad, "slot-1", 1) {
                @Override
                protected void onPreClick(View view, int downX, int downY, int upX, int upY) {
                }
            };
            View view = new View(app);
            // Down and up use the same point (5, 5), 50 ms apart, and come before onClick,
            // matching the order a view delivers them.
            long t = SystemClock.uptimeMillis();
            listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            listener.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            listener.onClick(view);
        }

        /** Runs the device until the apk is fetched or the time is up. */
        void settle(long millis) throws Exception {
            // Uses a wall-clock deadline, because the loop sleeps in real time while the server
            // and download threads run.
            long end = System.currentTimeMillis() + millis;
            // Stops as soon as any fetch is counted; with none, it runs for the full millis, which
            // the refusal tests rely on to show that nothing started.
            while (fetched.get() == 0 && System.currentTimeMillis() < end) {
                Intent started;
                // Robolectric records started services without running them, so each queued
                // DownloadService intent is run here through onCreate and then onStartCommand;
                // other service intents are taken off the queue and dropped.
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                        downloadServices.incrementAndGet();
                        // onStartCommand gets flags 0 and start id 1.
                        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
                    }
                }
                // Activities are also only recorded; each one with an explicit component is built
                // and taken through setup so it can make its permission request.
                while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                    // The app's own screens; the system's permission screen is answered by answerStorageRequest.
                    if (started.getComponent() != null) {
                        // asSubclass throws if the named class is not an Activity, which fails the
                        // test.
                        screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                                .asSubclass(Activity.class), started).setup().get());
                    }
                }
                // Runs everything posted to the main looper, so callbacks posted by the click,
                // permission and download code get delivered.
                shadowOf(Looper.getMainLooper()).idle();
                // Gives the server and background threads real time before the next pass.
                Thread.sleep(20);
            }
        }

        /** The system's answer, as the user chose (null: dismissed), to the storage request of the TT SDK's permission screen. */
        void answerStorageRequest(Boolean grant) throws Exception {
            // Settles to build the screens started so far; it ends early only if a fetch has
            // already happened.
            settle(2_000);
            // Takes the first built screen that is the helper's request activity; assertNotNull
            // then fails the test if the click started none.
            Activity screen = screens.stream().filter(s -> s instanceof PermissionHelper.RequestActivity).findFirst().orElse(null);
            assertNotNull(screen);
            // Robolectric records requestPermissions calls on the shadow; the last one supplies
            // the request code and permissions to answer with.
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
            // Null mimics an interrupted request: empty permission and result arrays.
            if (grant == null) {
                screen.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
                return;
            }
            // Granting on the shadow application first makes a later permission check agree with
            // the result array passed below.
            if (grant) {
                shadowOf(app).grantPermissions(STORAGE);
            }
            // One result per requested permission, in the same order.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }

        /** The status (1 granted, 0 denied) in the TT SDK's waiting stats report that names the storage permission, or null. */
        @SuppressWarnings("unchecked")
        static Integer reportedStorageStatus() throws Exception {
            // Reads the private pending list of ReportManager through reflection; the value comes
            // from the reporter object returned by AdSdkManager.getReporter.
            Field pending = ReportManager.class.getDeclaredField("pending");
            pending.setAccessible(true);
            Integer status = null;
            // The loop walks a copy rather than the live list.
            for (ReportEvent event : new ArrayList<>((List<ReportEvent>) pending.get(AdSdkManager.getReporter()))) {
                // Each event keeps a JSON string under the key payload; a missing key parses as an
                // empty object, which then fails the permission check below.
                JSONObject payload = new JSONObject(event.payload.optString("payload", "{}"));
                // An event counts only if its serialised payload mentions the storage permission
                // anywhere, whether in a key or in a value.
                if (!payload.toString().contains(STORAGE)) {
                    continue;
                }
                // The status is the last Integer value found in the last matching event, and
                // non-Integer values leave it unchanged; for example, a payload holding the
                // permission name as a string and 1 as an integer yields 1. With no match the
                // method returns null.
                for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                    Object value = payload.get(keys.next());
                    status = value instanceof Integer ? (Integer) value : status;
                }
            }
            return status;
        }

        void close() {
            server.stop(0);
        }
    }
}
