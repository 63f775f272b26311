package com.bytedance.sdk.openadsdk.core.applist;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one ad slot; baseUrl holds the slot id.
 */
public class SettingsBuilder {
    public String baseUrl;
    public int retryCount;
    public int batchSize;
    public int threadCount;
    public int priority;
    public int connectTimeout;
    public int maxSize;
    public int offset;
    public int level;
    public int interval;
    public int limit;
    public int minCount;
    public int maxCount;
    public int timeout;
    public int mode;
    public int flags;
    public int errorCode;
    public int durationMs;
    public int threshold;
    public int ttl;
    public int maxAge;
    public int pageSize;
    public int retries;
    public int delay;
    public int count;
    public List<String> domains = new ArrayList<>();

    public static SettingsBuilder create() {
        return new SettingsBuilder();
    }

    public SettingsBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public SettingsBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public SettingsBuilder setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public SettingsBuilder setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public SettingsBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public SettingsBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public SettingsBuilder setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public SettingsBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public SettingsBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public SettingsBuilder setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public SettingsBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public SettingsBuilder setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public SettingsBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public SettingsBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public SettingsBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public SettingsBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public SettingsBuilder setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public SettingsBuilder setDurationMs(int durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public SettingsBuilder setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public SettingsBuilder setTtl(int ttl) {
        this.ttl = ttl;
        return this;
    }

    public SettingsBuilder setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public SettingsBuilder setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SettingsBuilder setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public SettingsBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public SettingsBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public SettingsBuilder parseDomains(JSONArray array) {
        domains = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String domain = array.optString(i);
                if (!domain.isEmpty()) {
                    domains.add(domain);
                }
            }
        }
        return this;
    }
}
