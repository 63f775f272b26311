// Stand-in for the network core's host lookup interceptor (HeyCenter.addLookupInterceptors).
package com.heytap.cache.interceptor;

import com.heytap.cache.model.LookupRequest;
import com.heytap.cache.model.LookupResult;

import java.net.UnknownHostException;

public interface Observer {
    LookupResult intercept(Chain chain) throws UnknownHostException;

    interface Chain {
        LookupRequest request();

        LookupResult proceed(LookupRequest request) throws UnknownHostException;
    }
}
