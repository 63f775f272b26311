/*
 * Exercises event upload against a small HTTP server on a loopback port. The server thread records
 * each request body in bodies and answers with whatever status holds at that moment; setUp points
 * the SDK's log URL at it through AnyKeyJson. Two tests drive Cache and EventUploader over an
 * in-memory store: a full batch is sent and removed, and a batch refused with 500 stays and is
 * later resent unchanged. The third test submits two reports through ReportManager and counts
 * their lines under the AdEvent log tag.
 */
package com.bytedance.sdk.openadsdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.cache.strategy.StrategyProvider;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.AnyKeyJson;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    private ServerSocket server;
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server thread reads it for each response while the test thread changes
     * it between uploads.
     */
    private volatile int status = 200;

    /** The queue's table, kept in memory. */
    private static class MemoryStore implements Repository<ReportEvent> {
        /**
         * Rows are shared between the test thread and whichever thread uploads, hence the
         * synchronized insert, delete and load.
         */
        final List<ReportEvent> rows = new ArrayList<>();
        int count;

        @Override
        public synchronized void insert(ReportEvent item) {
            rows.add(item);
        }

        @Override
        public synchronized void delete(List<ReportEvent> items) {
            rows.removeAll(items);
        }

        @Override
        public void setFlag(boolean flag) {
        }

        @Override
        public boolean isFlagSet() {
            return false;
        }

        @Override
        public synchronized List<ReportEvent> load(int limit, String order) {
            // Returns a copy of the first limit rows in insertion order, because a bare subList
            // view would throw ConcurrentModificationException once delete changes rows. With 3
            // rows and a limit of 10, Math.min yields 3 and all rows are returned.
            return new ArrayList<>(rows.subList(0, Math.min(limit, rows.size())));
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void setCount(int c) {
            count = c;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // An accept that waits 10 s without a connection throws, which ends the server thread
        // through the catch below.
        server.setSoTimeout(10_000);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    java.io.InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads one byte at a time up to the blank line that ends the headers, so no
                    // body byte is consumed early; a closed stream stops the loop.
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        int c = in.read();
                        if (c < 0) {
                            break;
                        }
                        head.append((char) c);
                    }
                    int length = 0;
                    for (String line : head.toString().split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // 15 is the length of "content-length:". Without that header, length
                            // stays 0 and an empty body is recorded.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    bodies.add(new String(in.readNBytes(length), StandardCharsets.UTF_8));
                    OutputStream out = s.getOutputStream();
                    // The status is read for each request, so a test can refuse one upload and
                    // accept the next.
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive while it is still blocked in accept.
        t.setDaemon(true);
        t.start();
        AdSdkManager.init(RuntimeEnvironment.getApplication());
        // Every string key of this answer yields the server's /log URL, and every number key
        // yields 1.
        AdSdkManager.getSettings().parseConfig(new AnyKeyJson(1, "http://127.0.0.1:" + server.getLocalPort() + "/log"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private Cache<ReportEvent> queue(MemoryStore store) {
        EventUploader uploader = new EventUploader("stats", null, store, AdSdkManager.getUploadRequestFactory(), null,
                StrategyProvider.secondary());
        return new Cache<>(store, uploader, StrategyProvider.secondary(), () -> true);
    }

    private static ReportEvent event(int i) throws Exception {
        return new ReportEvent("e" + i, new JSONObject().put("n", i));
    }

    @Test
    public void aFullBatchIsSentToTheServerAndLeavesTheQueue() throws Exception {
        MemoryStore store = new MemoryStore();
        Cache<ReportEvent> cache = queue(store);
        for (int i = 0; i < StrategyProvider.secondary().batchSize; i++) {
            cache.save(event(i));
        }
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertTrue(body, body.contains("\"n\":0"));
        // Removal happens after the server answers and off the test thread, so the store is polled
        // for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && !store.rows.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(store.rows.isEmpty());
    }

    @Test
    public void aRefusedBatchStaysQueuedAndIsResentOnTheNextUpload() throws Exception {
        status = 500;
        MemoryStore store = new MemoryStore();
        store.insert(event(1));
        EventUploader uploader = new EventUploader("stats", null, store, AdSdkManager.getUploadRequestFactory(), null,
                StrategyProvider.secondary());
        // With the 500 answer, upload() returns false and the row stays; the recorded body is kept
        // to compare with the resend.
        assertFalse(uploader.upload());
        String refused = bodies.poll(10, TimeUnit.SECONDS);
        assertEquals(1, store.rows.size());
        status = 200;
        assertTrue(uploader.upload());
        assertEquals(refused, bodies.poll(10, TimeUnit.SECONDS));
        assertTrue(store.rows.isEmpty());
    }

    @Test
    public void twoReportsInQuickSuccessionAreEachQueuedOnce() throws Exception {
        Logger.setDebug(true);
        AdInfo ad = new AdInfo();
        ad.setName("7001");
        ReportManager.getInstance().submit(ad, "report-one", false);
        ReportManager.getInstance().submit(ad, "report-two", false);
        // The thirty rounds advance the main looper by 15 s of virtual time in all and sleep 1.5 s
        // of real time, so both posted and background work can finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // Exactly one line per report means neither report is lost nor logged twice.
        assertEquals(1, ShadowLog.getLogsForTag("AdEvent").stream().filter(log -> log.msg.contains("report-one")).count());
        assertEquals(1, ShadowLog.getLogsForTag("AdEvent").stream().filter(log -> log.msg.contains("report-two")).count());
    }
}
