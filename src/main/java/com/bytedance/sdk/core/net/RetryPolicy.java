package com.bytedance.sdk.core.net;

/**
 * Timeout of one attempt, how many more attempts a timed-out or failed connection gets, and the
 * factor the timeout grows by each time.
 */
public class RetryPolicy {
    int timeoutMs;
    int maxRetries;
    final float backoff;

    public RetryPolicy() {
        this(2500, 1, 1.0f);
    }

    public RetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }

    public RetryPolicy setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public RetryPolicy setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }
}
