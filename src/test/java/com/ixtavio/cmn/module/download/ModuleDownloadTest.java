/*
 * Robolectric tests call the module's blocking DownloadManager.download with a request in file
 * mode. The first test runs it on a worker thread while the test thread keeps idling the main
 * looper, and checks the result and the written file. The second test calls download on the main
 * thread and expects null.
 */
package com.ixtavio.cmn.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixtavio.cmn.func.RangeServer;
import com.ixtavio.cmn.func.mixnet.model.NetChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ModuleDownloadTest {

    @Test
    public void facadeDownloadsTheFileThroughTheEngine() throws Exception {
        // A 200 KiB body with a fixed seed.
        byte[] body = new byte[200 * 1024];
        new Random(3).nextBytes(body);
        final Context context = RuntimeEnvironment.getApplication();
        final File target = new File(context.getFilesDir(), "module/get.bin");
        // The engine fetches on mobile data only when asked to; this device is on Wi-Fi.
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try (RangeServer server = new RangeServer(body)) {
            final DownloadRequest request = new DownloadRequest.Builder().setChannel(NetChannel.DEFAULT)
                    .setUrl(server.url("/file")).setFileMode().setFilePath(target.getPath()).build();
            final AtomicReference<DownloadResult> result = new AtomicReference<>();
            // download blocks until it finishes, so it runs on its own thread. The AtomicReference
            // hands the result back to the test thread.
            Thread caller = new Thread(() -> result.set(DownloadManager.download(context, request)));
            caller.start();
            // The loop stops when the worker thread ends or after 20 seconds. Idling the main
            // looper in between lets work posted there run.
            for (long end = System.currentTimeMillis() + 20000; caller.isAlive() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(result.get().success);
            // size in the result is expected to equal the number of bytes written.
            assertEquals(body.length, result.get().size);
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        }
    }

    @Test
    public void downloadOnTheMainThreadGivesNoResult() throws Exception {
        DownloadRequest request = new DownloadRequest.Builder().setChannel(NetChannel.DEFAULT)
                .setUrl("http://127.0.0.1:1/file").setFileMode().setFilePath("/tmp/x.bin").build();
        // Robolectric runs the test on the main thread, where download returns null; the
        // unreachable URL and the path are never used.
        assertNull(DownloadManager.download(RuntimeEnvironment.getApplication(), request));
    }
}
