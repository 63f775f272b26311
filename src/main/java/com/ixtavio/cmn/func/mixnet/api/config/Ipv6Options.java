/*
 * Plain holder read by the network core; every field keeps the Java default of false, null or 0
 * until the app sets it.
 */
package com.ixtavio.cmn.func.mixnet.api.config;

/**
 * IPv6 switching of the network core.
 */
public class Ipv6Options {

    public boolean enabled;
    public String strategy;
    public long timeout;
    public boolean fallback;

    @Override
    public String toString() {
        return "Ipv6Options{enabled=" + enabled + ", strategy=" + strategy + ", timeout=" + timeout + ", fallback=" + fallback + '}';
    }
}
