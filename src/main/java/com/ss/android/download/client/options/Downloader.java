/*
 * Holds the host's app id, set through a Builder that writes into one instance.
 */
package com.ss.android.download.client.options;

/**
 * The host app's identity towards the library.
 */
public class Downloader {

    public String appId;

    public static final class Builder {
        /**
         * build returns this same instance, so a later setAppId changes a Downloader already
         * built.
         */
        private final Downloader downloader = new Downloader();

        public Builder setAppId(String appId) {
            downloader.appId = appId;
            return this;
        }

        public Downloader build() {
            return downloader;
        }
    }
}
