/*
 * Tests event dispatch. A CONNECT_START event carrying a socket address fills the ConnectionInfo
 * stored in the call context and reaches the listeners. Events whose arguments are missing or of
 * the wrong type are dropped before any listener hears them.
 */
package com.heytap.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.heytap.cache.event.CallContext;
import com.heytap.cache.event.Listener;
import com.heytap.cache.model.ConnectionInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    private final List<EventType> heard = new ArrayList<>();
    private final Listener listener = (type, context, args) -> heard.add(type);

    @Test
    public void connectStartRecordsThePeerAndReachesListeners() {
        EventDispatcher dispatcher = new EventDispatcher(new Logger(LogLevel.VERBOSE, "test"));
        // The same listener is added twice, yet only one entry in heard is expected, so a
        // duplicate registration is kept once.
        dispatcher.addListener(listener);
        dispatcher.addListener(listener);
        CallContext call = new CallContext();
        ConnectionInfo info = new ConnectionInfo();
        call.put(ConnectionInfo.class, info);

        dispatcher.dispatch(EventType.CONNECT_START, call, new InetSocketAddress("127.0.0.1", 80));
        assertEquals("127.0.0.1", info.getAddress());
        assertEquals(1, heard.size());
    }

    @Test
    public void incompleteEventsAreDropped() {
        // The dispatcher is built with a null logger here.
        EventDispatcher dispatcher = new EventDispatcher(null);
        dispatcher.addListener(listener);
        dispatcher.dispatch(EventType.DNS_END, new CallContext(), "host");
        dispatcher.dispatch(EventType.CONNECTION_ACQUIRED, new CallContext(), "not a socket");
        assertTrue(heard.isEmpty());
        // CALL_END needs no extra argument and does reach the listener.
        dispatcher.dispatch(EventType.CALL_END, new CallContext());
        assertEquals(1, heard.size());
    }
}
