/*
 * Merges the learnt server urls with the configured ones into a fresh list on each call, learnt
 * first, skipping configured urls already present; e.g. learnt [A, B] and configured [B, C] give
 * [A, B, C].
 */
package com.heytap.httpdns.serverHost;

import com.heytap.httpdns.env.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The dns servers to try, learnt ones first, then the configured ones.
 */
public final class ServerHostGetter {
    private final ServerConfig config;
    private final ServerHostManager manager;

    /**
     * Private, so instances come only from Companion.create.
     */
    private ServerHostGetter(ServerConfig config, ServerHostManager manager) {
        this.config = config;
        this.manager = manager;
    }

    public List<String> getServerUrls() {
        List<String> urls = new ArrayList<>(manager.getServerHosts());
        for (String url : config.getServerUrls()) {
            if (!urls.contains(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    public static final class Companion {
        private Companion() {
        }

        public static ServerHostGetter create(ServerConfig config, ServerHostManager manager) {
            return new ServerHostGetter(config, manager);
        }
    }
}
