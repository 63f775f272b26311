package com.bytedance.sdk.openadsdk.stats.event.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stats event waiting for upload: its id and payload.
 */
public class ReportEvent {
    public final String id;
    public final JSONObject payload;

    public ReportEvent(String id, JSONObject payload) {
        this.id = id;
        this.payload = payload;
    }

    /**
     * The text that {@link #parse} reads back, for handing the event to another process.
     */
    public String getData() {
        try {
            return new JSONObject().put("id", id).put("payload", payload).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static ReportEvent parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            String id = json.optString("id", null);
            JSONObject payload = json.optJSONObject("payload");
            return id == null || payload == null ? null : new ReportEvent(id, payload);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
