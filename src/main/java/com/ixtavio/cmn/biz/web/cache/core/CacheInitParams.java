package com.ixtavio.cmn.biz.web.cache.core;

/**
 * Settings of the web resource cache; the cache lives in the app's cache folder.
 */
public final class CacheInitParams {
    private CacheInitParams(Builder builder) {
    }

    public static final class Builder {
        public CacheInitParams build() {
            return new CacheInitParams(this);
        }
    }
}
