/*
 * Starts a loopback origin serving a 50,000-byte video and an AdServer whose only strategy for
 * "pos-1" is Channel.TT at 100 percent, then calls MobAdManager.init. Once the strategy is fetched
 * and AdSdkManager has a context, it checks the init result and the settings. It then checks that
 * the first line AdLogger.DEFAULT writes already appeared during init. Finally it checks that
 * ProxyServer hands out a URL other than the origin's, whose body equals the video byte for byte.
 */
package com.bytedance.sdk.openadsdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.proxy.ProxyServer;
import com.heytap.msp.mobad.api.MobAdManager;
import com.ixtavio.mobad.ad.AdLogger;
import com.ixtavio.mobad.factory.DefaultAdFactory;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The ad SDK's init, as the program's start makes it: it completes, the TT channel registers, and
 * its init, once the strategy names the TT network, starts the SDK core and its video cache proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitJoinTest {

    /**
     * Runs up to 500 rounds of queued main-looper work, sleeping 20 ms each round, about 10 s of
     * real time. On timeout it returns quietly and leaves the assertions to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Keeps only the messages, in logging order; tags and levels are dropped.
     */
    private static List<String> log() {
        return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void initCompletesAndTheTtChannelStartsTheCoreAndItsVideoProxy() throws Exception {
        byte[] video = new byte[50_000];
        // One marker byte keeps the expected body from matching an all-zero buffer of the same
        // length.
        video[7] = 42;
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/v.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(video);
            }
        });
        origin.start();
        Start.Host.installApp();
        AdServer server = AdServer.start("pos-1");
        server.channels.put("pos-1", Collections.singletonList(new ChannelStrategy.Builder().channel(Channel.TT)
                .channelPosId("tt-1").percent(100).timeout(5000L).build()));
        try {
            MobAdManager.getInstance().init(RuntimeEnvironment.getApplication(), "app-1");
            await(() -> AdBlocker.getInstance().getStrategy("pos-1", true) != null && AdSdkManager.getContext() != null);

            assertTrue(DefaultAdFactory.getInstance().getInitResult().success);
            assertNotNull(AdSdkManager.getSettings());
            List<String> initLog = log();
            // Clearing first means the first message below comes from logEvent alone.
            ShadowLog.clear();
            AdLogger.DEFAULT.logEvent();
            await(() -> !log().isEmpty());
            assertTrue(initLog.contains(log().get(0)));
            String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v.mp4";
            String proxied = url;
            // The loop treats an unchanged URL as not yet proxied and polls for up to 100 × 50 ms
            // = 5 s until a different one comes back.
            for (int i = 0; i < 100 && url.equals(proxied); i++) {
                Thread.sleep(50);
                proxied = ProxyServer.getInstance().getProxyUrl(false, false, url, url);
            }
            assertNotEquals(url, proxied);
            try (InputStream in = new URL(proxied).openStream()) {
                assertArrayEquals(video, in.readAllBytes());
            }
        } finally {
            // Both servers stop even when an assertion fails, which frees their ports.
            server.stop();
            origin.stop(0);
        }
    }
}
