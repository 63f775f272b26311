/*
 * Keeps a stats batch from being built while its network condition refuses, on top of what
 * EventUploader does.
 */
package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.cache.strategy.NetworkCondition;
import com.bytedance.sdk.openadsdk.cache.strategy.StrategyProvider;
import com.bytedance.sdk.openadsdk.core.UploadRequestFactory;
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;

import java.util.List;

/**
 * The uploader of a stats queue: sends only while its network condition allows.
 */
public class CacheUploader extends EventUploader {
    private final NetworkCondition condition;

    public CacheUploader(String tag, String url, Repository<ReportEvent> repository, UploadRequestFactory<ReportEvent> callback,
                         StrategyProvider provider, NetworkCondition condition) {
        // No retry listener is passed on.
        super(tag, url, repository, callback, null, provider);
        this.condition = condition;
    }

    @Override
    public UploadRequest buildRequest(List<ReportEvent> reportEvents) {
        // BatchUploader.upload counts a null request as not sent, so the batch stays in the
        // repository for a later flush. A null condition never blocks.
        return condition != null && !condition.isAllowed() ? null : super.buildRequest(reportEvents);
    }
}
