package com.ixtavio.cmn.biz.web.cache.core;

/**
 * One web resource to keep for later page loads: its URL and the extra value that came with it.
 */
public final class CacheResource {
    public final String url;
    public final String extra;

    private CacheResource(Builder builder) {
        this.url = builder.url;
        this.extra = builder.extra;
    }

    public static final class Builder {
        private String url;
        private String extra;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public CacheResource build() {
            return new CacheResource(this);
        }
    }
}
