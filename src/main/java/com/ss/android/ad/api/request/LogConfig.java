package com.ss.android.ad.api.request;

import com.ss.android.downloadapi.base.model.AdDownloadConfig;

/**
 * The download config rebuilt from a stored StatRecord: log id, session id and the local flag.
 */
public class LogConfig extends AdDownloadConfig {

    public static final class Builder {
        private final LogConfig config = new LogConfig();

        public Builder setLogId(String logId) { config.logTag = logId; return this; }
        public Builder setSessionId(String sessionId) { config.sessionId = sessionId; return this; }
        public Builder setLocal(boolean local) { config.local = local; return this; }

        public LogConfig build() {
            return config;
        }
    }
}
