/*
 * Runs the local video proxy end to end against a loopback origin. It covers a player fetch
 * through the proxy URL, the cache file that results, a ranged re-read, falling through to the
 * next host after a failing one, preloading with a byte limit, cancelling a preload, and the
 * rotator's iteration rules. All tests share one origin, one cache directory and one started
 * proxy, built by the first setUp call and kept for the whole class; afterwards only the origin is
 * closed. Caching and preloading run in the background, so tests poll file lengths with bounded
 * sleeps before asserting.
 */
package com.bytedance.sdk.openadsdk.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.core.LoopbackOrigin;
import com.bytedance.sdk.openadsdk.proxy.cache.LruCacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.util.UrlUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {
    /**
     * 300,000 bytes filled once from a Random seeded with 7, so every run serves the same content
     * and a cached file can be compared byte for byte.
     */
    private static final byte[] VIDEO = new byte[300_000];
    private static LoopbackOrigin origin;
    private static LruCacheDirectory cache;

    @Before
    public void setUp() throws Exception {
        // The static fields outlive each test method, so setup runs only for the first test and
        // later calls return here.
        if (origin != null) {
            return;
        }
        new Random(7).nextBytes(VIDEO);
        origin = new LoopbackOrigin();
        origin.serve("/a.mp4", 200, VIDEO, "video/mp4", 0);
        origin.serve("/b.mp4", 200, VIDEO, "video/mp4", 0);
        // Registered apart from /a.mp4 and /b.mp4 so the preload test can cancel a transfer that
        // is still in progress.
        origin.serve("/slow.mp4", 200, VIDEO, "video/mp4", 30);
        // Answers 500 with a short text body and serves as the failing host in the rotation test.
        origin.serve("/broken.mp4", 500, "no".getBytes(), "text/plain", 0);
        File dir = Files.createTempDirectory("tt-video").toFile();
        // 50L << 20 is 52,428,800 bytes, far more than the few 300,000-byte files these tests
        // store.
        cache = new LruCacheDirectory(dir, 50L << 20);
        Context context = RuntimeEnvironment.getApplication();
        ProxyManager.init(cache, context);
        ProxyServer.getInstance().start();
        String url = origin.url("/a.mp4");
        // Polls up to 100 times, 50 ms apart, while getProxyUrl still returns the origin URL
        // unchanged; the loop treats that as the proxy not yet serving.
        for (int i = 0; i < 100 && url.equals(ProxyServer.getInstance().getProxyUrl(false, false, url, url)); i++) {
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void tearDown() {
        origin.close();
    }

    /**
     * Reads the whole response body, optionally sending a Range header; an error status makes
     * getInputStream throw, which fails the test.
     */
    private static byte[] get(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void playerRequestIsServedFromOriginThenFromCacheWithRange() throws Exception {
        String url = origin.url("/a.mp4");
        String proxyUrl = ProxyServer.getInstance().getProxyUrl(false, false, url, url);
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));

        assertArrayEquals(VIDEO, get(proxyUrl, null));
        File cached = cache.getFile(UrlUtils.toKey(url));
        // The cache file is written in the background, so this waits up to 2 s for it to reach the
        // full 300,000 bytes.
        for (int i = 0; i < 100 && cached.length() < VIDEO.length; i++) {
            Thread.sleep(20);
        }
        assertEquals(VIDEO.length, cached.length());

        // bytes=100000- asks for the last 200,000 bytes; the single origin hit asserted next shows
        // they came from the cache.
        byte[] tail = get(proxyUrl, "bytes=100000-");
        assertArrayEquals(Arrays.copyOfRange(VIDEO, 100000, VIDEO.length), tail);
        assertEquals(1, origin.count("/a.mp4"));
    }

    @Test
    public void failingHostIsRotatedToTheNextOne() throws Exception {
        String bad = origin.url("/broken.mp4");
        String good = origin.url("/b.mp4");
        // Hosts are passed bad first and good second; the fetch must still return the full video,
        // with exactly one request reaching /broken.mp4.
        String proxyUrl = ProxyServer.getInstance().getProxyUrl(false, false, good, bad, good);

        assertArrayEquals(VIDEO, get(proxyUrl, null));
        assertEquals(1, origin.count("/broken.mp4"));
        // The failed host now goes last for every later request.
        assertEquals(good, new HostRotator(Arrays.asList(bad, good)).next().host);
    }

    @Test
    public void preloadFillsTheCacheUpToTheLimitAndCancelStopsIt() throws Exception {
        String url = origin.url("/a2.mp4");
        origin.serve("/a2.mp4", 200, VIDEO, "video/mp4", 0);
        File file = cache.getFile(UrlUtils.toKey(url));
        // The third argument, 100,000, is checked below: the file must reach it but stay short of
        // the full 300,000 bytes.
        VideoCacheManager.getInstance().preload(false, false, 100_000, url, url);
        for (int i = 0; i < 100 && file.length() < 100_000; i++) {
            Thread.sleep(50);
        }
        assertTrue(file.length() >= 100_000 && file.length() < VIDEO.length);

        String slow = origin.url("/slow.mp4");
        File slowFile = cache.getFile(UrlUtils.toKey(slow));
        // This preload passes 0 as its limit, and the test relies on cancel to stop the transfer.
        VideoCacheManager.getInstance().preload(false, false, 0, slow, slow);
        for (int i = 0; i < 100 && slowFile.length() == 0; i++) {
            Thread.sleep(20);
        }
        VideoCacheManager.getInstance().cancel(slow);
        // Two reads of the length, 300 ms apart, must agree, showing that no bytes arrive after
        // cancel.
        Thread.sleep(300);
        long stopped = slowFile.length();
        Thread.sleep(300);
        assertEquals(stopped, slowFile.length());
        assertNotEquals(0, stopped);
        // The stopped length must be non-zero yet below this bound, well under the full 300,000
        // bytes.
        assertTrue(stopped < 163_840);
    }

    @Test
    public void rotatorGivesEachHostOnceForSeveralHostsAndTwiceForOne() {
        // With two hosts each is handed out once in order and then hasNext is false; a single host
        // is handed out twice before hasNext turns false.
        HostRotator two = new HostRotator(Arrays.asList("h1", "h2"));
        assertEquals("h1", two.next().host);
        assertEquals("h2", two.next().host);
        assertTrue(!two.hasNext());

        HostRotator one = new HostRotator(Collections.singletonList("h"));
        one.next();
        assertTrue(one.hasNext());
        one.next();
        assertTrue(!one.hasNext());
    }
}
