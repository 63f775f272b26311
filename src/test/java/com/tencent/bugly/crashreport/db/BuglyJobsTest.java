/*
 * Exercises the crash-report library's background jobs under Robolectric against a local
 * HttpServer: storing and uploading posted crashes with a retry to the backup address, following a
 * redirect, capping stored records, marking uploaded records, session switches on activity
 * lifecycle, the main-thread watchdog and request encryption. Each test calls start, which puts a
 * connected Wi-Fi network in place before initialising the library. startServer records every
 * request path in hits, and tests poll hits and the record store through waitFor, since uploads
 * and record writes finish on other threads. Strategy fields and static fields are changed
 * directly, and shared values such as the key are put back in finally.
 */
package com.tencent.bugly.crashreport.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.a.BlockListener;
import com.tencent.bugly.a.BlockWatchdog;
import com.tencent.bugly.a.BuglyUtils;
import com.tencent.bugly.a.UploadTask;
import com.tencent.bugly.a.ResponsePacket;
import com.tencent.bugly.crashreport.CrashReportHelper;
import com.tencent.bugly.crashreport.b.a.AppInfo;
import com.tencent.bugly.crashreport.b.b.StrategyBean;
import com.tencent.bugly.crashreport.b.b.StrategyManager;
import com.tencent.bugly.database.CrashRecord;
import com.tencent.bugly.database.CrashRecordStore;
import com.tencent.bugly.database.HttpSender;
import com.tencent.bugly.database.ReportPacker;
import com.tencent.bugly.database.q;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BuglyJobsTest {
    /**
     * Set by startServer and stopped by stopServer after each test; it stays null in tests that
     * never start one.
     */
    private HttpServer server;
    /**
     * Synchronized because the server's handler thread appends paths while the test thread reads
     * the list inside waitFor conditions.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    /** The library starts once per process; later tests run on that start. */
    private static void start() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set before init, so the library is initialised with a connected
        // Wi-Fi network already reported.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CrashReportHelper.init(app, "test-app", true);
    }

    /** /fail answers 500, /ok answers a packed success reply, /moved redirects to /ok. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the returned base URL carries whichever
        // port was chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path is recorded before any reply, so even a request answered with 500 counts as
            // a hit.
            hits.add(path);
            exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/ok")) {
                ResponsePacket reply = new ResponsePacket();
                // The empty reply object is encoded by ReportPacker; redirectIsFollowed relies on
                // this body being non-empty.
                byte[] body = ReportPacker.encodeObject(reply);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else if (path.startsWith("/moved")) {
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort() + "/ok");
                // A length of -1 sends no body; the Location points back to /ok on this same
                // server, so a followed redirect shows up as a second hit.
                exchange.sendResponseHeaders(302, -1);
            } else {
                // Every other path, /fail included, gets a 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once rather than waiting for open exchanges.
            server.stop(0);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for at most 20 seconds (20,000,000,000 ns); once that deadline passes
        // with the condition still false, the assert fails with "timed out".
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(50);
        }
    }

    private static List<CrashRecord> storedCrashes() {
        // Type 630 is the type these tests read crashes from; a null result becomes an empty list
        // so callers can iterate or call isEmpty without a check.
        List<CrashRecord> records = CrashRecordStore.getInstance().queryRecordsByType(630);
        return records == null ? new ArrayList<CrashRecord>() : records;
    }

    @Test
    public void postedCrashIsStoredThenUploadedWithRetryToBackup() throws Exception {
        start();
        String base = startServer();
        // The primary address answers 500 and the backup answers success, so the crash can reach
        // /ok only by falling back to the backup.
        StrategyManager.getInstance().getStrategy().uploadUrl = base + "/fail";
        StrategyBean.backupUrl = base + "/ok";

        HashMap<String, String> extras = new HashMap<>();
        extras.put("level", "3");
        CrashReportHelper.postCrash(4, "ScriptError", "undefined is not a function", "at main.js:1", extras);
        // Success at /ok is awaited first, then the stored crash is expected to be gone, and the
        // primary must have been tried exactly twice before the backup took over.
        waitFor(() -> hits.contains("/ok"));
        waitFor(() -> storedCrashes().isEmpty());
        assertEquals(2, Collections.frequency(hits, "/fail"));
    }

    @Test
    public void failedUploadKeepsTheCrashRecord() throws Exception {
        start();
        String base = startServer();
        StrategyManager.getInstance().getStrategy().uploadUrl = base + "/fail";
        // Both addresses fail, so no upload of this crash can succeed.
        StrategyBean.backupUrl = base + "/fail";

        CrashReportHelper.postCrash(4, "KeptError", "kept", "at main.js:2", null);
        // Four hits are awaited and then 300 ms more, so that a removal following the failed
        // attempts would have had time to happen before the store is read.
        waitFor(() -> hits.size() >= 4);
        Thread.sleep(300);
        boolean kept = false;
        for (CrashRecord record : storedCrashes()) {
            // Crashes from earlier tests may still be stored, so this one is found by its label
            // rather than by a count.
            kept |= "KeptError".equals(record.label);
        }
        assertTrue(kept);
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        start();
        String base = startServer();
        // The task only fills upload's parameter; both of its address arguments are the bare
        // server base, while the upload itself goes to /moved.
        UploadTask task = new UploadTask(RuntimeEnvironment.getApplication(), 1, 630, new byte[] {1}, base, base, null, false, false);
        byte[] reply = HttpSender.getInstance(RuntimeEnvironment.getApplication()).upload(base + "/moved", new byte[] {1}, task, null);
        assertTrue(reply != null && reply.length > 0);
        // Exactly these two hits in this order show the 302 was followed once to its Location and
        // that nothing else reached the server.
        assertEquals(List.of("/moved", "/ok"), hits);
    }

    @Test
    public void recordStoreCapsNonSessionRecords() throws Exception {
        start();
        final String process = AppInfo.getInstance().processName;
        // Records are added one at a time, each awaited until stored, until the process holds 20,
        // so the count is known exactly before the extra record.
        while (SessionManager.monitor.queryRecords(process).size() < 20) {
            final int before = SessionManager.monitor.queryRecords(process).size();
            SessionManager.monitor.addRecord(2, false, 0L);
            waitFor(() -> SessionManager.monitor.queryRecords(process).size() > before);
        }
        // One more record is added at the count of 20 and given time to be written; the count
        // staying at 20 shows the store caps these records.
        SessionManager.monitor.addRecord(2, false, 0L);
        Thread.sleep(500);
        assertEquals(20, SessionManager.monitor.queryRecords(process).size());
    }

    @Test
    public void storedRecordsArePackedUploadedAndMarked() throws Exception {
        start();
        String base = startServer();
        StrategyManager.getInstance().getStrategy().uploadUrl = base + "/ok";
        SessionManager.monitor.addRecord(3, true, 0L);
        waitFor(() -> hits.contains("/ok"));
        final String process = AppInfo.getInstance().processName;
        // This wait ends when no stored type 3 record still has startedAt -1, which the test takes
        // as the sign that the uploaded record has been marked.
        waitFor(() -> {
            for (ReportRecord record : SessionManager.monitor.queryRecords(process)) {
                if (record.type == 3 && record.startedAt == -1L) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void activityLifecycleStartsSessionsAfterBackgroundTimeout() throws Exception {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SessionCallbacks callbacks = new SessionCallbacks();
        AppInfo info = AppInfo.getInstance();
        // The last pause is put one second further back than the background timeout, so the next
        // resume counts as a return after the timeout and starts a new session.
        SessionManager.lastPauseTime = System.currentTimeMillis() - SessionManager.backgroundTimeoutMs - 1000;
        String oldSession = info.getSessionId();
        int switches = SessionManager.switchCount;

        callbacks.onActivityResumed(activity);
        assertNotEquals(oldSession, info.getSessionId());
        assertEquals(switches + 1, SessionManager.switchCount);
        assertEquals(Activity.class.getName(), info.p);
        assertTrue(info.isForeground());

        // The second resume follows a pause that has just happened, well inside the timeout, so
        // the session id and the switch count must stay the same.
        callbacks.onActivityPaused(activity);
        assertTrue(!info.isForeground());
        String session = info.getSessionId();
        callbacks.onActivityResumed(activity);
        assertEquals(session, info.getSessionId());
        assertEquals(switches + 1, SessionManager.switchCount);
    }

    @Test
    public void watchdogReportsBlockedMainThread() throws Exception {
        start();
        // The main looper is paused, so the watchdog's check message is not handled.
        Thread.sleep(2500);
        // The real-time sleep gives the watchdog's own thread time to post its check; the clock
        // then moves six seconds with the check still unanswered, and the test waits for a record
        // labelled ANR.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        waitFor(() -> {
            for (CrashRecord record : storedCrashes()) {
                if ("ANR".equals(record.label)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void watchdogWatchesAgainAfterStopAndStart() throws Exception {
        start();
        BlockWatchdog watchdog = BlockWatchdog.getInstance(RuntimeEnvironment.getApplication());
        // A fresh main-thread check, as in a new process: an earlier test's may have gone with its main looper.
        watchdog.unwatchMainThread();
        watchdog.watchMainThread();
        assertTrue(watchdog.stopWatching());
        // The clock moves on at each poll, as the watchdog's two-second pause ends only when it does,
        // and the main thread answers each check meanwhile. The pause sleeps until the clock's end of
        // it, and Robolectric sets the clock back before each test, so the watchdog is woken to read
        // the clock again.
        waitFor(() -> {
            // A WAITING thread or one no longer alive ends the loop, taken as the stop having
            // taken effect.
            if (watchdog.getState() == Thread.State.WAITING || !watchdog.isAlive()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            watchdog.interrupt();
            return false;
        });
        // Any check still queued on the main looper is run before watching starts again.
        shadowOf(Looper.getMainLooper()).idle();

        List<Thread> blocked = Collections.synchronizedList(new ArrayList<Thread>());
        // The list is synchronized because blocked threads are reported from the watchdog's
        // thread.
        BlockListener listener = blocked::add;
        watchdog.addListener(listener);
        try {
            assertTrue(watchdog.startWatching());
            // The main looper is not idled here, so its check stays unanswered while the clock
            // moves three seconds each poll, until the main thread is reported blocked.
            waitFor(() -> {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
                return blocked.contains(Looper.getMainLooper().getThread());
            });
        } finally {
            // Removed in finally because the watchdog instance outlives this test.
            watchdog.removeListener(listener);
        }
    }

    @Test
    public void requestKeyLongerThanEightCharsStillEncrypts() throws Exception {
        start();
        StrategyBean strategy = StrategyManager.getInstance().getStrategy();
        String key = strategy.u;
        // The shared strategy's key is swapped for a sixteen-character one and restored in
        // finally, so later tests keep their key.
        strategy.u = "k8d2m4q1k8d2m4q1";
        try {
            byte[] body = "crash body".getBytes();
            q request = ReportPacker.createRequest(RuntimeEnvironment.getApplication(), 630, body);
            assertTrue(request != null);
            // The packed request body must decrypt and decompress, with that same longer key, back
            // to the original bytes.
            assertArrayEquals(body, BuglyUtils.decryptAndDecompress(request.h, 2, 1, strategy.u));
        } finally {
            strategy.u = key;
        }
    }
}
