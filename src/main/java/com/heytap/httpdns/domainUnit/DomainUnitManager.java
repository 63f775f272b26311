package com.heytap.httpdns.domainUnit;

import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.env.DeviceResource;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;

/**
 * The server units of hosts; a host without one is served by the default unit.
 */
public final class DomainUnitManager {
    private static final String DEFAULT_UNIT = "";

    private final HttpDnsDao store;

    public DomainUnitManager(HttpDnsConfig config, DeviceResource resource, HttpDnsDao store,
            HttpStatHelper statHelper) {
        this.store = store;
    }

    public static String getDefaultUnit() {
        return DEFAULT_UNIT;
    }
}
