/*
 * Robolectric tests run RequestDispatcher.execute against a local RangeServer. The request's api
 * key carries the path of the cache file. Each test checks the returned CachePolicy and what ends
 * up on disk.
 */
package com.ixtavio.cmn.func.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.func.RangeServer;
import com.ixtavio.cmn.func.request.CachePolicy;
import com.ixtavio.cmn.func.request.RequestDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    /**
     * The inner client holds the URL. The outer request wraps it, uses the cache file path as its
     * api key and selects mode zero through useModeZero.
     */
    private static com.ixtavio.cmn.func.request.NetRequest request(String url, File file) throws Exception {
        NetRequest client = new NetRequest.NetRequestBuilder().setHost("127.0.0.1").setUrl(url).build();
        return new com.ixtavio.cmn.func.request.NetRequest.Builder().setClient(client).setApiKey(file.getPath())
                .useModeZero().build();
    }

    @Test
    public void executeCachesTheFileInRanges() throws Exception {
        // The body is 2 MiB plus 77 bytes, so it is not a round size. The fixed seed makes the
        // data the same on every run.
        byte[] body = new byte[2 * 1024 * 1024 + 77];
        new Random(3).nextBytes(body);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache/res.bin");
        try (RangeServer server = new RangeServer(body)) {
            CachePolicy policy = RequestDispatcher.execute(RuntimeEnvironment.getApplication(),
                    request(server.url("/file"), file));

            assertTrue(policy.enabled);
            // In this test maxAge comes back equal to the number of cached bytes.
            assertEquals(body.length, policy.maxAge);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            // Requests without a Range header are recorded as "", so this counts only the ranged
            // requests, and exactly two are expected.
            assertEquals(2, server.ranges.stream().filter(r -> r.startsWith("bytes=")).count());
        }
    }

    @Test
    public void executeCachesAOneByteFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache/one.bin");
        // A one-byte body is the smallest file the server can serve; its only valid range is bytes
        // 0 to 0.
        try (RangeServer server = new RangeServer(new byte[] {42})) {
            CachePolicy policy = RequestDispatcher.execute(RuntimeEnvironment.getApplication(),
                    request(server.url("/file"), file));

            assertTrue(policy.enabled);
            assertArrayEquals(new byte[] {42}, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void failedFetchLeavesNoCacheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache/none.bin");
        try (RangeServer server = new RangeServer(new byte[10])) {
            CachePolicy policy = RequestDispatcher.execute(RuntimeEnvironment.getApplication(),
                    request(server.url("/missing"), file));

            assertFalse(policy.enabled);
            // A failed fetch must leave no file behind, neither a partial one nor an empty one.
            assertFalse(file.exists());
        }
    }
}
