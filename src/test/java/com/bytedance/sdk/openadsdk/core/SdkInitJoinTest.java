package com.bytedance.sdk.openadsdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.proxy.ProxyServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

/** The TT SDK's init starts the video cache proxy. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitJoinTest {

    @Test
    public void initLeavesTheVideoProxyServingOnLoopback() throws Exception {
        byte[] video = new byte[50_000];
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
        try {
            TTAdSdk.init(RuntimeEnvironment.getApplication(), new TTAdConfig.Builder().appId("5001").build());
            String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v.mp4";
            String proxied = url;
            for (int i = 0; i < 100 && url.equals(proxied); i++) {
                Thread.sleep(50);
                proxied = ProxyServer.getInstance().getProxyUrl(false, false, url, url);
            }
            assertNotEquals(url, proxied);
            try (InputStream in = new URL(proxied).openStream()) {
                assertArrayEquals(video, in.readAllBytes());
            }
        } finally {
            origin.stop(0);
        }
    }
}
