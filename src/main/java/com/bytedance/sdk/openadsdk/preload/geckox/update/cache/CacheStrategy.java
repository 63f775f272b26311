/*
 * Holds a fixed channel limit and policy built through Builder; by default the limit is
 * Integer.MAX_VALUE, so nothing is dropped, and CacheSession.finish reads the limit directly.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.cache;

/**
 * How many channels an access key may keep, and which go beyond that.
 */
public class CacheStrategy {
    final int limit;
    final CachePolicy policy;

    private CacheStrategy(Builder builder) {
        limit = builder.limit;
        policy = builder.policy;
    }

    /**
     * The session gets no strategy here; it must still be passed to start, or finish returns at
     * once.
     */
    public CacheSession createSession() {
        return new CacheSession();
    }

    public static class Builder {
        private int limit = Integer.MAX_VALUE;
        private CachePolicy policy = CachePolicy.STANDARD;

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setPolicy(CachePolicy policy) {
            this.policy = policy;
            return this;
        }

        public CacheStrategy build() {
            return new CacheStrategy(this);
        }
    }
}
