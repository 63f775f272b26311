/*
 * Robolectric tests fetch from a local RangeServer, once through the MixnetClient singleton and
 * once through OkHttpNetwork directly. They check the status, length, headers and streamed body of
 * a response, and that a connection failure gives null.
 */
package com.ixtavio.cmn.func.mixnet.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtavio.cmn.func.RangeServer;
import com.ixtavio.cmn.func.mixnet.api.MixnetClient;
import com.ixtavio.cmn.func.mixnet.api.MixnetRequest;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OkHttpNetworkTest {

    @Test
    public void executeStreamsTheResponseWithItsHeaders() throws Exception {
        byte[] body = "hello mixnet".getBytes(StandardCharsets.UTF_8);
        try (RangeServer server = new RangeServer(body)) {
            MixnetResponse response = MixnetClient.getInstance().execute(RuntimeEnvironment.getApplication(),
                    new MixnetRequest.Builder().setUrl(server.url("/file")).setMethod("GET").build());

            assertEquals(200, response.code);
            assertEquals(body.length, response.contentLength);
            // The server sends the name "Accept-Ranges" in this exact case, yet the headers map is
            // looked up in lower case, while the header provider is asked with the original case.
            assertEquals("bytes", response.headers.get("accept-ranges"));
            assertEquals("bytes", response.headerProvider.getHeader("Accept-Ranges"));
            assertEquals("hello mixnet", new String(response.inputStream.readAllBytes(), StandardCharsets.UTF_8));
            // Closing the response releases the body stream after it has been fully read.
            response.close();
        }
    }

    @Test
    public void unreachableHostGivesNoResponse() {
        // Nothing is expected to listen on loopback port 1, so the connection fails and execute
        // returns null instead of throwing.
        assertNull(new OkHttpNetwork().execute(RuntimeEnvironment.getApplication(),
                new MixnetRequest.Builder().setUrl("http://127.0.0.1:1/none").build()));
    }
}
