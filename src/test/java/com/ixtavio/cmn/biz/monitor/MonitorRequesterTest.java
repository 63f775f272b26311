/*
 * Runs MonitorRequester against a local server with three kinds of path. /click answers 302 with a
 * Location pointing at /final, /final answers 200 with a small JSON body, and any other path
 * answers 500. Each test starts the requester, gathers the callback results as text and compares
 * them; the server's list of hit paths shows whether the redirect was followed. While waiting, the
 * test advances Robolectric's main looper as well as sleeping, so callbacks posted there can run.
 */
package com.ixtavio.cmn.biz.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtavio.cmn.biz.monitor.request.DefaultMonitorClient;
import com.ixtavio.cmn.biz.monitor.request.MonitorRequester;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorRequesterTest {
    private HttpServer server;
    /**
     * The server's handler thread writes this list and the test reads it, so adds are synchronized
     * on the list.
     */
    private final List<String> hits = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (hits) {
                hits.add(path);
            }
            if (path.equals("/click")) {
                // url() reads the bound port, so the Location is an absolute URL back to this same
                // server.
                exchange.getResponseHeaders().add("Location", url("/final"));
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/final")) {
                byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void requestFollowsTheRedirectAndReportsTheBody() throws Exception {
        // The success text carries the body of the final page, not of the redirect.
        assertEquals("[success {\"code\":0}]", run("/click"));
        assertEquals("[/click, /final]", hits.toString());
    }

    @Test
    public void serverErrorIsAFailure() throws Exception {
        // A 500 answer produces onFailure, which has no body.
        assertEquals("[failure]", run("/broken"));
    }

    private String run(String path) throws Exception {
        final List<String> results = new ArrayList<>();
        new MonitorRequester(RuntimeEnvironment.getApplication(), url(path), new DefaultMonitorClient(),
                new MonitorRequester.ResponseCallback() {
                    @Override
                    public void onSuccess(byte[] body) {
                        results.add("success " + new String(body, StandardCharsets.UTF_8));
                    }

                    @Override
                    public void onFailure() {
                        results.add("failure");
                    }
                }).start();
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            // Each pass moves the paused main looper's clock on by 10 ms and runs what is due,
            // then sleeps 10 ms for the worker. The loop stops at the first result or after 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The list's toString wraps the results in brackets, for example "[failure]".
        return results.toString();
    }
}
