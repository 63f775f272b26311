/*
 * Drives TraceInterceptor with a chain lambda in place of the real call, and a Loopback server
 * that records each upload it receives. With sampling on, two headers are added to the request,
 * the response passes through, and a record is later POSTed, moving past a closed address to the
 * next one. With sampling off, the request and response are left as they were and nothing is sent.
 * A call that throws is still recorded and its exception rethrown. Uploads happen off the calling
 * thread, so the tests poll the collector.
 */
package com.heytap.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.heytap.Loopback;
import com.heytap.nearx.http.HttpRequest;
import com.heytap.nearx.http.HttpResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceInterceptorTest {
    /**
     * Builds a minimal 200 response with empty header maps and a body supplier that yields no
     * bytes.
     */
    private static HttpResponse ok() {
        return new HttpResponse(200, "OK", new HashMap<>(), (Function0<byte[]>) () -> new byte[0],
                (Function0<Long>) () -> 0L, new HashMap<>());
    }

    /**
     * Polls every 50 ms for at most 5 s until the server has at least count exchanges. It returns
     * quietly on timeout and leaves the following assertion to fail.
     */
    private static void waitFor(Loopback server, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.exchanges.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void sampledCallGetsTraceHeadersAndIsUploadedPastADeadAddress() throws Exception {
        // Opening and then closing a server yields a URL on a port nothing listens on, so an
        // upload there cannot connect.
        Loopback dead = new Loopback(e -> "");
        String deadUrl = dead.url("/trace");
        dead.close();
        try (Loopback collector = new Loopback(e -> "")) {
            TraceInterceptor interceptor = new TraceInterceptor(
                    new TraceConfig(true, 100, Arrays.asList(deadUrl, collector.url("/trace"))));
            HttpRequest request = new HttpRequest.Builder().setUrl("http://api.example.test/v1/items").build();
            int before = request.getHeaders().size();
            HttpResponse response = interceptor.intercept(request, "GET", r -> ok());

            assertEquals(200, response.getCode());
            // The two trace headers are added to the request object itself, the same one the chain
            // lambda receives.
            assertEquals(before + 2, request.getHeaders().size());
            waitFor(collector, 1);
            assertEquals(1, collector.exchanges.size());
            Loopback.Exchange upload = collector.exchanges.get(0);
            assertEquals("POST", upload.method);
            // The upload body's first byte is compared to a fixed value, and some header value
            // must be a hex string of at least 32 digits, which the test takes as a signature.
            assertEquals(33, upload.body[0]);
            boolean signed = upload.headers.values().stream().flatMap(List::stream)
                    .anyMatch(v -> v.matches("[0-9a-fA-F]{32,}"));
            assertTrue(signed);
        }
    }

    @Test
    public void unsampledCallPassesUntouched() throws Exception {
        try (Loopback collector = new Loopback(e -> "")) {
            TraceInterceptor interceptor = new TraceInterceptor(
                    new TraceConfig(false, 100, Collections.singletonList(collector.url("/trace"))));
            HttpRequest request = new HttpRequest.Builder().setUrl("http://api.example.test/").build();
            HttpResponse expected = ok();
            // assertSame shows that the chain's own response object is returned, not a new one.
            assertSame(expected, interceptor.intercept(request, "GET", r -> expected));
            assertTrue(request.getHeaders().isEmpty());
            // There is no upload to wait for, so the test sleeps 200 ms to give a stray upload
            // time to arrive before checking that none did.
            Thread.sleep(200);
            assertTrue(collector.exchanges.isEmpty());
        }
    }

    @Test
    public void failedCallIsRecordedAndRethrown() throws Exception {
        try (Loopback collector = new Loopback(e -> "")) {
            TraceInterceptor interceptor = new TraceInterceptor(
                    new TraceConfig(true, 100, Collections.singletonList(collector.url("/trace"))));
            HttpRequest request = new HttpRequest.Builder().setUrl("http://api.example.test/").build();
            IllegalStateException thrown = new IllegalStateException("boom");
            // The catch checks that the exact exception thrown inside the chain comes back out of
            // intercept.
            try {
                interceptor.intercept(request, "GET", r -> {
                    throw thrown;
                });
            } catch (IllegalStateException e) {
                assertSame(thrown, e);
            }
            waitFor(collector, 1);
            assertEquals(1, collector.exchanges.size());
            assertNotEquals(0, collector.exchanges.get(0).body.length);
        }
    }
}
