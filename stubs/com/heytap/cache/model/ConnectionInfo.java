// Stand-in for the network core's connection record of a call.
package com.heytap.cache.model;

public final class ConnectionInfo {
    private volatile String address = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
