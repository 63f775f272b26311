package com.heytap.httpdns.cache;

import com.heytap.cache.Logger;
import com.heytap.cache.interceptor.Observer;
import com.heytap.cache.model.DnsType;
import com.heytap.cache.model.LookupRequest;
import com.heytap.cache.model.LookupResult;

import java.net.UnknownHostException;
import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * Answers lookups of hosts marked for http dns from the dns cache; when the cache has no address
 * the lookup goes on down the chain.
 */
public final class DnsCacheInterceptor implements Observer {
    private final DnsCacheManager manager;
    private final Logger logger;
    private final boolean externalEnabled;

    public DnsCacheInterceptor(DnsCacheManager manager, Logger logger, boolean externalEnabled) {
        this.manager = manager;
        this.logger = logger;
        this.externalEnabled = externalEnabled;
    }

    @Override
    public LookupResult intercept(Chain chain) throws UnknownHostException {
        LookupRequest request = chain.request();
        if (request.getDnsType() == DnsType.TYPE_HTTP.getValue()) {
            List<IpInfo> ips = manager.lookup(request.getTarget().getHost());
            if (!ips.isEmpty()) {
                return new LookupResult(ips);
            }
        }
        return chain.proceed(request);
    }
}
