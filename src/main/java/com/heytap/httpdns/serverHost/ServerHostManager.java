/*
 * Reads every stored server-host row from the dns database on each call and returns their server
 * urls in store order, each url once even when several hosts or carriers share it.
 */
package com.heytap.httpdns.serverHost;

import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.env.DeviceResource;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the dns server addresses learnt earlier and stored in the dns database.
 */
public final class ServerHostManager {
    private final HttpDnsDao store;

    public ServerHostManager(ServerConfig serverConfig, HttpDnsConfig config, DeviceResource resource,
            HttpDnsDao store, HttpStatHelper statHelper) {
        this.store = store;
    }

    public List<String> getServerHosts() {
        // An empty store gives an empty list, and ServerHostGetter then uses the configured urls
        // alone.
        List<String> urls = new ArrayList<>();
        for (ServerHostInfo info : store.queryAllServerHosts()) {
            if (!urls.contains(info.getServerUrl())) {
                urls.add(info.getServerUrl());
            }
        }
        return urls;
    }
}
