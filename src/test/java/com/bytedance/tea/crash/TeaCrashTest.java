/*
 * Tests the crash module: turning an uncaught exception into a stored report, uploading stored
 * reports through a service, and recording main-looper dispatches. Upload tests start a JDK
 * HttpServer on a free loopback port. Its /crash handler queues each request body and answers with
 * a chosen status, so a test can wait for the upload and compare what was sent. After an upload
 * the test checks both the crash directory and the database record, which together tell a sent
 * report from a kept one.
 */
package com.bytedance.tea.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.util.Printer;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.tea.crash.common.MainHandler;
import com.bytedance.tea.crash.database.CrashDatabaseManager;
import com.bytedance.tea.crash.device.CrashRecord;
import com.bytedance.tea.crash.device2.AppDirs;
import com.bytedance.tea.crash.device2.FileUtils;
import com.bytedance.tea.crash.looper.LooperMonitor;
import com.bytedance.tea.crash.upload.CrashUploadService;
import com.bytedance.tea.crash.upload.UploadTrigger;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TeaCrashTest {
    private HttpServer server;
    /**
     * Capacity 10; add throws once the queue is full, but each test here expects at most one
     * upload.
     */
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(10);

    private String startServer(final int status) throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crash", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes()));
            // A response length of -1 means no response body is sent.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/crash";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The config returns one common parameter, channel_id, which is later looked for in the report
     * text, along with the given upload URL.
     */
    private static CrashConfig config(final String url) {
        return new CrashConfig() {
            @Override
            public Map<String, Object> getCommonParams() {
                Map<String, Object> params = new HashMap<>();
                params.put("channel_id", "test-channel");
                return params;
            }

            @Override
            public String getUploadUrl() {
                return url;
            }
        };
    }

    /**
     * listFiles gives null when the directory is missing or can't be listed; that becomes an empty
     * array so tests can count reports.
     */
    private static File[] storedReports(Application app) {
        File[] files = AppDirs.getCrashDir(app).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void uncaughtExceptionIsCaughtBuiltAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashInit.init(app, config("http://127.0.0.1:9/crash"));
        // A second live thread that sleeps for 5 s, so its name is expected among the threads
        // captured in the report.
        Thread idle = new Thread(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
        }, "tea-test-idle");
        idle.start();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("tea test crash");
        }, "tea-test-crashing");
        crashing.start();
        // Waits up to 10 s for the crashing thread to end so the report is written, then wakes the
        // idle thread.
        crashing.join(10000);
        idle.interrupt();

        File[] reports = storedReports(app);
        assertEquals(1, reports.length);
        CrashRecord stored = FileUtils.loadReport(reports[0].getAbsolutePath());
        // The stored record's process-name field is expected to carry the upload URL given to the
        // config.
        assertEquals("http://127.0.0.1:9/crash", stored.getProcessName());
        String report = stored.getExtraJson().toString();
        assertTrue(report.contains("IllegalStateException: tea test crash"));
        assertTrue(report.contains(Build.MODEL));
        assertTrue(report.contains("test-channel"));
        assertTrue(report.contains("tea-test-idle"));
        // The crashing thread's name followed by a parenthesis must not appear, while the idle
        // thread's name must.
        assertFalse(report.contains("tea-test-crashing("));
    }

    @Test
    public void storedReportIsUploadedAndMarked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = startServer(200);
        // Writes a report file directly, with the server URL and the JSON body {"msg":"stored"}
        // that the server should receive unchanged.
        FileUtils.createReport(AppDirs.getCrashDir(app), "java_1.json", url, new JSONObject().put("msg", "stored"), true);

        UploadTrigger.start(app);
        // UploadTrigger only starts the service; Robolectric records started services instead of
        // running them, so the test builds and runs it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CrashUploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CrashUploadService.class, started).create().startCommand(0, 1);

        assertEquals("{\"msg\":\"stored\"}", received.poll(10, TimeUnit.SECONDS));
        // The file is removed in the background after the upload, so this polls for up to 5 s.
        for (int i = 0; i < 100 && storedReports(app).length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, storedReports(app).length);
        assertTrue(CrashDatabaseManager.getInstance().hasRecord("java_1.json"));
    }

    @Test
    public void failedUploadKeepsTheReportUnmarked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = startServer(500);
        FileUtils.createReport(AppDirs.getCrashDir(app), "java_2.json", url, new JSONObject().put("msg", "kept"), true);

        // The service is built without the trigger's Intent and run at once.
        Robolectric.buildService(CrashUploadService.class).create().startCommand(0, 1);
        assertNotNull(received.poll(10, TimeUnit.SECONDS));
        // Waits a fixed 300 ms after the request arrives, then counts files and checks that the
        // record is still unmarked.
        Thread.sleep(300);
        assertEquals(1, storedReports(app).length);
        assertFalse(CrashDatabaseManager.getInstance().hasRecord("java_2.json"));
    }

    @Test
    public void noStoredReportStartsNoUpload() {
        Application app = RuntimeEnvironment.getApplication();
        UploadTrigger.start(app);
        // With no stored report, the trigger must start no service at all.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** Robolectric's main looper skips its logging printer, so the test prints the dispatch lines as Looper.loop does. */
    @Test
    public void mainLooperMonitorRecordsDispatchGaps() throws Exception {
        LooperMonitor.start();
        // mLogging is the main looper's private Printer, read by reflection; after
        // LooperMonitor.start it is the printer that receives the dispatch lines.
        Printer looperLogging = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        for (int i = 0; i < 3; i++) {
            looperLogging.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
            // 250 ms of idle time on the monitor's handler thread follows each line, letting its
            // scheduled work run between dispatch and finish.
            shadowOf(MainHandler.getHandlerThread().getLooper()).idleFor(Duration.ofMillis(250));
            looperLogging.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
            shadowOf(MainHandler.getHandlerThread().getLooper()).idleFor(Duration.ofMillis(250));
        }
        JSONArray records = LooperMonitor.getRecordsJson();
        assertTrue(records.length() > 0);
        assertTrue(records.toString().contains("Finished to Handler"));
        assertTrue(LooperMonitor.getStatusJson().length() > 0);
    }

    @Test
    public void fullLooperRecordListEndsWithTheNewestRecord() throws Exception {
        // The tick runnable of an earlier test went with its looper's reset; let the next dispatch post it again.
        ReflectionHelpers.setStaticField(LooperMonitor.class, "started", false);
        LooperMonitor.start();
        Printer looperLogging = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        // Prints 60 dispatch pairs with each finish line tagged by its index; the record list is
        // expected to hold 100 entries, with #59, the last one printed, at index 99.
        for (int i = 0; i < 60; i++) {
            looperLogging.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
            shadowOf(MainHandler.getHandlerThread().getLooper()).idleFor(Duration.ofMillis(250));
            looperLogging.println("<<<<< Finished to Handler (android.os.Handler) {1} null #" + i);
            shadowOf(MainHandler.getHandlerThread().getLooper()).idleFor(Duration.ofMillis(250));
        }
        JSONArray records = LooperMonitor.getRecordsJson();
        assertEquals(100, records.length());
        assertTrue(records.getJSONObject(99).toString(), records.getJSONObject(99).toString().contains("#59"));
    }
}
