/*
 * Exercises LoganLogger and the thread pools under Robolectric, reading back what reaches
 * android.util.Log through ShadowLog. Every test starts from a logger initialised with a default
 * config and an empty captured log. The log server property is cleared afterwards so one test's
 * local server does not carry into the next. Upload is checked against a local HTTP server, and
 * the pools are checked only for running tasks off the test thread and for logging what a task
 * throws.
 */
package com.ixtavio.cmn.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.logan.config.LogConfig;
import com.ixtavio.cmn.an.logan.config.LogOptions;
import com.ixtavio.cmn.an.logan.config.LogRequest;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.an.threadpool.AsyncExecutor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoggingAndPoolsTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        LoganLogger.init(new LogConfig.LogConfigBuilder().build(context));
        // Clearing after init drops whatever init itself logged, so levelOf only sees this test's
        // lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("nearme.log.server");
    }

    /**
     * Returns the Log priority of the first captured line containing text, or -1 if none does.
     * Because the first match wins, message texts within one test must be distinct.
     */
    private static int levelOf(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return item.type;
            }
        }
        return -1;
    }

    @Test
    public void eachLevelIsWrittenThroughTheBackend() {
        LoganLogger.debug("T", "m-debug");
        LoganLogger.info("T", "m-info");
        LoganLogger.warn("T", "m-warn");
        LoganLogger.error("T", "m-error", new IllegalStateException("boom"));

        // debug, info and warn each land one Log level lower (VERBOSE, DEBUG, INFO), while error
        // stays at ERROR.
        assertEquals(Log.VERBOSE, levelOf("m-debug"));
        assertEquals(Log.DEBUG, levelOf("m-info"));
        assertEquals(Log.INFO, levelOf("m-warn"));
        assertEquals(Log.ERROR, levelOf("m-error"));
        // The exception's message appears in an ERROR line, which the test takes as the stack
        // trace being written.
        assertTrue("stack trace is appended", levelOf("boom") == Log.ERROR);
    }

    @Test
    public void uploadAsksTheLogServerForTheTraceConfig() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back later with getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> asked = new AtomicReference<>();
        // The handler records the request URI and answers every path with an empty JSON object.
        server.createContext("/", exchange -> {
            asked.set(exchange.getRequestURI().toString());
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Points the logger's log server at this local server. The URI check below shows the
            // trace config request arrives here.
            System.setProperty("nearme.log.server", "http://127.0.0.1:" + server.getAddress().getPort());
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<String> result = new AtomicReference<>();
            LoganLogger.writeLog(new LogOptions.LogOptionsBuilder().setName("biz").build(), new LogRequest() {
                @Override
                public void onUploaderFailed(String msg) {
                    result.set("failed");
                    done.countDown();
                }

                @Override
                public void onDontNeedUpload(String msg) {
                    result.set("skip");
                    done.countDown();
                }

                @Override
                public void onUploaderSuccess() {
                    result.set("ok");
                    done.countDown();
                }
            });
            // The latch counts down in whichever callback fires. Waiting up to 10 s also ensures
            // the request has reached the server before the URI is checked.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(asked.get(), asked.get().startsWith("/trace/config?") && asked.get().contains("name=biz"));
            // An empty trace config names neither this device's IMEI nor an open id, so nothing is uploaded.
            assertEquals("failed", result.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadWithoutOptionsFailsAtOnce() {
        AtomicReference<String> result = new AtomicReference<>();
        // With null options the callback runs before writeLog returns, which is why this test
        // needs no latch.
        LoganLogger.writeLog(null, new LogRequest() {
            @Override
            public void onUploaderFailed(String msg) {
                result.set("failed");
            }

            @Override
            public void onDontNeedUpload(String msg) {
                result.set("skip");
            }

            @Override
            public void onUploaderSuccess() {
                result.set("ok");
            }
        });
        assertEquals("failed", result.get());
    }

    @Test
    public void poolsRunTasksOffTheCallerThread() throws Exception {
        CountDownLatch done = new CountDownLatch(3);
        AtomicReference<Thread> single = new AtomicReference<>();
        AtomicReference<Thread> async = new AtomicReference<>();
        // The latch needs three countdowns, one each from the single-thread pool, the CPU pool and
        // the async executor.
        SharedPools.executeSingle(() -> {
            single.set(Thread.currentThread());
            done.countDown();
        });
        SharedPools.executeOnCpu(done::countDown);
        AsyncExecutor.executeDefault(() -> {
            async.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Threads are recorded only for the single and async pools; the CPU task only counts down.
        assertNotEquals(Thread.currentThread(), single.get());
        assertNotEquals(Thread.currentThread(), async.get());
    }

    @Test
    public void uncaughtTaskErrorIsLogged() throws Exception {
        // The task throws on a background thread, and its message is expected to reach Log at
        // ERROR.
        AsyncExecutor.executeBackground(() -> {
            throw new IllegalStateException("task-failure");
        });
        // Polls every 20 ms for up to 10 s. The final assertion prints the captured log, so a
        // failure shows what was written instead.
        long end = System.currentTimeMillis() + 10000;
        while (levelOf("task-failure") != Log.ERROR && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(logs.toString(), Log.ERROR, levelOf("task-failure"));
    }
}
