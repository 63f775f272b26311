// Stand-in for the network core's host lookup request.
package com.heytap.cache.model;

public final class LookupRequest {
    private final Target target;
    private final int dnsType;

    public LookupRequest(String host, int port) {
        this(new Target(host, port), 0);
    }

    private LookupRequest(Target target, int dnsType) {
        this.target = target;
        this.dnsType = dnsType;
    }

    /**
     * How an earlier interceptor decided the host should be resolved (a DnsType value).
     */
    public int getDnsType() {
        return dnsType;
    }

    public LookupRequest withDnsType(int dnsType) {
        return new LookupRequest(target, dnsType);
    }

    public Target getTarget() {
        return target;
    }

    public static final class Target {
        private final String host;
        private final int port;

        Target(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }
}
