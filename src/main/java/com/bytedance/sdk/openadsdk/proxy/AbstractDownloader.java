/*
 * Supplies the common base for proxy download tasks. It holds the request context that subclasses
 * fill in: URL, file path, host rotator, headers and parent request. A three-way state (0 running,
 * 1 cancelled, 2 completed) changes only by compare-and-set from 0, so whichever of cancel or
 * markCompleted runs first decides the final state. Subclasses call sendRequest to build and run
 * an HTTP request for one host entry and byte range. Between steps they call checkCancelled, and
 * as bytes arrive they call reportProgress, which posts increasing percentages to the listener
 * through IoUtils.post.
 */
package com.bytedance.sdk.openadsdk.proxy;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntryDb;
import com.bytedance.sdk.openadsdk.proxy.listener.ProgressListener;
import com.bytedance.sdk.openadsdk.proxy.net.HttpClient;
import com.bytedance.sdk.openadsdk.proxy.net.HttpClientHolder;
import com.bytedance.sdk.openadsdk.proxy.net.HttpRequest;
import com.bytedance.sdk.openadsdk.proxy.net.HttpResponse;
import com.bytedance.sdk.openadsdk.proxy.util.IoUtils;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheStorage;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyCancelledException;
import com.bytedance.sdk.core.error.ResponseError;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

abstract class AbstractDownloader implements ProxyTask {
    /**
     * Shared across all instances, so each task gets a distinct id, starting at 1 for the first
     * one created.
     */
    private static final AtomicLong idCounter = new AtomicLong();
    protected final CacheEntryDb storage;
    protected final AtomicInteger bytesRead = new AtomicInteger();
    protected final AtomicLong durationMs = new AtomicLong();
    protected ProgressListener listener;
    protected volatile CacheStorage scheduler;
    /**
     * When set, the next sendRequest builds its request but returns null instead of executing it,
     * and clears the flag.
     */
    protected volatile boolean skipOnce = false;
    protected volatile String filePath;
    protected volatile String url;
    protected volatile HostRotator source;
    protected volatile List<ProxyRequest.Header> headers;
    protected volatile ProxyRequest parent;
    public final long id = idCounter.incrementAndGet();
    // 0 = running, 1 = cancelled, 2 = completed
    private final AtomicInteger state = new AtomicInteger(0);
    /**
     * Guarded by synchronized(this); starting at -1 lets a first report of 0% through.
     */
    private int lastPercent = -1;

    public AbstractDownloader(CacheStorage scheduler, CacheEntryDb storage) {
        this.scheduler = scheduler;
        this.storage = storage;
    }

    /**
     * Whether the source type of this task is 1.
     */
    protected boolean isPreloadable() {
        return getSourceType() == 1;
    }

    protected void reportProgress(final int fullContentLength, final int bytesRead) {
        // An unknown or zero total length disables progress entirely.
        if (fullContentLength <= 0 || bytesRead < 0) return;
        int i = ProxyManager.timeout;
        final int sourceType = getSourceType();

        // onProgress
        if (i == 1 || i == 2 && sourceType == 1) {
            // Example: 3000 of 12000 bytes gives 25; the cap keeps the result at 100 when
            // bytesRead exceeds the total.
            int percent = (int) ((float) bytesRead / fullContentLength * 100);
            if (percent > 100) {
                percent = 100;
            }
            synchronized (this) {
                // Drops any percentage not above the last one, so concurrent callers report each
                // value at most once.
                if (percent <= this.lastPercent) return;
                this.lastPercent = percent;
            }
            IoUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // Reads lastPercent when the posted task runs, which may already be higher
                        // than the value that scheduled it.
                        listener.onProgress(source, lastPercent);
                    }
                }
            });
        }
    }

    protected void checkCancelled() throws ProxyCancelledException {
        if (isCancelled()) throw new ProxyCancelledException();
    }

    public boolean isCancelled() {
        return state.get() == 1;
    }

    protected void markCompleted() {
        state.compareAndSet(0, 2);
    }

    /**
     * Type of the parent session when there is one, otherwise 1 for a
     * {@link CacheDirectory} and 0 for any other storage.
     */
    protected int getSourceType() {
        // A parent request's mode takes precedence over the storage type.
        if (parent != null) return parent.spec.mode;
        if (scheduler instanceof CacheDirectory) return 1;
        return 0;
    }

    public boolean isCompleted() {
        return state.get() == 2;
    }

    public void cancel() {
        state.compareAndSet(0, 1);
    }

    /**
     * Mode is 0 unless method matches one decoded name, which sets mode 4. Caller headers are
     * copied except four decoded names, compared case-insensitively. A range header is added when
     * IoUtils.buildRange returns one, and a fixed extra header is added when
     * ProxyManager.skipCheck is set.
     */
    protected HttpResponse sendRequest(HostRotator.HostEntry chunk, int offset, int maxSize, String method) throws IOException, ResponseError {
        HttpClient client = HttpClientHolder.getInstance().getClient();
        HttpRequest request = new HttpRequest();

        Map<String, String> requestHeaders = new HashMap<>();
        request.url = chunk.host;
        request.mode = 0;

        if (decode(0, 4, 9810).equalsIgnoreCase(method)) {
            request.mode = 4;
        }

        // Takes one snapshot of the volatile list so the loop works on a single list even if the
        // field is replaced.
        List<ProxyRequest.Header> headers = this.headers;
        if (headers != null && !headers.isEmpty()) {
            for (ProxyRequest.Header kv : headers) {
                if (!decode(4, 9, 786).equalsIgnoreCase(kv.name) && !decode(9, 19, 8135).equalsIgnoreCase(kv.name) && !decode(19, 35, 5094).equalsIgnoreCase(kv.name) && !decode(35, 39, 5372).equalsIgnoreCase(kv.name)) {
                    requestHeaders.put(kv.name, kv.value);
                }
            }
        }

        String range = IoUtils.buildRange(offset, maxSize);
        if (range != null) {
            requestHeaders.put(decode(39, 44, 1428), range);
        }

        if (ProxyManager.skipCheck) {
            requestHeaders.put(decode(44, 57, 8765), decode(57, 65, 8611));
        }

        VideoCacheManager networkInfo = VideoCacheManager.getInstance();
        ProxyServer networkState = ProxyServer.getInstance();
        HostEncoder primary;
        // Without a parent the host encoders come from VideoCacheManager; with one they come from
        // ProxyServer.
        if (parent == null) {
            primary = networkInfo.getMainCache();
        } else {
            primary = networkState.getPrimaryStore();
        }
        HostEncoder secondary;
        if (parent == null) {
            secondary = networkInfo.getSecondaryCache();
        } else {
            secondary = networkState.getSecondaryStore();
        }
        // Each encoder that exists transforms chunk.host into its own request field; a missing
        // encoder leaves that field unset.
        if (primary != null || secondary != null) {
            if (primary != null) request.primary = primary.encode(chunk.host);
            if (secondary != null) request.secondary = secondary.encode(chunk.host);
        }
        request.headers = requestHeaders;

        // Checked only after the request is fully built, so the request is simply discarded.
        if (skipOnce) {
            skipOnce = false;
            return null;
        }
        return client.execute(request);
    }

    /**
     * No-op by default; subclasses override it to observe failures of individual attempts.
     */
    protected void onError(Boolean preload, String url, @NonNull Throwable error) {
    }

    private static short[] chars = {9754, 9751, 9747, 9750, 832, 883, 892, 885, 887, 8068, 8104, 8105, 8105, 8098, 8100, 8115, 8110, 8104, 8105, 5046, 5012, 5001, 5022, 5023, 5067, 5029, 5001, 5000, 5000, 4995, 4997, 5010, 5007, 5001, 5000, 5300, 5267, 5263, 5256, 1478, 1525, 1530, 1523, 1521, 8830, 8796, 8798, 8789, 8792, 8720, 8830, 8786, 8787, 8777, 8783, 8786, 8785, 8653, 8652, 8590, 8640, 8642, 8640, 8651, 8646};
    /**
     * Builds a string of length i2 - i by XOR-ing each entry of chars from index i up to i2 with
     * i3.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (chars[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
