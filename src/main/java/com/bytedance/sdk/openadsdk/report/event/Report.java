package com.bytedance.sdk.openadsdk.report.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A stats report: an event name, its time in seconds and a JSON payload text.
 */
public class Report {
    private final String id = UUID.randomUUID().toString();
    private String event;
    private long time = System.currentTimeMillis() / 1000L;
    private String payload;

    public static Report builder() {
        return new Report();
    }

    public Report setEvent(String event) {
        this.event = event;
        return this;
    }

    public Report setTime(long time) {
        this.time = time;
        return this;
    }

    public Report setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * The ad the payload is about, when it names one.
     */
    public String getAdId() {
        try {
            return payload == null ? null : new JSONObject(payload).optString("ad_id", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", event).put("timestamp", time).put("payload", payload);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
