package com.bytedance.sdk.openadsdk.preload.geckox.model;

/**
 * A server answer: status 0 with data, 2000 for nothing new, anything else an error.
 */
public class Response<T> {
    public int status;
    public T data;
}
