package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One resource a landing page loaded: its URL, the HTML if it is a page, and the request headers.
 */
public class AdRecord {
    private String url;
    private String html;
    private Map<String, String> requestHeaders;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url).put("html", html);
            if (requestHeaders != null) {
                json.put("headers", new JSONObject(requestHeaders));
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
