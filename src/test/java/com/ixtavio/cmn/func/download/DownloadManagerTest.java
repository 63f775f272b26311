/*
 * Robolectric tests run the singleton DownloadManager against a RangeServer serving a body of 3
 * MiB plus 1234 bytes. The manager is initialised before each test and released after it. States
 * are read through the TaskInfo that each request carries as its listener. In these tests 102 is
 * the state in which progress is read, 103 follows a pause, 104 follows a cancel, 105 marks
 * success, 106 marks failure and 107 marks a request waiting for a slot. While a download runs,
 * data goes to a ".tmp" file beside the target and saved ranges go to a ".cfg" file. The helpers
 * idle the main looper between checks, so work posted to it runs while the download threads fetch.
 */
package com.ixtavio.cmn.func.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.func.RangeServer;
import com.ixtavio.cmn.func.download.block.DownloadBlock;
import com.ixtavio.cmn.func.download.task2.ProgressWriter;
import com.ixtavio.cmn.func.download.task2.TaskInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final byte[] body = new byte[3 * 1024 * 1024 + 1234];
    private RangeServer server;
    private DownloadManager manager;
    private File target;

    @Before
    public void setUp() throws Exception {
        // The seed is fixed so the expected bytes are the same on every run.
        new Random(7).nextBytes(body);
        server = new RangeServer(body);
        Context context = RuntimeEnvironment.getApplication();
        target = new File(context.getFilesDir(), "dl/game.bin");
        manager = DownloadManager.getInstance();
        // The first RetryConfig argument is the number of tasks allowed to run at once; the limit
        // tests lower it to 1.
        manager.init(context, new RetryConfig(2, false));
    }

    @After
    public void tearDown() throws Exception {
        // The singleton is released so the next test's init starts without leftover tasks.
        manager.release();
        server.close();
    }

    private DownloadRequest request(String path, boolean silent) throws Exception {
        NetRequest net = new NetRequest.NetRequestBuilder().setHost("127.0.0.1").setUrl(server.url(path)).build();
        // setForceRestart(true) makes each request start anew rather than reuse files left by an
        // earlier test. The silent flag is passed through as given.
        return new DownloadRequest(new DownloadRequest.Builder().setNetRequest(net).setUrl(server.url(path))
                .setFilePath(target.getPath()).setForceRestart(true).setSilent(silent));
    }

    private static TaskInfo info(DownloadRequest request) {
        return (TaskInfo) request.listener;
    }

    /** Runs the main looper until the request's state passes the test; returns the largest progress seen. */
    private static long await(DownloadRequest request, IntPredicate state) throws InterruptedException {
        long progress = 0;
        // The wait gives up after 20 seconds. The failure message includes the TaskInfo so the
        // state it stalled in is visible.
        for (long end = System.currentTimeMillis() + 20000; !state.test(info(request).getState()); ) {
            assertTrue("state " + info(request), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            if (info(request).getState() == 102) {
                // Only byte totals reported while the state is 102 count. The largest one seen is
                // returned.
                progress = Math.max(progress, info(request).getTotalBytes());
            }
            Thread.sleep(20);
        }
        return progress;
    }

    /** Runs the main looper until the file has data and the three ranges were asked for. */
    private void awaitData(File file) throws InterruptedException {
        // Four recorded requests means the plain request without a Range header and the three
        // ranged requests.
        for (long end = System.currentTimeMillis() + 20000; file.length() == 0 || server.ranges.size() < 4; ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void enqueueDownloadsInRangesAndReportsProgressToCompletion() throws Exception {
        // A 20 ms pause after every 16 KB slows the download enough for progress to be seen before
        // it ends.
        server.pieceDelayMs = 20;
        DownloadRequest request = request("/file", true);
        manager.enqueue(request);
        long progress = await(request, s -> s == 105 || s == 106);

        assertEquals(105, info(request).getState());
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // A value strictly between 0 and the full size proves that at least one report came before
        // completion.
        assertTrue("progress " + progress, progress > 0 && progress < body.length);
        assertEquals(4, server.ranges.size());
        // The 3146962-byte body splits into thirds of 1048987 bytes: 0-1048986, 1048987-2097973
        // and 2097974-3146961, with the last ending at length minus one.
        assertTrue(server.ranges.contains("bytes=0-1048986"));
        // The temporary data file must be gone once the download completes.
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }

    @Test
    public void pausedDownloadResumesFromItsSavedRanges() throws Exception {
        server.pieceDelayMs = 40;
        DownloadRequest request = request("/file", false);
        manager.enqueue(request);
        // The test waits until the saved-ranges file has content and all ranges were requested,
        // then sleeps so each range has written part of its data before the pause.
        awaitData(new File(target.getPath() + ".cfg"));
        Thread.sleep(600);
        manager.pauseTask(request);
        assertEquals(103, info(request).getState());

        // With no delay the resumed download finishes quickly.
        server.pieceDelayMs = 0;
        manager.enqueue(request);
        await(request, s -> s == 105 || s == 106);

        assertEquals(105, info(request).getState());
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // The last request must not be one of the three initial splits; it starts partway through
        // a range, at the offset saved before the pause.
        String resumed = server.ranges.get(server.ranges.size() - 1);
        assertFalse(resumed, resumed.equals("bytes=0-1048986") || resumed.equals("bytes=1048987-2097973")
                || resumed.equals("bytes=2097974-3146961"));
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesItsPartialFiles() throws Exception {
        server.pieceDelayMs = 40;
        DownloadRequest request = request("/file", false);
        manager.enqueue(request);
        // Partial data lives in target + ".tmp" until the download completes.
        File data = new File(target.getPath() + ".tmp");
        awaitData(data);
        manager.cancel(request);

        assertEquals(104, info(request).getState());
        assertFalse(data.exists());
        assertFalse(new File(target.getPath() + ".cfg").exists());
        assertFalse(target.exists());
    }

    @Test
    public void requestBeyondTheTaskLimitWaitsForAFreeSlot() throws Exception {
        manager.release();
        // With a limit of one task, the second request cannot start while the first one runs.
        manager.init(RuntimeEnvironment.getApplication(), new RetryConfig(1, false));
        DownloadRequest first = request("/file", false);
        // Reassigning target before building gives the second request its own file.
        target = new File(target.getParentFile(), "second.bin");
        DownloadRequest second = request("/file", false);
        manager.enqueue(first);
        manager.enqueue(second);
        // The second request reports 107 right after enqueue, while the first one holds the only
        // slot.
        assertEquals(107, info(second).getState());

        await(second, s -> s == 105 || s == 106);
        assertEquals(105, info(first).getState());
        assertEquals(105, info(second).getState());
        // target now points to second.bin, so this checks the second request's file.
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cancelingAWaitingRequestLeavesTheOtherWaitingOne() throws Exception {
        manager.release();
        manager.init(RuntimeEnvironment.getApplication(), new RetryConfig(1, false));
        DownloadRequest first = request("/file", false);
        target = new File(target.getParentFile(), "second.bin");
        DownloadRequest second = request("/file", false);
        // target ends at third.bin, which the assertion at the end checks.
        target = new File(target.getParentFile(), "third.bin");
        DownloadRequest third = request("/file", false);
        manager.enqueue(first);
        manager.enqueue(second);
        manager.enqueue(third);
        // third is canceled while it still waits behind first, with second also waiting.
        manager.cancel(third);

        await(second, s -> s == 105 || s == 106);
        assertEquals(105, info(second).getState());
        assertEquals(104, info(third).getState());
        // The canceled request never started, so third.bin was never created.
        assertFalse(target.exists());
    }

    @Test
    public void missingFileFailsWithTheHttpError() throws Exception {
        DownloadRequest request = request("/missing", false);
        manager.enqueue(request);
        // The server answers /missing with a 404, and the task is expected to end in state 106.
        await(request, s -> s == 106);

        assertFalse(target.exists());
    }

    @Test
    public void progressWriterReportsTotalsPastTwoGigabytes() throws Exception {
        // The stub block covers 2 GiB (2L << 30) and has downloaded 1.5 GiB (3L << 29).
        DownloadBlock segment = new DownloadBlock() {
            public long getStart() { return 0; }
            public long getEnd() { return 2L << 30; }
            public long getDownloaded() { return 3L << 29; }
        };
        LinkedBlockingQueue<Long> reports = new LinkedBlockingQueue<>();
        target.getParentFile().mkdirs();
        // Two copies of the same block are passed, and each progress report is pushed into the
        // queue.
        ProgressWriter writer = new ProgressWriter(new File(target.getParentFile(), "big.cfg"), 2,
                Arrays.asList(segment, segment), reports::add);
        writer.start();
        // The test takes the first report and waits up to ten seconds for it.
        Long first = reports.poll(10, TimeUnit.SECONDS);
        // Canceling and then joining stops the writer thread before the assertion.
        writer.cancel();
        writer.join();
        // Two blocks of 1.5 GiB each make 3 GiB (3L << 30), which is beyond the int range, so the
        // total must be added up as a long.
        assertEquals(Long.valueOf(3L << 30), first);
    }
}
