/*
 * Keeps the last marker seen for each host and, when a response brings a different one, asks the
 * manager's cache to refresh that host; markers live only in memory.
 */
package com.heytap.httpdns.header;

import android.net.Uri;

import com.heytap.httpdns.HttpDnsManager;
import com.heytap.httpdns.cache.DnsCacheManager;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the dns marker that responses carry: when a host's marker changes, its addresses are
 * fetched again.
 */
public final class DnsHeaderHelper {
    private final HttpDnsManager manager;
    /**
     * ConcurrentHashMap.put swaps the marker and returns the old one in one atomic step, so two
     * responses can't both read the same previous value.
     */
    private final Map<String, String> markers = new ConcurrentHashMap<>();

    public DnsHeaderHelper(HttpDnsManager manager) {
        this.manager = manager;
    }

    public Map<String, String> getRequestHeaders(String host) {
        return Collections.emptyMap();
    }

    public void handleResponse(Uri uri, String marker) {
        String host = uri.getHost();
        if (host == null || marker.isEmpty()) {
            return;
        }
        // The first marker for a host is only recorded, since previous is null; markers "a" then
        // "b" trigger a refresh, "b" again does not, and without a cache manager the marker is
        // still stored.
        String previous = markers.put(host, marker);
        DnsCacheManager cache = manager.getCacheManager();
        if (previous != null && !previous.equals(marker) && cache != null) {
            cache.refresh(host, false, true, true);
        }
    }
}
