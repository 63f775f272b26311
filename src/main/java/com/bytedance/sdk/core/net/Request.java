/*
 * Base of every request. It holds the method, URL, listener, retry policy and cache flag, and
 * supplies the hooks the queue calls in order: getHeaders and getBody while sending,
 * downloadToFile for a 2xx body, parseNetworkResponse, then deliverResponse or deliverError on the
 * main thread. Subclasses must implement parseNetworkResponse and may override the other hooks.
 * Cancelling only sets a flag that the queue checks before sending and again before delivering.
 */
package com.bytedance.sdk.core.net;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.core.error.HeaderException;
import com.bytedance.sdk.core.error.RequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request of the library. The queue sends it, hands the body to downloadToFile, parses
 * the result with parseNetworkResponse and delivers it on the main thread.
 */
public abstract class Request<T> {
    public static final int GET = 0;
    public static final int POST = 1;

    public enum Priority {
        LOW, NORMAL
    }

    /**
     * Bound to the main looper, so subclasses can post work to the main thread through it.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final int method;
    private final String url;
    private final NetResponse.ResponseListener<T> listener;
    /**
     * Each request gets its own default policy: a 2500 ms timeout and one retry.
     */
    private RetryPolicy retryPolicy = new RetryPolicy();
    private boolean shouldCache = true;
    /**
     * volatile because cancel may run on the main thread while a pool thread reads the flag.
     */
    private volatile boolean canceled;

    public Request(String url, NetResponse.ResponseListener<T> listener) {
        this(GET, url, listener);
    }

    public Request(int method, String url, NetResponse.ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() throws HeaderException {
        return new HashMap<>();
    }

    /**
     * The body sent with a POST, or null.
     */
    public byte[] getBody() throws HeaderException {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * A send already in flight is not interrupted; its result is simply not delivered.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Request<T> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Request<T> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    /**
     * Queues this request on the given queue and returns it for chaining.
     */
    public Request<T> build(RequestQueue queue) {
        queue.add(this);
        return this;
    }

    /**
     * Reads the body of a successful answer. The bytes become NetworkResponse.data; a request
     * that stores the body itself returns null.
     */
    public byte[] downloadToFile(HttpResponse response) throws IOException, RequestException {
        return readAll(response);
    }

    /**
     * Reads the whole body into memory in 4 KB chunks and closes the stream; a null stream yields
     * an empty array. The queue calls this directly for non-2xx answers, whatever downloadToFile
     * does.
     */
    static byte[] readAll(HttpResponse response) throws IOException {
        InputStream in = response.getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }

    protected void onProgress(long current, long total) {
    }

    protected abstract NetResponse<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Called by the queue on the main thread for a successful outcome; with a null listener the
     * outcome is dropped.
     */
    protected void deliverResponse(NetResponse<T> response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    protected void deliverError(NetResponse<T> response) {
        if (listener != null) {
            listener.onError(response);
        }
    }
}
