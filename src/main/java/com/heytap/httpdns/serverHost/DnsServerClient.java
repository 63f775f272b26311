/*
 * Builds one query string from the parameters, then tries each server url from the host getter in
 * turn. The first answer with status 200 is decoded as UTF-8, stored in the cache store under path
 * plus query, and returned. Other status codes and io failures are logged and the next server is
 * tried.
 */
package com.heytap.httpdns.serverHost;

import com.heytap.cache.Logger;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.nearx.http.HttpExecutor;
import com.heytap.nearx.http.HttpRequest;
import com.heytap.nearx.http.HttpResponse;
import com.heytap.store.CacheStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asks the dns servers, one after another until one answers 200, and returns the answer's text.
 */
public final class DnsServerClient {
    private static final String TAG = "DnsServerClient";

    private final Logger logger;
    private final CacheStore cacheStore;
    private final ServerHostGetter hostGetter;
    private final HttpExecutor executor = HttpExecutor.Default.getDefaultExecutor();

    public DnsServerClient(ServerConfig config, Logger logger, CacheStore cacheStore, ServerHostGetter hostGetter) {
        this.logger = logger;
        this.cacheStore = cacheStore;
        this.hostGetter = hostGetter;
    }

    /**
     * Null when no server answered; the last answer for the same path and parameters is kept in
     * the cache store when one is given.
     */
    public String request(String path, Map<String, String> params) {
        // Parameters are joined in the map's iteration order, the first after '?' and the rest
        // after '&'; e.g. {appId: "a b"} gives "?appId=a+b". With no parameters the query stays
        // empty and the url is server plus path.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? '?' : '&').append(encode(entry.getKey())).append('=')
                    .append(encode(entry.getValue()));
        }
        // The server list is built anew on every request; an empty list returns null without any
        // network call.
        for (String server : hostGetter.getServerUrls()) {
            String url = server + path + query;
            try {
                HttpResponse response = executor.execute(new HttpRequest.Builder().setUrl(url).setTimeouts(5000, 5000, 0).build());
                if (response.getCode() == 200) {
                    String body = new String(response.getBody(), StandardCharsets.UTF_8);
                    if (cacheStore != null) {
                        // The cache key leaves out the server, so answers from different servers
                        // to the same query overwrite one another.
                        cacheStore.put(path + query, body);
                    }
                    return body;
                }
                if (logger != null) {
                    Logger.warn(logger, TAG, url + " answered " + response.getCode());
                }
            } catch (IOException e) {
                if (logger != null) {
                    Logger.warn(logger, TAG, url + " failed: " + e);
                }
            }
        }
        return null;
    }

    private static String encode(String value) {
        try {
            // A null key or value is sent as an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
