/*
 * Wraps a tracking event built from an app id and package name, and commits it to the tracking
 * context registered under the fixed id 20246.
 */
package com.heytap.nearx.cloudconfig.cache;

import com.heytap.nearx.track.TrackContext;
import com.heytap.nearx.track.event.TrackEvent;

public final class TrackHelper {
    private static final long sTrackContextId = 20246L;

    public static final class ConfigTrackEvent extends TrackEvent<ConfigTrackEvent> {

        public static ConfigTrackEvent create(final String appId, final String packageName) {
            return new ConfigTrackEvent(appId, packageName);
        }

        private ConfigTrackEvent(final String appId, final String packageName) {
            super(appId, packageName);
        }

        public final void track() {
            // The context is looked up again on every track call rather than being cached.
            commit(TrackContext.get(sTrackContextId));
        }
    }
}
