// Stand-in for the tracking SDK's per-module context: records committed events (not sent anywhere).
package com.heytap.nearx.track;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackContext {
    private static final Map<Long, TrackContext> CONTEXTS = new ConcurrentHashMap<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();

    public static TrackContext get(long id) {
        TrackContext context = CONTEXTS.get(id);
        if (context == null) {
            CONTEXTS.putIfAbsent(id, new TrackContext());
            context = CONTEXTS.get(id);
        }
        return context;
    }

    public void record(Object event) {
        events.add(event);
    }

    public List<Object> getEvents() {
        return events;
    }
}
