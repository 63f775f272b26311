/*
 * Holds two in-memory host sets: the inner list given at initialize, which nothing removes, and
 * the server list, loaded from the store and replaced by each successful fetch. A host is
 * white-listed if either set holds it. Staleness counts from the time saved in shared preferences
 * after a successful fetch.
 */
package com.heytap.httpdns.whilteList;

import com.heytap.cache.Logger;
import com.heytap.cache.util.TimeUtil;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.env.DeviceResource;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.httpdns.serverHost.DnsServerClient;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The hosts that http dns resolves: the app's inner list plus the list the dns server sends,
 * which is stored and fetched again once a day.
 */
public final class WhiteListManager {
    static final String PATH = "/dnlist";
    /**
     * One day counted in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long REFRESH_PERIOD = 24 * 60 * 60 * 1000L;
    private static final String TAG = "WhiteList";
    private static final String KEY_UPDATE = "white_list_update_time";

    private final HttpDnsConfig config;
    private final DeviceResource resource;
    private final HttpDnsDao store;
    private final DnsServerClient client;
    private final Set<String> inner = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> hosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public WhiteListManager(ServerConfig serverConfig, HttpDnsConfig config, DeviceResource resource,
            HttpDnsDao store, DnsServerClient client, HttpStatHelper statHelper) {
        this.config = config;
        this.resource = resource;
        this.store = store;
        this.client = client;
    }

    public void initialize(List<String> innerList) {
        inner.addAll(innerList);
        for (DomainWhiteEntity entity : store.queryDomainWhiteList()) {
            hosts.add(entity.getHost());
        }
        // Unlike checkHost, this fetch runs on the caller's thread, so initialize blocks until a
        // server answers or every server has failed.
        if (needRefresh()) {
            requestWhiteList();
        }
    }

    public boolean isInWhiteList(String host) {
        return inner.contains(host) || hosts.contains(host);
    }

    /**
     * A lookup of a host starts a background fetch when the stored list is stale.
     */
    public void checkHost(String host) {
        if (needRefresh()) {
            refresh();
        }
    }

    public void refresh() {
        resource.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                requestWhiteList();
            }
        });
    }

    public boolean needRefresh() {
        // With no saved time the default 0 makes the list stale, so the first check fetches;
        // exactly one period after the last fetch still counts as fresh. The time is saved only on
        // success, so while no server answers each check queues another fetch.
        return TimeUtil.now() - resource.getSharedPreferences().getLong(KEY_UPDATE, 0L) > REFRESH_PERIOD;
    }

    /**
     * Fetches the list (one host a line) and replaces the stored one; false when no server answered.
     */
    public synchronized Boolean requestWhiteList() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", config.getAppId() == null ? "" : config.getAppId());
        String body = client.request(PATH, params);
        if (body == null) {
            return false;
        }
        long now = TimeUtil.now();
        List<DomainWhiteEntity> list = new ArrayList<>();
        // Lines are trimmed and blank ones skipped, so "a.com\r\n\n b.com " gives a.com and b.com;
        // a 200 answer with an empty body clears the stored list and the server set.
        for (String line : body.split("\n")) {
            if (!line.trim().isEmpty()) {
                list.add(new DomainWhiteEntity(line.trim(), now));
            }
        }
        store.replaceDomainWhiteList(list);
        Set<String> fresh = new HashSet<>();
        for (DomainWhiteEntity entity : list) {
            fresh.add(entity.getHost());
        }
        // Adding before retaining moves the set from old to new without ever emptying it, so a
        // host present in both lists stays visible to isInWhiteList throughout.
        hosts.addAll(fresh);
        hosts.retainAll(fresh);
        resource.getSharedPreferences().edit().putLong(KEY_UPDATE, now).apply();
        if (resource.getLogger() != null) {
            Logger.debug(resource.getLogger(), TAG, "white list " + hosts, null, null, 12);
        }
        return true;
    }
}
