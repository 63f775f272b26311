package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.cache.CacheFile;

import org.json.JSONObject;

/**
 * Turns a batch's JSON into the request that uploads it.
 */
public interface ValueCallback<T> {
    CacheFile upload(JSONObject batch);
}
