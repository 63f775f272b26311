package com.heytap.httpdns.env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where the http dns servers are: base urls, tried in order.
 */
public final class ServerConfig {
    private final List<String> serverUrls;

    public ServerConfig(List<String> serverUrls) {
        this.serverUrls = serverUrls == null ? Collections.<String>emptyList() : new ArrayList<>(serverUrls);
    }

    public List<String> getServerUrls() {
        return serverUrls;
    }
}
