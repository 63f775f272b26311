/*
 * A mutable holder of one slot's numeric settings and domain list. create makes an empty one, and
 * chained setters each store one value unchecked and return this. parseDomains fills the list from
 * a JSON array, dropping empty entries.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one ad slot; baseUrl holds the slot id.
 */
public class SlotSettings {
    public String baseUrl;
    /**
     * Every int field stays 0 until set. No setter checks ranges, so negative or zero values pass
     * through exactly as given.
     */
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
    /**
     * Starts empty; parseDomains replaces it with a new list rather than adding to it.
     */
    public List<String> domains = new ArrayList<>();

    /**
     * Gives an object with a null baseUrl, all numbers 0 and no domains.
     */
    public static SlotSettings create() {
        return new SlotSettings();
    }

    public SlotSettings setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Setters store and return this, so calls chain: create().setRetryCount(3).setBatchSize(20)
     * gives retryCount 3 and batchSize 20, with everything else left at 0.
     */
    public SlotSettings setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public SlotSettings setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public SlotSettings setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public SlotSettings setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public SlotSettings setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public SlotSettings setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public SlotSettings setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public SlotSettings setLevel(int level) {
        this.level = level;
        return this;
    }

    public SlotSettings setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public SlotSettings setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public SlotSettings setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public SlotSettings setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public SlotSettings setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public SlotSettings setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public SlotSettings setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public SlotSettings setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public SlotSettings setDurationMs(int durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public SlotSettings setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public SlotSettings setTtl(int ttl) {
        this.ttl = ttl;
        return this;
    }

    public SlotSettings setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public SlotSettings setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SlotSettings setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public SlotSettings setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public SlotSettings setCount(int count) {
        this.count = count;
        return this;
    }

    public SlotSettings parseDomains(JSONArray array) {
        // A new list is assigned first. A list taken from domains earlier keeps its old contents,
        // and a null array leaves domains empty.
        domains = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns a non-string entry such as 5 into its text, "5", so such entries
                // are kept.
                String domain = array.optString(i);
                // Empty entries are skipped, so ["a.com", "", "b.com"] yields [a.com, b.com].
                // Duplicates are kept as given, in array order.
                if (!domain.isEmpty()) {
                    domains.add(domain);
                }
            }
        }
        // Returns this, so parsing can end a setter chain.
        return this;
    }
}
