/*
 * An event record of the download library. Its fields have getters only and are written only
 * through the nested Builder. A field the builder never sets keeps its default: null, false or 0.
 * isAdEvent splits events by the type field.
 */
package com.ss.android.download.api.event;

import org.json.JSONObject;

/**
 * One event of the download library, handed to the host's AdEventHandler.
 */
public class DownloadEvent {

    private String eventId;
    private String label;
    private String eventName;
    private String source;
    private boolean valid;
    private boolean logType;
    private long sourceType;
    private long value;
    private long timestamp;
    private int sendFlag;
    private int type;
    /**
     * The builder stores the object as given, so later changes to that JSON show through
     * getExtJson.
     */
    private JSONObject extJson;

    public String getEventId() { return eventId; }
    public String getLabel() { return label; }
    public String getEventName() { return eventName; }
    public String getSource() { return source; }
    public boolean isValid() { return valid; }
    public boolean getLogType() { return logType; }
    public long getSourceType() { return sourceType; }
    public long getValue() { return value; }
    public long getTimestamp() { return timestamp; }
    public int getSendFlag() { return sendFlag; }
    public int getType() { return type; }
    public JSONObject getExtJson() { return extJson; }

    /** Type 1 events go out at once; the others may be deferred. */
    public boolean isAdEvent() {
        // Only an exact 1 counts. Type 0, which is what an event gets when setType is never
        // called, and any other value answer false.
        return type == 1;
    }

    public static final class Builder {
        /**
         * All setters write into this one instance and build returns it every time, so setting a
         * field after build changes an event already handed out.
         */
        private final DownloadEvent event = new DownloadEvent();

        public Builder setEventId(String eventId) { event.eventId = eventId; return this; }
        public Builder setLabel(String label) { event.label = label; return this; }
        public Builder setEventName(String name) { event.eventName = name; return this; }
        public Builder setSource(String source) { event.source = source; return this; }
        public Builder setValid(boolean valid) { event.valid = valid; return this; }
        public Builder setLogType(boolean logType) { event.logType = logType; return this; }
        public Builder setSourceType(long sourceType) { event.sourceType = sourceType; return this; }
        public Builder setValue(long value) { event.value = value; return this; }
        public Builder setTimestamp(long timestamp) { event.timestamp = timestamp; return this; }
        public Builder setSendFlag(int sendFlag) { event.sendFlag = sendFlag; return this; }
        public Builder setType(int type) { event.type = type; return this; }
        public Builder setExtJson(JSONObject extJson) { event.extJson = extJson; return this; }

        public DownloadEvent build() {
            return event;
        }
    }
}
