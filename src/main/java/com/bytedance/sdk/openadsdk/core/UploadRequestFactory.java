package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.cache.UploadRequest;

import org.json.JSONObject;

/**
 * Turns a batch's JSON into the request that uploads it.
 */
public interface UploadRequestFactory<T> {
    UploadRequest upload(JSONObject batch);
}
