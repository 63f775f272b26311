/*
 * Immutable reward video load options made through Builder; build copies the fetch timeout, which
 * stays 0 if setFetchTimeout is never called.
 */
package com.heytap.msp.mobad.api.params;

/**
 * Load parameters of a reward video ad.
 */
public final class RewardVideoAdParams {
    public final long fetchTimeout;

    private RewardVideoAdParams(Builder builder) {
        this.fetchTimeout = builder.fetchTimeout;
    }

    public static final class Builder {
        private long fetchTimeout;

        /**
         * Returns the builder itself so setter calls can be chained before build.
         */
        public Builder setFetchTimeout(long fetchTimeout) {
            this.fetchTimeout = fetchTimeout;
            return this;
        }

        public RewardVideoAdParams build() {
            return new RewardVideoAdParams(this);
        }
    }
}
