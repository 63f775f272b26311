package com.ixtavio.cmn.func.mixnet.api.config;

/**
 * The vendor parts of the network core that the app switches on; a null part stays off.
 */
public class HeyConfigOptions {

    public HttpDnsOptions httpDnsOptions;
    public boolean logEnabled;
    public StatOptions statOptions;
    public CloudConfigOptions cloudConfig;
    public AppTraceOptions appTraceOptions;
    public Ipv6Options ipv6Options;

    public static class Builder {
        private final HeyConfigOptions options = new HeyConfigOptions();

        public HeyConfigOptions build() {
            return options;
        }
    }
}
