package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.core.UploadRequestFactory;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.List;

/**
 * Uploads a queue's items in batches: builds one request for the oldest items, and deletes them
 * once the server has taken it. A failed batch stays queued for the next flush.
 */
public abstract class BatchUploader<T> {
    protected final String tag;
    protected final String url;
    protected final Repository<T> repository;
    protected final UploadRequestFactory<T> callback;
    private final RetryListener retryListener;
    private final LimitProvider limitProvider;
    public boolean reportEnabled;

    public BatchUploader(String tag, String url, Repository<T> repository, UploadRequestFactory<T> callback,
                         RetryListener retryListener, LimitProvider limitProvider) {
        this.tag = tag;
        this.url = url;
        this.repository = repository;
        this.callback = callback;
        this.retryListener = retryListener;
        this.limitProvider = limitProvider;
    }

    public abstract UploadRequest buildRequest(List<T> items);

    /**
     * Sends one batch; true when it went through.
     */
    public boolean upload() {
        int limit = limitProvider == null ? 10 : limitProvider.getBatchSize();
        List<T> items = repository.load(limit, "_id ASC");
        if (items == null || items.isEmpty()) {
            return true;
        }
        UploadRequest request = buildRequest(items);
        boolean sent = request != null && request.execute();
        if (sent) {
            repository.delete(items);
        } else if (retryListener != null) {
            retryListener.onRetry(items.size());
        }
        Logger.debug(tag, "batch of " + items.size() + (sent ? " sent" : " kept"));
        return sent;
    }

    public interface RetryListener {
        void onRetry(int count);
    }

    public interface LimitProvider {
        int getBatchSize();
    }
}
