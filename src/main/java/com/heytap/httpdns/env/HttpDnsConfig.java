/*
 * Immutable settings passed in by the app: two on/off switches, a list of hosts, and the region,
 * app version and app id that go with requests; the white-list fetch sends the app id.
 */
package com.heytap.httpdns.env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the app asks of http dns: whether it is on, the hosts it always covers, and who asks.
 */
public final class HttpDnsConfig {
    private final boolean httpDns;
    private final boolean domainUnit;
    private final List<String> innerWhiteList;
    private final String region;
    private final String appVersion;
    private final String appId;

    public HttpDnsConfig(boolean httpDns, boolean domainUnit, List<String> innerWhiteList, String region,
            String appVersion, String appId) {
        this.httpDns = httpDns;
        this.domainUnit = domainUnit;
        // The list is copied, so later changes by the caller don't reach here, and null becomes an
        // empty list, so getInnerWhiteList never returns null; the copy itself can still be
        // changed through the getter.
        this.innerWhiteList = innerWhiteList == null ? Collections.<String>emptyList() : new ArrayList<>(innerWhiteList);
        this.region = region;
        this.appVersion = appVersion;
        this.appId = appId;
    }

    public boolean enableHttpDns() {
        return httpDns;
    }

    public boolean enableDomainUnit() {
        return domainUnit;
    }

    public List<String> getInnerWhiteList() {
        return innerWhiteList;
    }

    public String getRegion() {
        return region;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppId() {
        return appId;
    }
}
