/*
 * Holds one process-wide request queue, built lazily on first use, and offers a file download that
 * sends progress and results back to a caller's listener. It also makes retry policies, either
 * with default settings or with a given timeout.
 */
package com.bytedance.sdk.openadsdk.network;

import android.content.Context;

import java.io.File;

import com.bytedance.sdk.cache.FileCacheRequest;
import com.bytedance.sdk.core.client.ClientOptions;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.request.download.DownloadListener;
import com.bytedance.sdk.core.net.RequestQueue;
import com.bytedance.sdk.core.net.RequestQueueFactory;
import com.bytedance.sdk.core.net.RetryPolicy;

/**
 * The SDK's one request queue, for its reports and page fetches.
 */
public class RequestManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile RequestManager instance;
    private final RequestQueue requestQueue;

    protected RequestManager(Context context) {
        // The application context is stored rather than the caller's, so the singleton does not
        // keep an activity alive.
        this.requestQueue = RequestQueueFactory.create(context.getApplicationContext(), new ClientOptions());
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    public static RequestManager get(Context context) {
        return getInstance(context);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Downloads a URL to the listener's cache file, reporting progress and the outcome to it.
     */
    public void download(final String url, final DownloadListener listener) {
        // The listener chooses the target file and must not return null, since its path is read at
        // once.
        File target = listener.getCacheFile(url);
        new FileCacheRequest(target.getAbsolutePath(), url, new FileCacheRequest.ProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                listener.onProgress(current, total);
            }

            @Override
            public void onSuccess(NetResponse<File> response) {
                // The file is recorded as the cache for this URL before onResponse, so the
                // listener can already look it up when it hears of success.
                listener.putCacheFile(url, response.result);
                listener.onResponse(response);
            }

            @Override
            public void onError(NetResponse<File> response) {
                listener.onErrorResponse(response);
            }
        }).build(requestQueue);
    }

    public static RetryPolicy createRetryPolicy() {
        return new RetryPolicy();
    }

    public static PolicyFactory getPolicyFactory() {
        // Each call of the returned factory builds a fresh policy, so timeouts given to different
        // requests do not affect each other.
        return timeoutMs -> new RetryPolicy().setTimeout(timeoutMs);
    }

    public interface PolicyFactory {
        RetryPolicy create(int timeoutMs);
    }
}
