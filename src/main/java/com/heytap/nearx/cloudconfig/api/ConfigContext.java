package com.heytap.nearx.cloudconfig.api;

import android.content.Context;

import com.heytap.cache.Logger;
import com.heytap.nearx.http.HttpExecutor;

import java.util.Map;

/**
 * What the config client needs from its host: http, logging, error and event reporting.
 */
public interface ConfigContext extends ConfigErrorReporter {
    HttpExecutor getHttpExecutor();

    Logger getLogger();

    void handleError(String message, Throwable throwable);

    boolean isTestEnv();

    void recordCustomEvent(Context context, String categoryId, String eventId, Map<String, String> map);

    void reportStatus(int type, String configId, int status);
}
