/*
 * Drives the app-level download layer inside Robolectric against a loopback HTTP server started in
 * setUp, serving a 1.2 MB body at /app.apk and a 120 KB trickle at /slow.apk. Tests build an ad
 * model with model(), register a RecordingListener with the SDK, then start work by scheduling or
 * clicking, and await() both runs the download services the engine asked Android to start and
 * idles the main looper until the wanted callback name shows up. Later tests cover the launch,
 * install, permission, dialog, delete and retry screens by reading the intents each step starts
 * from the shadow application and building the named activity or service from them.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ss.android.download.api.download.DownloadStateListener;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadHelper;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.api.model.AdDownloadModel;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.guide.install.InstallGuideActivity;
import com.ss.android.downloadlib.guide.install.InstallGuideHandler;
import com.ss.android.downloadlib.launch.AppLauncher;
import com.ss.android.downloadlib.launch.PermissionHelper;
import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.UnknownSourceInstaller;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The app download layer's jobs, each through the path the program takes. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadJobsTest {

    /**
     * All zeros; only its length is checked, against the reported total and the saved file size.
     */
    private final byte[] body = new byte[1_200_000];
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the engine may write to external storage without asking at run time.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 lets the system pick a free port; tests read it back from server.getAddress()
        // when building URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/slow.apk", exchange -> {
            byte[] slow = new byte[120_000];
            exchange.sendResponseHeaders(200, slow.length);
            try (OutputStream os = exchange.getResponseBody()) {
                // Sends the 120 000 bytes as 30 slices of 4 000, with 100 ms between them, so a
                // download lasts about three seconds and leaves room for a pause click to land
                // mid-transfer.
                for (int from = 0; from < slow.length; from += 4_000) {
                    os.write(slow, from, Math.min(4_000, slow.length - from));
                    os.flush();
                    Thread.sleep(100);
                }
            } catch (InterruptedException | java.io.IOException e) {
                // The client paused and closed the connection.
            }
        });
        // A cached pool gives each exchange its own thread, so a sleeping /slow.apk handler cannot
        // hold up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        // The download globals and the download center get the context before
        // DownloadSdk.getInstance, so the SDK starts with both already set.
        DownloadGlobals.setContext(app);
        DownloadCenter.setAppContext(app);
        DownloadSdk.getInstance(app);
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts any handler still sleeping in the /slow.apk loop, which then ends
        // through the catch above.
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private AdDownloadModel model(long id, String name, String path) {
        // The ?ad= suffix makes each ad's URL differ even when two tests fetch the same path, e.g.
        // id 1001 on /app.apk gives /app.apk?ad=1001.
        return new AdDownloadModel.Builder().setAdId(id)
                .setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + path + "?ad=" + id)
                .setPackageName("com.example." + name).setAppName(name).setFileName(name + ".apk").build();
    }

    /** Starts the services the engine asked for and runs the main looper until the listener sees the state. */
    private void await(RecordingListener listener, String state) throws Exception {
        // Gives up after ten seconds, and the assert below then reports the events that did
        // arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && !listener.events.contains(state)) {
            Intent started;
            // Drains every queued start request, but builds and runs only DownloadService; any
            // other started service is taken off the queue and never run.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The transfer runs on server and engine threads, so the loop sleeps briefly between
            // looper passes instead of spinning.
            Thread.sleep(20);
        }
        assertTrue(state + " not in " + listener.events, listener.events.contains(state));
    }

    /** Installs a package with a launcher activity on the shadow package manager. */
    private PackageInfo installApp(String packageName) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = packageName;
        launcher.name = packageName + ".Main";
        installed.activities = new ActivityInfo[] {launcher};
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // The anonymous subclass sets activityInfo in its initializer, so the launcher query for
        // this package resolves to the fake Main activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, new android.content.pm.ResolveInfo() {
            {
                activityInfo = launcher;
            }
        });
        return installed;
    }

    @Test
    public void startDownloadOfAnAdFetchesTheAppAndReportsProgressAndCompletion() throws Exception {
        AdDownloadModel model = model(1001, "alpha", "/app.apk");
        RecordingListener listener = new RecordingListener();
        DownloadSdk sdk = DownloadSdk.getInstance(app);
        // The listener's hashCode serves as its key when registering, and the same pair is used in
        // every test here.
        sdk.startDownload(app, listener.hashCode(), listener, model);
        // Registering alone does not fetch anything; this call with the model's tag and id starts
        // the transfer.
        sdk.scheduleDownload(model.getTag(), model.getId(), null, null);

        await(listener, "completed");
        assertTrue(listener.events.contains("start"));
        assertTrue(listener.events.contains("progress"));
        assertEquals(body.length, listener.last.totalBytes);
        // The saved file sits under the path the last helper reported, under the model's file
        // name, and must hold all 1 200 000 bytes.
        assertEquals(body.length, new File(listener.last.filePath, "alpha.apk").length());
    }

    @Test
    public void clicksStartThenPauseThenResumeTheDownload() throws Exception {
        AdDownloadModel model = model(1002, "beta", "/slow.apk");
        RecordingListener listener = new RecordingListener();
        DownloadSdk.getInstance(app).startDownload(app, listener.hashCode(), listener, model);
        DownloadActionHandler handler = DownloadActionHandler.getInstance();

        // The same click call does three jobs depending on state: it starts the download here,
        // pauses it once progress arrives, and resumes it after the pause.
        handler.handleClick(app, model, 0);
        await(listener, "progress");
        handler.handleClick(app, model, 0);
        await(listener, "paused");
        handler.handleClick(app, model, 0);
        await(listener, "completed");
    }

    @Test
    public void clickOnAFinishedDownloadInstallsItThroughTheFileProvider() throws Exception {
        AdDownloadModel model = new AdDownloadModel.Builder().setAdId(1003)
                .setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk?ad=1003")
                .setPackageName("com.example.gamma").setAppName("gamma").setFileName("gamma.apk")
                .setFilePath(app.getExternalFilesDir(null).getPath()).build();
        RecordingListener listener = new RecordingListener();
        DownloadSdk.getInstance(app).startDownload(app, listener.hashCode(), listener, model);
        DownloadActionHandler handler = DownloadActionHandler.getInstance();
        handler.handleClick(app, model, 0);
        await(listener, "completed");

        // A second click on the completed download installs it; the started install activity is
        // polled for up to five seconds because it may come after later looper work.
        handler.handleClick(app, model, 0);
        Intent install = null;
        long end = System.currentTimeMillis() + 5_000;
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }

        assertNotNull(install);
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installGuideScreenOpensWhenTheGuideIsDue() {
        DownloadInfo info = new DownloadInfo.Builder("http://127.0.0.1/delta.apk").setName("delta.apk").build();
        // The empty runnable is passed as the second argument; the guide activity is expected to
        // be started at once, without idling the looper.
        new InstallGuideHandler().intercept(info, () -> { });

        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, InstallGuideActivity.class), guide.getComponent());
    }

    @Test
    public void installedAppIsLaunchedAndUnknownSourcesLeadToTheSettingsStep() throws Exception {
        PackageInfo installed = installApp("com.example.epsilon");

        // The launch result's type must be 3 and the started activity must belong to the installed
        // package, which resolves through the launcher entry installApp registered.
        assertEquals(3, AppLauncher.launchApp(app, installed.packageName).getType());
        assertEquals(installed.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        Intent settings = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                android.net.Uri.parse("package:" + app.getPackageName()));
        ActivityInfo settingsScreen = new ActivityInfo();
        settingsScreen.packageName = "com.android.settings";
        settingsScreen.name = "com.android.settings.UnknownSources";
        // Without a resolvable settings activity for the unknown-sources intent, the installer
        // would have no screen to open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, new android.content.pm.ResolveInfo() {
            {
                activityInfo = settingsScreen;
            }
        });

        // The install returns true and, instead of the plain view intent it was given, starts the
        // unknown-sources settings action.
        assertTrue(UnknownSourceInstaller.tryInstallApk(app, new Intent(Intent.ACTION_VIEW), new JSONObject()));
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Asks for the permissions; the answer reads "granted" or "denied " and the permission. */
    private static AtomicReference<String> askFor(String[] permissions) {
        // Stays null until one of the two callbacks runs, so a missing answer shows up as a null
        // in the assertions.
        AtomicReference<String> result = new AtomicReference<>();
        PermissionHelper.requestPermissions(permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                result.set("granted");
            }

            @Override
            public void onDenied(String permission) {
                result.set("denied " + permission);
            }
        });
        return result;
    }

    @Test
    public void delegateActivityAsksForPermissionsAndTellsTheCaller() {
        AtomicReference<String> result = askFor(new String[] {Manifest.permission.READ_PHONE_STATE});
        // The request opens the delegate activity, and the test builds that activity from the very
        // intent it started.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(TTDelegateActivity.class.getName(), request.getComponent().getClassName());

        ActivityController<TTDelegateActivity> controller = Robolectric.buildActivity(TTDelegateActivity.class, request).setup();
        // Request code 1 is what the test passes; a single denied result must reach onDenied with
        // that permission.
        controller.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals("denied " + Manifest.permission.READ_PHONE_STATE, result.get());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void delegateActivityTellsTheCallerOfARefusalAfterTheFirstPermission() {
        AtomicReference<String> result = askFor(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA});
        Intent request = shadowOf(app).getNextStartedActivity();

        ActivityController<TTDelegateActivity> controller = Robolectric.buildActivity(TTDelegateActivity.class, request).setup();
        // The first permission is granted and the second denied, so the reported refusal must name
        // the second one, CAMERA.
        controller.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("denied " + Manifest.permission.CAMERA, result.get());
    }

    @Test
    public void delegateActivityOpensAUrlInTheViewer() {
        TTDelegateActivity.openUrl("https://example.invalid/page");
        Intent open = shadowOf(app).getNextStartedActivity();
        TTDelegateActivity activity = Robolectric.buildActivity(TTDelegateActivity.class, open).setup().get();

        // The delegate's own started activity, not the application's, carries the view intent with
        // the URL as its data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.invalid/page", view.getDataString());
    }

    @Test
    public void delegateActivityWithNoInstallToShowFinishes() {
        // The test expects the activity built from this request to finish on setup, with no screen
        // to show for id 1007's neighbour 1008.
        TTDelegateActivity.showStatsDialog(1008);
        Intent show = shadowOf(app).getNextStartedActivity();
        TTDelegateActivity activity = Robolectric.buildActivity(TTDelegateActivity.class, show).setup().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void delegateActivityShowsTheDownloadDialogAndOpensTheAppOnConfirm() {
        installApp("com.example.zeta");
        com.ss.android.ad.model.StatRecord record = new com.ss.android.ad.model.StatRecord(
                model(1007, "zeta", "/app.apk"),
                new com.ss.android.downloadad.api.model.builder.DownloadConfigBuilder().build(),
                new com.ss.android.downloadad.api.model.DownloadExtras.Builder().build());
        // The record for ad 1007 must be in the manager before the dialog request, since the
        // delegate activity looks up the ad by that id.
        com.ss.android.downloadlib.core.model.AdInfoManager.getInstance().putRecord(record);

        TTDelegateActivity.showDownloadDialog(1007);
        Intent show = shadowOf(app).getNextStartedActivity();
        TTDelegateActivity activity = Robolectric.buildActivity(TTDelegateActivity.class, show).setup().get();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Pressing the positive button and idling the looper is what starts the installed zeta app
        // and finishes the delegate activity.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.zeta", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteScreenNamesTheTaskAndDeletesItOnOkOnly() throws Exception {
        AdDownloadModel model = model(1008, "eta", "/app.apk");
        RecordingListener listener = new RecordingListener();
        DownloadSdk sdk = DownloadSdk.getInstance(app);
        sdk.startDownload(app, listener.hashCode(), listener, model);
        sdk.scheduleDownload(model.getTag(), model.getId(), null, null);
        await(listener, "completed");
        // The listener's last helper carries the engine's task id, which the registry and the
        // delete screen both use.
        int id = (int) listener.last.id;
        String title = DownloadTaskRegistry.getDownloadInfo(id).getTitle();

        // The negative answer must show the task's title in its message yet leave the task
        // registered; only the positive answer removes the task and its file.
        assertTrue(answerDeleteScreen(id, android.content.DialogInterface.BUTTON_NEGATIVE).contains(title));
        assertNotNull(DownloadTaskRegistry.getDownloadInfo(id));
        answerDeleteScreen(id, android.content.DialogInterface.BUTTON_POSITIVE);
        assertNull(DownloadTaskRegistry.getDownloadInfo(id));
        assertFalse(new File(listener.last.filePath, "eta.apk").exists());
    }

    @Test
    public void retryManagerRestartsAPausedTaskWithItsOwnSettings() throws Exception {
        File dir = app.getFilesDir();
        // A 100-byte file matches the stored info's 100 current bytes out of 1000, so the task
        // looks partly downloaded.
        java.nio.file.Files.write(new File(dir, "theta.apk").toPath(), new byte[100]);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.apk?ad=1009";
        DownloadInfo stored = new DownloadInfo.Builder(url).setName("theta.apk").setSavePath(dir.getPath())
                .setShowNotification(true).setNeedRetryDelay(false).setAutoResumeEnabled(true).build();
        stored.setTotalBytes(1000);
        stored.setCurBytes(100);
        stored.setStatus(-2);
        // The restart runs in the download process, which Robolectric keeps in this one.
        IndependentProcessDownloadService remote = Robolectric.buildService(IndependentProcessDownloadService.class).create().get();
        // Binding to the independent-process service hands back this instance's binder, so the
        // restart reaches a real service object in this process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, remote.getClass()), remote.onBind(new Intent()));
        new com.ss.android.socialbase.appdownloader.ui.DownloadRetryManager().handleTasks(java.util.Collections.singletonList(stored), 0);

        // The test takes the task id from getSettingInt for this URL and directory, the same pair
        // the stored info was built with.
        int id = DownloadCenter.getSettingInt(url, dir.getPath());
        DownloadInfo restarted = null;
        long end = System.currentTimeMillis() + 5_000;
        while (restarted == null && System.currentTimeMillis() < end) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Start requests for the bound remote service class are run as that service, and
                // all others as DownloadService.
                Class<? extends android.app.Service> type = remote.getClass().getName().equals(started.getComponent().getClassName())
                        ? remote.getClass() : DownloadService.class;
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            restarted = DownloadTaskRegistry.getDownloadInfo(id);
            Thread.sleep(20);
        }
        // The three options read back from the restarted info must equal those set on the stored
        // info, not defaults.
        assertTrue(restarted.isShowNotification());
        assertFalse(restarted.isNeedRetryDelay());
        assertTrue(restarted.isAutoResumeEnabled());
    }

    /** Sends the dismissed notification's action to the handler service and answers the screen it opens. */
    private String answerDeleteScreen(int id, int button) throws Exception {
        // The intent's action and extra key are not spelled out here; they come from the handler
        // service's own private decode method, called through reflection with the same arguments.
        Method decode = DownloadHandlerService.class.getDeclaredMethod("decode", int.class, int.class, int.class);
        decode.setAccessible(true);
        Intent dismissed = new Intent((String) decode.invoke(null, 356, 396, -4889))
                .putExtra((String) decode.invoke(null, 309, 333, -3804), id);
        Robolectric.buildService(DownloadHandlerService.class, dismissed).create().startCommand(0, 1);
        Intent screen = shadowOf(app).getNextStartedActivity();
        // The started activity is built and set up, and the latest alert dialog it showed is then
        // answered with the given button.
        Robolectric.buildActivity(com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity.class, screen).setup();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static final class RecordingListener implements DownloadStateListener {
        /**
         * Copy-on-write because callbacks may arrive on other threads while await() reads the
         * list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Starts as an empty helper so reads before any callback do not hit null; note() replaces
         * it only with a non-null helper, so start and idle events keep the last real one.
         */
        volatile DownloadHelper last = new DownloadHelper();

        private void note(String event, DownloadHelper helper) {
            events.add(event);
            if (helper != null) {
                last = helper;
            }
        }

        @Override public void onDownloadStart(DownloadModel model, DownloadExtra extra) { note("start", null); }
        @Override public void onIdle() { note("idle", null); }
        @Override public void onStatusUpdate(DownloadHelper helper) { note("update", helper); }
        @Override public void onProgress(DownloadHelper helper, int percent) { note("progress", helper); }
        @Override public void onPaused(DownloadHelper helper, int percent) { note("paused", helper); }
        @Override public void onFailed(DownloadHelper helper) { note("failed", helper); }
        @Override public void onCompleted(DownloadHelper helper) { note("completed", helper); }
        @Override public void onInstalled(DownloadHelper helper) { note("installed", helper); }
    }
}
