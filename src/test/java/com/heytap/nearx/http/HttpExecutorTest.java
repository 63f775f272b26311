/*
 * Checks the default HTTP executor against a loopback server whose handler returns a body or null.
 * A GET with a custom header gets 200 and the body. A null answer comes back as 404 with headers.
 * A request to a closed server is reported as code 400 with an empty body instead of an exception.
 */
package com.heytap.nearx.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.heytap.Loopback;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {
    @Test
    public void defaultExecutorGetsTheBodyAndHeaders() throws Exception {
        // The handler answers "pong" only when X-probe arrived, so the body proves the header was
        // sent.
        try (Loopback server = new Loopback(e -> e.headers.containsKey("X-probe") ? "pong" : null)) {
            HttpRequest request = new HttpRequest.Builder().setUrl(server.url("/ping")).addHeader("X-probe", "1").build();
            HttpResponse response = HttpExecutor.Default.getDefaultExecutor().execute(request);
            assertEquals(200, response.getCode());
            assertEquals("pong", new String(response.getBody(), StandardCharsets.UTF_8));
            assertNotNull(response.getHeaders().get("Content-type"));
            // The request carried no body, so the executor is expected to send it as a GET.
            assertEquals("GET", server.exchanges.get(0).method);
        }
    }

    @Test
    public void statusWithoutBodyIsPassedOn() throws Exception {
        // A handler that always returns null makes every path unanswered. The test expects status
        // 404 to come back as a response and not as an error.
        try (Loopback server = new Loopback(e -> null)) {
            HttpResponse response = HttpExecutor.Default.getDefaultExecutor()
                    .execute(new HttpRequest.Builder().setUrl(server.url("/missing")).build());
            assertEquals(404, response.getCode());
            assertNotNull(response.getHeaders().get("Content-type"));
        }
    }

    @Test
    public void failuresComeBackAs400WithoutThrowing() throws Exception {
        Loopback server = new Loopback(e -> "x");
        // The url is kept before close, so the request goes to a port that is no longer served.
        String url = server.url("/gone");
        server.close();
        HttpResponse response = HttpExecutor.Default.getDefaultExecutor().execute(new HttpRequest.Builder().setUrl(url).build());
        assertEquals(400, response.getCode());
        // A failed connection gives an empty body array, not null.
        assertEquals(0, response.getBody().length);
    }
}
