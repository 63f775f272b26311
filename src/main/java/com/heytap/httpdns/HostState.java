/*
 * Holds mutable per-host state: a ready flag, an expired flag and the host name.
 */
package com.heytap.httpdns;

public final class HostState {
    private boolean ready;
    private boolean expired;
    private String host;

    public final void clear() {
        // Resets to the same state as a newly constructed instance: both flags false and no host.
        this.ready = false;
        this.expired = false;
        this.host = (String)null;
    }

    final public String getHost() {
        return this.host;
    }

    final public boolean getReady() {
        return this.ready;
    }

    public final void setReady(boolean value) {
        this.ready = value;
    }

    final public boolean isExpired() {
        return this.expired;
    }

    public final void setHost(String value) {
        this.host = value;
    }

    public final void setExpired(boolean value) {
        this.expired = value;
    }
}
