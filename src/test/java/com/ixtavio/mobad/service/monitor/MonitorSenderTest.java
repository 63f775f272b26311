/*
 * Checks MonitorSender against a local AdServer. A request built with URLs and event fields sends
 * one request per URL with the fields added to its query; fields left unset add nothing, and a
 * request without URLs sends nothing. Sending completes in the background, so the tests poll the
 * server's received paths.
 */
package com.ixtavio.mobad.service.monitor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixtavio.mobad.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorSenderTest {

    private AdServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 times at 50 ms until count paths have arrived, then returns all received
     * paths.
     */
    private List<String> awaitRequests(int count) throws Exception {
        for (int i = 0; i < 100 && server.received().size() < count; i++) {
            Thread.sleep(50);
        }
        return server.received();
    }

    @Test
    public void sendsEachMonitorUrlWithTheEventsValues() throws Exception {
        MonitorSender.newRequest()
                .setUrls(Arrays.asList(server.url() + "/monitor/expose?posId=p1", server.url() + "/monitor/click?posId=p1"))
                .setEventType(MonitorRequest.EventPhase.FLOAT)
                .setAction(MonitorRequest.EventKind.option1)
                .setDuration(1500)
                .send(context);

        List<String> received = awaitRequests(2);
        assertEquals(2, received.size());
        // The two requests can arrive in either order, so the expose path is picked by its prefix;
        // the event fields follow the existing posId parameter as category, state, action and
        // duration.
        assertEquals("/monitor/expose?posId=p1&category=1&state=2&action=5&duration=1500", received.get(0).startsWith("/monitor/expose") ? received.get(0) : received.get(1));
    }

    @Test
    public void unsetFieldsAreLeftOutAndNoUrlsSendNothing() throws Exception {
        MonitorSender.newRequest().setUrls(Arrays.asList(server.url() + "/monitor/close?posId=p2")).send(context);
        MonitorSender.newRequest().send(context);

        // Waits for the one expected request, then 200 ms more, so any request from the empty one
        // would be seen.
        List<String> received = awaitRequests(1);
        Thread.sleep(200);
        // Only the close URL arrives, unchanged, with no extra parameters.
        assertEquals(Arrays.asList("/monitor/close?posId=p2"), server.received());
    }
}
