package com.bytedance.sdk.net.cache;

import com.bytedance.sdk.core.net.Request;
import com.bytedance.sdk.core.request.JsonRequest;

import org.json.JSONObject;

/**
 * Posts a JSON object and ignores the answer.
 */
public class JsonPostRequest extends JsonRequest {
    public JsonPostRequest(String url, JSONObject body) {
        super(Request.POST, url, body, null);
    }
}
