/*
 * Stores queued items in a repository and starts an upload once enough saves have gathered, or
 * when flush is called. save inserts an item and raises a counter kept by the repository. When the
 * counter reaches the strategy's batch size, it is reset and flush passes BatchUploader.upload to
 * the SDK's executor. start and stop only gate flush, so items are still stored while stopped.
 */
package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.cache.strategy.NetworkCondition;
import com.bytedance.sdk.openadsdk.cache.strategy.StrategyProvider;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;

/**
 * An event queue: items are stored in its repository, and uploaded in a batch once enough have
 * gathered or on flush, while the network condition allows.
 */
public class Cache<T> extends EventHandler<T> {
    private final Repository<T> repository;
    private final BatchUploader<T> uploader;
    private final StrategyProvider strategy;
    private final NetworkCondition condition;
    private volatile boolean started = true;

    public Cache(Repository<T> repository, BatchUploader<T> uploader, StrategyProvider strategy, NetworkCondition condition) {
        this(repository, uploader, strategy, condition, null);
    }

    /**
     * The cast relies on the caller passing an ownUploader that handles T items; when one is
     * given, it replaces uploader.
     */
    @SuppressWarnings("unchecked")
    public Cache(Repository<T> repository, BatchUploader<T> uploader, StrategyProvider strategy, NetworkCondition condition,
                 BatchUploader<?> ownUploader) {
        this.repository = repository;
        this.uploader = ownUploader != null ? (BatchUploader<T>) ownUploader : uploader;
        this.strategy = strategy;
        this.condition = condition;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void onEvent(T event) {
        save(event);
    }

    public void add(T item) {
        save(item);
    }

    public void save(T item) {
        if (item == null) {
            return;
        }
        repository.insert(item);
        // The counter is read after the insert and raised by one. With the primary batch size of
        // 10, a stored 9 becomes 10, which resets it to 0 and flushes.
        int count = repository.getCount() + 1;
        // With no strategy, the counter only grows and no save triggers a flush.
        if (strategy != null && count >= strategy.batchSize) {
            repository.setCount(0);
            flush();
        } else {
            repository.setCount(count);
        }
    }

    /**
     * Uploads what is queued on the SDK's executor.
     */
    public void flush() {
        // && binds tighter than ||, so a null condition lets the upload go; only a refusing
        // condition blocks it.
        if (!started || uploader == null || condition != null && !condition.isAllowed()) {
            return;
        }
        // One call sends at most one batch, sized by the uploader's limit provider.
        TaskExecutor.getInstance().execute(uploader::upload);
    }
}
