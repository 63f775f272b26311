/*
 * A plain record of host, carrier and server url; all three start as empty strings, and the
 * two-argument constructor leaves the carrier empty until setCarrier is called.
 */
package com.heytap.httpdns.serverHost;

/**
 * A dns server address learnt for a host and carrier.
 */
public final class ServerHostInfo {
    private String host = "";
    private String carrier = "";
    private String serverUrl = "";

    public ServerHostInfo() {
    }

    public ServerHostInfo(String host, String serverUrl) {
        this.host = host;
        this.serverUrl = serverUrl;
    }

    public String getHost() {
        return host;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
