// Stand-in for the network core's call event kinds that HeyCenter reports to its listeners.
package com.heytap.cache;

public enum EventType {
    CALL_START,
    DNS_END,
    CONNECT_START,
    CONNECTED,
    CONNECTION_ACQUIRED,
    CALL_END
}
