/*
 * Exercises the request library end to end under Robolectric against a LoopbackOrigin: a JSON
 * request that parses, JSON requests that fail on status or on body, a file download with
 * progress, a download whose stream breaks off, and an image load followed by a cache hit. Each
 * test gets a fresh origin and a queue from SdkFacade, and await runs main-looper work while the
 * network threads proceed.
 */
package com.bytedance.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.cache.FileCacheRequest;
import com.bytedance.sdk.cache.ImageLoader;
import com.bytedance.sdk.core.net.Header;
import com.bytedance.sdk.core.net.HttpResponse;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.RequestQueue;
import com.bytedance.sdk.core.net.Response;
import com.bytedance.sdk.core.request.JsonRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RequestLibraryTest {
    private LoopbackOrigin origin;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        origin = new LoopbackOrigin();
        queue = SdkFacade.createRequester(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closing stops the server, so no port or handler thread outlives the test.
        origin.close();
    }

    /**
     * Up to 250 rounds of 20 ms, about five seconds: each round runs main-looper work due in the
     * next 20 ms, which is where listeners posted to the main thread fire, then sleeps so network
     * threads can move on; the final assert fails with timed out.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Keeps the last success and the last failure apart so a test can check which side was called;
     * AtomicReference makes a value set on another thread visible to await.
     */
    private static class JsonListener implements Response.Listener<JSONObject> {
        final AtomicReference<Response<JSONObject>> ok = new AtomicReference<>();
        final AtomicReference<Response<JSONObject>> failed = new AtomicReference<>();

        @Override
        public void onResponse(Response<JSONObject> response) {
            ok.set(response);
        }

        @Override
        public void onErrorResponse(Response<JSONObject> response) {
            failed.set(response);
        }
    }

    @Test
    public void queuedJsonRequestIsSentAndParsed() throws Exception {
        origin.serve("/conf", 200, "{\"a\":42}".getBytes(), "application/json", 0);
        JsonListener listener = new JsonListener();
        // build(queue) hands the request to the queue; the test then only waits for the listener.
        new JsonRequest(0, origin.url("/conf"), new JSONObject(), listener).build(queue);
        await(() -> listener.ok.get() != null);
        // The body {"a":42} must arrive parsed, so getInt gives 42.
        assertEquals(42, listener.ok.get().result.getInt("a"));
    }

    @Test
    public void httpErrorAndBadBodyReachTheErrorListener() throws Exception {
        // One path fails by status, the other answers 200 with text that is not JSON.
        origin.serve("/missing", 404, "gone".getBytes(), "text/plain", 0);
        origin.serve("/text", 200, "not json".getBytes(), "text/plain", 0);
        JsonListener notFound = new JsonListener();
        JsonListener badBody = new JsonListener();
        new JsonRequest(0, origin.url("/missing"), null, notFound).build(queue);
        new JsonRequest(0, origin.url("/text"), null, badBody).build(queue);
        await(() -> notFound.failed.get() != null && badBody.failed.get() != null);
        // The 404 reaches the listener with its status in networkResponse, and the text body fails
        // with a JSONException as the error's cause.
        assertEquals(404, notFound.failed.get().error.networkResponse.statusCode);
        assertTrue(badBody.failed.get().error.getCause() instanceof org.json.JSONException);
        // A failed request must not also call onResponse.
        assertEquals(null, notFound.ok.get());
    }

    @Test
    public void fileCacheRequestDownloadsToFileWithProgress() throws Exception {
        byte[] body = new byte[5000];
        // Byte values repeat every 256, so a shifted or truncated copy fails assertArrayEquals.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        origin.serve("/f.bin", 200, body, "application/octet-stream", 0);
        // The sub directory does not exist yet, so the file can only appear if the download
        // creates parent directories.
        File target = new File(Files.createTempDirectory("sdk-file").toFile(), "sub/f.bin");
        List<Long> progress = new ArrayList<>();
        AtomicReference<File> done = new AtomicReference<>();
        new FileCacheRequest(target.getPath(), origin.url("/f.bin"), new FileCacheRequest.ProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                progress.add(current);
            }

            @Override
            public void onSuccess(NetResponse<File> response) {
                done.set(response.result);
            }

            @Override
            public void onError(NetResponse<File> response) {
            }
        }).build(queue);
        await(() -> done.get() != null);
        assertArrayEquals(body, Files.readAllBytes(done.get().toPath()));
        // The last progress report must equal the full 5000 bytes.
        assertEquals(Long.valueOf(5000), progress.get(progress.size() - 1));
    }

    @Test
    public void fileCacheRequestWhoseBodyBreaksOffReportsAnError() throws Exception {
        // The client's body stream fails after 1000 of the 5000 bytes it announced.
        SdkFacade.setRequestQueue((request, headers, timeoutMs) -> new HttpResponse(200, new ArrayList<Header>(), 5000,
                new SequenceInputStream(new ByteArrayInputStream(new byte[1000]), new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                })));
        File target = new File(Files.createTempDirectory("sdk-file").toFile(), "f.bin");
        AtomicReference<String> outcome = new AtomicReference<>();
        try {
            new FileCacheRequest(target.getPath(), origin.url("/f.bin"), new FileCacheRequest.ProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                }

                @Override
                public void onSuccess(NetResponse<File> response) {
                    outcome.set("success");
                }

                @Override
                public void onError(NetResponse<File> response) {
                    outcome.set("error");
                }
            }).build(queue);
            await(() -> outcome.get() != null);
        } finally {
            // The lambda is set back to null even when await times out, before any assertion can
            // fail.
            SdkFacade.setRequestQueue(null);
        }
        assertEquals("error", outcome.get());
        // The broken download must end in onError and leave no partial file at the target.
        assertFalse(target.exists());
    }

    @Test
    public void imageLoaderLoadsAndThenAnswersFromItsCache() throws Exception {
        // An 8 by 6 bitmap is sent as PNG, so the width of the decoded result can be checked.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        origin.serve("/i.png", 200, png.toByteArray(), "image/png", 0);
        ImageLoader loader = new ImageLoader(queue, null);
        List<Boolean> fromCache = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean immediate) {
                fromCache.add(immediate);
                bitmaps.add(container.getBitmap());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(NetResponse<Bitmap> response) {
            }

            @Override
            public void onError(NetResponse<Bitmap> response) {
            }
        };
        // The first get loads over the network and reports immediate as false; the second, for the
        // same URL, must be answered from the loader's cache with immediate true.
        loader.get(origin.url("/i.png"), listener);
        await(() -> fromCache.size() == 1);
        loader.get(origin.url("/i.png"), listener);
        await(() -> fromCache.size() == 2);
        assertEquals(false, fromCache.get(0));
        assertEquals(true, fromCache.get(1));
        assertNotNull(bitmaps.get(1));
        assertEquals(8, bitmaps.get(1).getWidth());
        // Only one request reached the origin, so the second answer did not use the network.
        assertEquals(1, origin.count("/i.png"));
    }
}
