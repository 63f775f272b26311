/*
 * Tests StConfigManager's cached strategy config and how it decides whether to update. One test
 * writes a config through StrategyConfigCache and reads values back. The others call
 * updateConfigAsync through fetch, which turns the listener's callback into a word and waits for
 * it. CacheSettings keeps per-package last-update and last-attempt times, which decide whether a
 * fetch is answered as not needed or actually tried. The test that runs a local server points
 * st.config.url at it, and tearDown clears that property.
 */
package com.ixtavio.cmn.biz.ststrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtavio.cmn.biz.ststrategy.cache.CacheSettings;
import com.ixtavio.cmn.biz.ststrategy.cache.StrategyConfigCache;
import com.ixtavio.cmn.biz.ststrategy.impl.StConfigManager;
import com.ixtavio.cmn.biz.ststrategy.listener.UpdateSTConfigListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StConfigManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("st.config.url");
    }

    @Test
    public void cachedConfigIsSavedAndRead() throws Exception {
        // Values sit under data.meta. "slot" is a plain key, while "com.a.b" is shaped like a
        // package name.
        JSONObject config = new JSONObject("{\"data\":{\"meta\":{\"slot\":\"7\",\"com.a.b\":\"x\"}}}");
        // updateConfig returns true for this config, and hasConfigFile then sees the stored file.
        assertTrue(StrategyConfigCache.updateConfig(context, config));
        assertTrue(StrategyConfigCache.hasConfigFile(context));

        // A new manager reads the config saved above.
        StConfigManager manager = new StConfigManager(context);
        assertEquals("7", manager.getConfig("slot", "none"));
        assertEquals("none", manager.getConfig("missing", "none"));
        // Keys shaped like package names are not plain values.
        assertEquals("none", manager.getConfig("com.a.b", "none"));
        // The parsed entity exposes the same meta values as a map.
        assertEquals("7", manager.getStConfig().dataEntity.metaEntityMap.get("slot"));
    }

    @Test
    public void fetchThatCannotBeSentReportsFailure() throws Exception {
        // Port 0 picks a free port. The handler stores any request body it receives, so body stays
        // null if no request is handled.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> body = new AtomicReference<>();
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body.set(out.toString("UTF-8"));
            }
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("st.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/strategy");
            String result = fetch("com.example.game");
            // The request's method and header names come from the emptied string table, so the
            // request cannot be sent and the listener is told of the failure.
            assertEquals("fail", result);
            // A null body shows the handler never ran.
            assertEquals(null, body.get());
        } finally {
            server.stop(0);
        }
    }

    /** Runs updateConfigAsync for pkgName and returns which callback it got. */
    private String fetch(String pkgName) throws Exception {
        // The latch and AtomicReference carry the callback's result from the worker back to this
        // thread. The 20 s wait fails the test if no callback comes.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        new StConfigManager(context).updateConfigAsync(pkgName, new UpdateSTConfigListener() {
            @Override
            public void onSuccess() {
                result.set("success");
                done.countDown();
            }

            @Override
            public void onNotNeedUpdate() {
                result.set("notNeeded");
                done.countDown();
            }

            @Override
            public void onFail() {
                result.set("fail");
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void recentlyUpdatedPackageIsToldNoUpdateIsNeeded() throws Exception {
        // An update time of now makes the package count as freshly updated, so the callback is
        // onNotNeedUpdate.
        CacheSettings.setLastUpdateTime(context, "com.example.fresh", System.currentTimeMillis());
        assertEquals("notNeeded", fetch("com.example.fresh"));
    }

    @Test
    public void failedAttemptHoldsOffRequestsOnlyWithinTheRetryInterval() throws Exception {
        // A failed attempt 60000 ms (1 minute) ago is still inside the 30-minute interval, so the
        // call is answered as not needed.
        CacheSettings.setLastAttemptTime(context, "com.example.held", System.currentTimeMillis() - 60000L);
        assertEquals("notNeeded", fetch("com.example.held"));
        // Once the 30 minute interval has passed the request is tried again (and cannot be sent).
        CacheSettings.setLastAttemptTime(context, "com.example.held", System.currentTimeMillis() - 31 * 60000L);
        assertEquals("fail", fetch("com.example.held"));
    }
}
