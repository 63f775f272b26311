// Stand-in for the tracking SDK's event base class.
package com.heytap.nearx.track.event;

import com.heytap.nearx.track.TrackContext;

public abstract class TrackEvent<T extends TrackEvent<T>> {
    private final String category;
    private final String eventId;

    protected TrackEvent(String category, String eventId) {
        this.category = category;
        this.eventId = eventId;
    }

    public void commit(TrackContext context) {
        if (context != null) {
            context.record(this);
        }
    }

    @Override
    public String toString() {
        return category + "/" + eventId;
    }
}
