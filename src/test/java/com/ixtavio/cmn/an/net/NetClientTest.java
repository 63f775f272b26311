/*
 * Tests NetClient.request against a local HTTP server that answers every path with "hello " plus
 * the path. A request built with a URL and a host returns code 200 and a readable body stream. A
 * request with net type 2 returns null. Building without a host throws NullPointerException from
 * the builder itself.
 */
package com.ixtavio.cmn.an.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and the server is stopped after each test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The path /page is added so the echoed body can be checked exactly as "hello /page".
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestReturnsTheServerAnswer() throws Exception {
        NetRequest request = new NetRequest.NetRequestBuilder().setUrl(url).setHost("127.0.0.1").build();
        // Each call takes a fresh id from nextRequestId.
        NetResponse response = NetClient.request(context, NetClient.nextRequestId(), request);
        assertEquals(200, response.code);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferTo reads the stream to its end, and the bytes are decoded as UTF-8, the same
        // charset the server used.
        response.stream.transferTo(out);
        assertEquals("hello /page", out.toString("UTF-8"));
    }

    @Test
    public void netTypesWithoutAnEngineReturnNothing() throws Exception {
        // Only the net type differs from the first test, so the null result comes from that
        // setting alone.
        NetRequest request = new NetRequest.NetRequestBuilder().setUrl(url).setHost("127.0.0.1").setNetType(2).build();
        assertNull(NetClient.request(context, NetClient.nextRequestId(), request));
    }

    @Test(expected = NullPointerException.class)
    public void requestNeedsAHost() throws Exception {
        // The exception comes from build(), before any request is made, and the test's expected
        // attribute catches it.
        new NetRequest.NetRequestBuilder().setUrl(url).build();
    }
}
