// Stand-in for the network core's call event listener (registered with HeyCenter.registerEvent).
package com.heytap.cache.event;

import com.heytap.cache.EventType;

public interface Listener {
    void dispatch(EventType type, CallContext context, Object... args);
}
