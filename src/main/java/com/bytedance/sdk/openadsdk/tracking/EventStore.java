package com.bytedance.sdk.openadsdk.tracking;

import java.util.List;

/**
 * The tracking URLs waiting to be resent.
 */
public interface EventStore {
    void save(EventRecord record);

    void update(EventRecord record);

    void remove(EventRecord record);

    List<EventRecord> loadAll();
}
