package com.ixtavio.mobad.cmn.report;

import com.ixtavio.mobad.activity.core.callback.ActivityListener;
import com.ixtavio.mobad.activity.web.model.ActivityParams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pages started from ad clicks, by session id, so the page can tell its caller of its events.
 */
public final class AdTaskRegistry {

    private static final Map<String, ActivityParams> tasks = new ConcurrentHashMap<>();

    public static void register(String sessionId, ActivityParams params) {
        if (sessionId != null && params != null) {
            tasks.put(sessionId, params);
        }
    }

    public static ActivityListener find(String sessionId) {
        return sessionId != null ? tasks.get(sessionId) : null;
    }

    public static void remove(String sessionId) {
        if (sessionId != null) {
            tasks.remove(sessionId);
        }
    }
}
