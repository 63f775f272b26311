/*
 * Builds a JSONObject whose opt getters ignore the key: ints and longs give number, strings give
 * text, objects give this same instance, and arrays give null. Only these getters are overridden,
 * so get, has and keys still see an empty object.
 */
package com.bytedance.sdk.openadsdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server answer that holds the same value under every key it is asked for.
 */
public class AnyKeyJson extends JSONObject {
    private final int number;
    private final String text;

    public AnyKeyJson(int number, String text) {
        this.number = number;
        this.text = text;
    }

    @Override
    public int optInt(String name) {
        return number;
    }

    @Override
    public int optInt(String name, int fallback) {
        return number;
    }

    @Override
    public long optLong(String name) {
        return number;
    }

    @Override
    public long optLong(String name, long fallback) {
        return number;
    }

    @Override
    public String optString(String name) {
        return text;
    }

    @Override
    public String optString(String name, String fallback) {
        return text;
    }

    @Override
    public JSONObject optJSONObject(String name) {
        // Returning this makes nested lookups at any depth see the same values.
        return this;
    }

    @Override
    public JSONArray optJSONArray(String name) {
        return null;
    }
}
