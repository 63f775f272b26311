/*
 * An AdDownloadModel filled field by field through its Builder. The Builder writes into one
 * instance and hands that same instance back from each build, so a setter called after build
 * changes an event already handed out.
 */
package com.ss.android.ad.api.request;

import com.ss.android.download.api.link.DeepLink;
import com.ss.android.downloadad.api.model.AdDownloadModel;

import org.json.JSONObject;

/**
 * A download model rebuilt from a stored StatRecord.
 */
public class Event extends AdDownloadModel {

    public static final class Builder {
        private final Event event = new Event();

        public Builder setEventId(long id) { event.id = id; return this; }
        public Builder setTimestamp(long timestamp) { event.timestamp = timestamp; return this; }
        /**
         * Several setters write to fields with other names: the event name becomes the title, the
         * category becomes the package name, and the event source becomes the download url.
         */
        public Builder setEventName(String name) { event.title = name; return this; }
        public Builder setCategory(String packageName) { event.packageName = packageName; return this; }
        public Builder setExtraJson(JSONObject extra) { event.extraJson = extra; return this; }
        public Builder setValid(boolean valid) { event.valid = valid; return this; }
        public Builder setVersionCode(int code) { event.versionCode = code; return this; }
        public Builder setVersionName(String name) { event.versionName = name; return this; }
        public Builder setChannel(String channel) { event.channel = channel; return this; }
        public Builder setNetworkType(int type) { event.networkType = type; return this; }
        public Builder setEventSource(String url) { event.downloadUrl = url; return this; }
        public Builder setScreen(String screen) { event.screen = screen; return this; }
        /**
         * Only the deep link's open url is kept, and a null deep link throws a
         * NullPointerException.
         */
        public Builder setDeepLink(DeepLink deepLink) { event.setDeepLink(deepLink.getOpenUrl()); return this; }

        public Event build() {
            return event;
        }
    }
}
