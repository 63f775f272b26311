/*
 * Creates a fresh RequestQueue, with its own four-thread pool, on every call.
 */
package com.bytedance.sdk.core.net;

import android.content.Context;

import com.bytedance.sdk.core.client.ClientOptions;

public class RequestQueueFactory {
    public static RequestQueue create(Context context, ClientOptions options) {
        return new RequestQueue();
    }
}
