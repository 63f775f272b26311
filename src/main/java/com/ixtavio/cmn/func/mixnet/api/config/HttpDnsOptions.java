package com.ixtavio.cmn.func.mixnet.api.config;

import java.util.List;

/**
 * Http dns settings: on or off, unit lookups, the hosts always resolved, who asks, and where the
 * region tag comes from. An empty appId is filled in from the app.
 */
public class HttpDnsOptions {

    public boolean dnsOption;
    public boolean dnsExtra;
    public List<String> dnsItems;
    public String appId;
    public TagSource tagSource;

    public interface TagSource {

        String getTag();
    }

    @Override
    public String toString() {
        return "HttpDnsOptions{dns=" + dnsOption + ", unit=" + dnsExtra + ", items=" + dnsItems + ", appId=" + appId + '}';
    }
}
