/*
 * A request that sends an optional JSON object as UTF-8 and parses the answer into a JSONObject.
 * It keeps its own Response.Listener instead of the base listener, so it overrides both delivery
 * hooks to call onResponse and onErrorResponse.
 */
package com.bytedance.sdk.core.request;

import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.NetworkResponse;
import com.bytedance.sdk.core.net.Request;
import com.bytedance.sdk.core.net.Response;
import com.bytedance.sdk.core.parse.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A request whose answer is a JSON object; a POST sends the given object as its body.
 */
public class JsonRequest extends Request<JSONObject> {
    private final JSONObject body;
    private final Response.Listener<JSONObject> listener;

    public JsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener) {
        // Passes a null base listener; delivery goes through the listener field instead.
        super(method, url, null);
        this.body = body;
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        // A null body makes the default client post zero bytes with the JSON content type.
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected NetResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body must be a JSON object; an array or empty text throws JSONException.
            JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            return NetResponse.success(json, ResponseParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A parse failure becomes an error response with errorCode 0, delivered through
            // onErrorResponse.
            return NetResponse.failure(new ResponseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetResponse<JSONObject> response) {
        // A null listener drops the outcome, as happens for JsonPostRequest.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void deliverError(NetResponse<JSONObject> response) {
        if (listener != null) {
            listener.onErrorResponse(response);
        }
    }
}
