/*
 * Runs the low-level download engine inside Robolectric against a loopback HTTP server whose
 * serve() handler can fail, cut a body short, slow down or ignore Range, all through volatile
 * fields the tests set. Each test builds a task with task(), registers it with init(), and waits
 * in await(), which runs pump() to start the services the engine asked for and then polls the
 * registry for a status. Assertions compare the saved file with the random body and inspect the
 * Range headers recorded, request counts, listener callbacks, the SQLite store, notifications, and
 * the independent-process service.
 */
package com.ss.android.socialbase.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.socialbase.downloader.aidl.BaseDownloadTaskListener;
import com.ss.android.socialbase.downloader.database.SqliteDownloadStore;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationService;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.DownloadHttpException;
import com.ss.android.socialbase.downloader.model.BufferedFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Downloads from a loopback server through the engine's own entry, service and store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    /**
     * Filled in setUp from a seeded Random, so a misplaced chunk changes the saved file and fails
     * the array compare.
     */
    final byte[] body = new byte[200_000];
    /**
     * Records every Range header received, whether or not serve() honours it, for the tests to
     * check after the download.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    final AtomicInteger requests = new AtomicInteger();
    /**
     * The fields below are set by tests before starting a task and read on server threads, hence
     * volatile.
     */
    volatile int failuresLeft;
    volatile boolean ignoreRange;
    volatile int truncateLeft;
    volatile long delayMillis;
    HttpServer server;
    ServiceController<DownloadNotificationService> notifications;
    File dir;
    Context context;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        DownloadTaskRegistry.init(RuntimeEnvironment.getApplication());
        context = DownloadCenter.getAppContext();
        // A fresh directory per test, named with nanoTime, keeps saved files from an earlier test
        // out of the comparisons.
        dir = new File(context.getFilesDir(), "dl" + System.nanoTime());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Serves body with Range support; can answer 500, or cut the body short, a set number of times. */
    void serve(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Counts down once per request; while positive, each request gets a 500 with no body and
        // is not recorded in ranges.
        if (failuresLeft > 0) {
            failuresLeft--;
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = body.length - 1;
        if (range != null) {
            ranges.add(range);
        }
        if (range != null && !ignoreRange) {
            // Drops the "bytes=" prefix, then splits with limit -1 so an open range keeps its
            // empty end: "bytes=100-" gives ["100", ""], and the end becomes body.length - 1.
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0]);
            to = parts[1].isEmpty() ? to : Integer.parseInt(parts[1]);
        }
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        // Honoured ranges answer 206 and everything else 200, with length to - from + 1, e.g.
        // 66666 for bytes=0-66665.
        exchange.sendResponseHeaders(range != null && !ignoreRange ? 206 : 200, to - from + 1);
        // Decrements only while positive, so truncateLeft = 1 cuts exactly the first body request
        // after it is set.
        boolean cut = truncateLeft > 0 && truncateLeft-- > 0;
        OutputStream os = exchange.getResponseBody();
        for (int i = from; i <= to; i += 4096) {
            // For a full 200 000-byte body the midpoint is 99 999; writes go in 4 096-byte steps,
            // so 102 400 bytes are sent before the drop.
            if (cut && i > from + (to - from) / 2) {
                throw new IOException("connection dropped"); // the server closes the socket
            }
            try {
                os.write(body, i, Math.min(4096, to + 1 - i));
                os.flush();
                if (delayMillis > 0) {
                    Thread.sleep(delayMillis);
                }
            } catch (InterruptedException | IOException stopped) {
                exchange.close();
                return;
            }
        }
        os.close();
    }

    /**
     * The URL path doubles as the saved file name and is also passed as the string option.
     */
    DownloadConfigBuilder task(String name) {
        return DownloadTaskRegistry.newBuilder(context)
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name)
                .setStringOption(name).setSaveDir(dir.getPath());
    }

    /** Starts the services the engine asked for, the way Android would. */
    void pump() {
        Intent started;
        while ((started = shadowOf((Application) context).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(DownloadNotificationService.class.getName())) {
                // Built once and reused, so later start requests reach the same service and the
                // test can read that one service's notification manager.
                if (notifications == null) {
                    notifications = Robolectric.buildService(DownloadNotificationService.class).create();
                }
                notifications.get().onStartCommand(started, 0, 1);
            } else if (name.equals(IndependentProcessDownloadService.class.getName())) {
                Robolectric.buildService(IndependentProcessDownloadService.class, started).create().startCommand(0, 1);
            } else {
                Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            }
        }
        // Advances the main looper 50 ms of simulated time so posted callbacks and delayed
        // messages run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Runs the started services and waits for the task's status. */
    DownloadInfo await(int id, int status) throws Exception {
        // Fails after 15 seconds, reporting the last status seen, or null if the task was never
        // registered.
        long end = System.currentTimeMillis() + 15_000;
        DownloadInfo info = null;
        while (System.currentTimeMillis() < end) {
            pump();
            info = DownloadTaskRegistry.getDownloadInfo(id);
            if (info != null && info.getStatus() == status) {
                Thread.sleep(50); // lets the listener message that follows the status arrive
                pump();
                return info;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("status " + (info == null ? null : info.getStatus()) + " instead of " + status);
    }

    byte[] saved(String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void downloadsInOneStreamAndReportsProgressAndSuccess() throws Exception {
        AtomicInteger progress = new AtomicInteger();
        AtomicInteger success = new AtomicInteger();
        BaseDownloadTaskListener listener = new BaseDownloadTaskListener() {
            @Override
            public void onProgress(DownloadInfo info) {
                progress.incrementAndGet();
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                success.incrementAndGet();
            }
        };
        DownloadConfigBuilder builder = task("one.bin");
        // The listener is registered under its hashCode before init() starts the task, so it sees
        // progress from the start.
        builder.putSegment(listener.hashCode(), listener);

        // The test takes status -3 as the end of the download: the file must equal the body, and
        // exactly one success must have been reported.
        DownloadInfo info = await(builder.init(), -3);
        assertArrayEquals(body, saved("one.bin"));
        assertEquals(body.length, info.getCurBytes());
        assertTrue(progress.get() > 0);
        assertEquals(1, success.get());
        // A single-stream download sends no Range header at all.
        assertTrue(ranges.isEmpty());
    }

    @Test
    public void downloadsInRangeChunks() throws Exception {
        // The strategy returns 3 whatever the length, so 200 000 bytes split into ranges of 66
        // 666, 66 666 and 66 668 bytes, the last range taking the remainder.
        DownloadConfigBuilder builder = task("chunks.bin").setStrategy(length -> 3);

        DownloadInfo info = await(builder.init(), -3);
        assertArrayEquals(body, saved("chunks.bin"));
        assertEquals(3, info.getChunkCount());
        assertEquals(Arrays.asList("bytes=0-66665", "bytes=66666-133331", "bytes=133332-199999"),
                sortedRanges());
    }

    List<String> sortedRanges() {
        List<String> sorted = new ArrayList<>(ranges);
        // Chunks may request in any order, so ranges are sorted by their numeric start.
        sorted.sort((a, b) -> Integer.compare(Integer.parseInt(a.substring(6, a.indexOf('-'))),
                Integer.parseInt(b.substring(6, b.indexOf('-')))));
        return sorted;
    }

    @Test
    public void pausesResumesFromStoredBytesAndCancelsWithDelete() throws Exception {
        // 20 ms per 4 096-byte slice makes the 200 000-byte body take about a second, so the task
        // can be paused partway.
        delayMillis = 20;
        int id = task("pause.bin").init();
        await(id, 4);
        DownloadTaskRegistry.pause(id);
        DownloadInfo paused = await(id, -2);
        long stored = paused.getCurBytes();
        assertTrue(stored > 0 && stored < body.length);

        delayMillis = 0;
        DownloadTaskRegistry.resume(id);
        await(id, -3);
        // The last request after resume must start at exactly the stored byte count, with an open
        // end.
        assertEquals("bytes=" + stored + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, saved("pause.bin"));

        // Cancelling with true removes both the file and the registry entry; the looper is idled
        // first because the deletion is checked right after.
        DownloadTaskRegistry.cancel(id, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "pause.bin").exists());
        assertNull(DownloadTaskRegistry.getDownloadInfo(id));
    }

    @Test
    public void serverErrorsAreRetriedThenFailWithTheError() throws Exception {
        // More failures than the engine will try, so every request gets a 500.
        failuresLeft = 100;
        DownloadConfigBuilder builder = task("fail.bin").setIntOptionB(2);
        List<DownloadException> failures = new CopyOnWriteArrayList<>();
        AtomicInteger retries = new AtomicInteger();
        BaseDownloadTaskListener listener = new BaseDownloadTaskListener() {
            @Override
            public void onRetry(DownloadInfo info) {
                retries.incrementAndGet();
            }

            @Override
            public void onFailure(DownloadInfo info, DownloadException e) {
                failures.add(e);
            }
        };
        builder.putSegment(listener.hashCode(), listener);

        DownloadInfo info = await(builder.init(), -1);
        // With setIntOptionB(2) the test expects three requests, the first one and two retries,
        // and a single failure reported with the server's 500.
        assertEquals(3, requests.get());
        assertEquals(2, retries.get());
        assertEquals(1, failures.size());
        assertEquals(500, ((DownloadHttpException) info.getFailedException()).getHttpStatusCode());
    }

    @Test
    public void brokenConnectionIsRetriedFromWhereItStopped() throws Exception {
        // Only the first request is cut, at 102 400 bytes; the one Range request recorded is the
        // retry continuing from there, and the file must still be complete.
        truncateLeft = 1;
        DownloadInfo info = await(task("broken.bin").setIntOptionB(1).init(), -3);
        assertArrayEquals(body, saved("broken.bin"));
        assertEquals(1, ranges.size());
        assertEquals(body.length, info.getCurBytes());
    }

    @Test
    public void storeKeepsTasksAndChunksForANewEngine() throws Exception {
        delayMillis = 20;
        // Two chunks, so the store must keep two chunk rows whose progress adds up to the task's
        // current bytes.
        int id = task("kept.bin").setStrategy(length -> 2).init();
        await(id, 4);
        DownloadTaskRegistry.pause(id);
        DownloadInfo paused = await(id, -2);
        Thread.sleep(300); // the store writes on its own threads

        android.util.SparseArray<DownloadInfo> infos = new android.util.SparseArray<>();
        android.util.SparseArray<List<DownloadChunk>> chunks = new android.util.SparseArray<>();
        CountDownLatch loaded = new CountDownLatch(1);
        // A new store instance reading back what the engine saved; the latch counts down when
        // loading is done.
        new SqliteDownloadStore().loadAndSync(infos, chunks, loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        DownloadInfo restored = infos.get(id);
        assertNotNull(restored);
        assertEquals(paused.getUrl(), restored.getUrl());
        assertEquals(2, chunks.get(id).size());
        long sum = 0;
        for (DownloadChunk chunk : chunks.get(id)) {
            // Each chunk's progress is its current offset minus its start offset.
            sum += chunk.getCurrentOffset() - chunk.getStartOffset();
        }
        assertEquals(paused.getCurBytes(), sum);
    }

    @Test
    public void notificationsShowProgressAndCompletion() throws Exception {
        delayMillis = 20;
        // setBooleanOptionC(true) is set for this test, and the notifier listener is registered as
        // a tertiary segment.
        DownloadConfigBuilder builder = task("notified.bin").setBooleanOptionC(true);
        int id;
        List<Integer> shownStatuses = new CopyOnWriteArrayList<>();
        BaseDownloadTaskListener notifier = new BaseDownloadTaskListener() {
            // Reuses the notification registered for the task id, creating and registering one
            // only the first time, so every update goes to the same object.
            void show(DownloadInfo info) {
                DownloadNotification notification = DownloadNotificationManager.getInstance().getNotification(info.getId());
                if (notification == null) {
                    notification = new DownloadNotification(info.getId(), info.getTitle()) {
                        @Override
                        protected Notification buildNotification(DownloadException e, boolean secondary) {
                            // Records the status behind each build so the loop below can tell that
                            // a build for -3 has happened.
                            shownStatuses.add(getStatus());
                            return new Notification.Builder(context, "downloads")
                                    .setSmallIcon(android.R.drawable.stat_sys_download)
                                    .setContentTitle(getTitle())
                                    .setOngoing(isOngoing())
                                    .setProgress((int) getTotalBytes(), (int) getCurBytes(), false)
                                    .build();
                        }
                    };
                    DownloadNotificationManager.getInstance().addNotification(notification);
                }
                notification.update(info);
                // The last argument is true only for status -3, the status the other tests treat
                // as finished.
                notification.updateNotification(info.getStatus(), null, false, info.getStatus() == -3);
            }

            @Override
            public void onProgress(DownloadInfo info) {
                show(info);
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                show(info);
            }
        };
        builder.putTertiarySegment(notifier.hashCode(), notifier);
        id = builder.init();

        boolean sawProgress = false;
        NotificationManager manager = null;
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (notifications == null) {
                Thread.sleep(10);
                continue;
            }
            manager = (NotificationManager) notifications.get().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(manager).getNotification(id);
            if (shown != null && (shown.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                sawProgress = true;
            }
            // Stops once a shown notification is no longer ongoing and a -3 build has been seen,
            // both needed since other updates may also clear the flag.
            if (shown != null && (shown.flags & Notification.FLAG_ONGOING_EVENT) == 0 && shownStatuses.contains(-3)) {
                break;
            }
            Thread.sleep(10);
        }
        Notification done = shadowOf(manager).getNotification(id);
        assertTrue(sawProgress);
        assertNotNull(done);
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
        // setProgress was given current bytes, so a finished 200 000-byte download leaves 200 000
        // as the progress extra.
        assertEquals(body.length, done.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void independentProcessServiceCarriesTheStartAndItsCallbacks() throws Exception {
        IndependentProcessDownloadService remote = Robolectric.buildService(IndependentProcessDownloadService.class).create().get();
        // Bind requests for the independent-process service get this instance's binder, so the
        // task runs through it inside this process.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, IndependentProcessDownloadService.class), remote.onBind(new Intent()));
        AtomicInteger success = new AtomicInteger();
        BaseDownloadTaskListener listener = new BaseDownloadTaskListener() {
            @Override
            public void onSuccess(DownloadInfo info) {
                success.incrementAndGet();
            }
        };
        // setBooleanOptionF(true) is what makes the stored info report isNeedIndependentProcess as
        // true.
        DownloadConfigBuilder builder = task("remote.bin").setBooleanOptionF(true);
        builder.putSegment(listener.hashCode(), listener);

        DownloadInfo info = await(builder.init(), -3);
        assertTrue(info.isNeedIndependentProcess());
        assertArrayEquals(body, saved("remote.bin"));
        // Success arrives through the service's callbacks, which may come after the status is
        // seen, so the test keeps pumping up to five more seconds.
        long end = System.currentTimeMillis() + 5_000;
        while (success.get() == 0 && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(10);
        }
        assertEquals(1, success.get());
    }

    @Test
    public void writerKeepsBufferedBytesWhenClosedWithoutFlush() throws Exception {
        dir.mkdirs();
        File file = new File(dir, "buffered.bin");
        // The 8 192-byte buffer is larger than the 1 000 bytes written, so nothing reaches the
        // file until close().
        BufferedFileWriter writer = new BufferedFileWriter(file, 8192);
        writer.seek(0);
        writer.write(body, 1000);
        writer.close();
        assertArrayEquals(Arrays.copyOf(body, 1000), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resumeStartsOverWhenTheServerIgnoresRange() throws Exception {
        delayMillis = 20;
        int id = task("norange.bin").init();
        await(id, 4);
        DownloadTaskRegistry.pause(id);
        await(id, -2);

        delayMillis = 0;
        // The server now answers the resume's Range with a full 200 response.
        ignoreRange = true;
        DownloadTaskRegistry.resume(id);
        DownloadInfo info = await(id, -3);
        // The one recorded Range is from the resume; the file still matching the body and the byte
        // count being 200 000 show the engine started over rather than appending the full body to
        // the kept bytes.
        assertEquals(1, ranges.size());
        assertArrayEquals(body, saved("norange.bin"));
        assertEquals(body.length, info.getCurBytes());
    }
}
