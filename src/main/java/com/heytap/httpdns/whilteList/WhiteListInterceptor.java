/*
 * Sits in the lookup chain: for each request it lets the white list start a background fetch when
 * stale, then passes the request on tagged with the http or the local dns type.
 */
package com.heytap.httpdns.whilteList;

import com.heytap.cache.Logger;
import com.heytap.cache.interceptor.Observer;
import com.heytap.cache.model.DnsType;
import com.heytap.cache.model.LookupRequest;
import com.heytap.cache.model.LookupResult;

import java.net.UnknownHostException;

/**
 * Marks white-listed hosts for http dns; every other host goes on to the system lookup.
 */
public final class WhiteListInterceptor implements Observer {
    private final WhiteListManager whiteList;
    private final Logger logger;

    public WhiteListInterceptor(WhiteListManager whiteList, Logger logger) {
        this.whiteList = whiteList;
        this.logger = logger;
    }

    @Override
    public LookupResult intercept(Chain chain) throws UnknownHostException {
        LookupRequest request = chain.request();
        String host = request.getTarget().getHost();
        // checkHost only queues work on the io executor, so this lookup is decided by the list as
        // it stands now, not by the fetch it may start.
        whiteList.checkHost(host);
        if (whiteList.isInWhiteList(host)) {
            return chain.proceed(request.withDnsType(DnsType.TYPE_HTTP.getValue()));
        }
        return chain.proceed(request.withDnsType(DnsType.TYPE_LOCAL.getValue()));
    }
}
