/*
 * Reads the stored addresses of every host for the http lookup type from the dns database, keyed
 * by host; each getAll call queries the store again and keeps nothing in memory.
 */
package com.heytap.httpdns.dnsList;

import com.heytap.cache.model.DnsType;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.env.DeviceResource;
import com.heytap.httpdns.env.HttpDnsConfig;

import java.util.List;
import java.util.Map;

import okhttp3.httpdns.IpInfo;

/**
 * The stored http dns addresses of all hosts, by host and carrier.
 */
public final class DnsListManager {
    private final HttpDnsDao store;

    public DnsListManager(HttpDnsConfig config, DeviceResource resource, HttpDnsDao store) {
        this.store = store;
    }

    public Map<String, List<IpInfo>> getAll() {
        return store.queryIpInfoMap(DnsType.TYPE_HTTP);
    }
}
