package com.bytedance.sdk.openadsdk.proxy;

/**
 * Maps a host entry to the value the HTTP client sends beside the request (see HttpRequest's
 * primary and secondary).
 */
interface HostEncoder {
    String encode(String key);
}
