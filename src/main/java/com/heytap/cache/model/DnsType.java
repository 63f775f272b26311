package com.heytap.cache.model;

/**
 * Where a host's addresses came from.
 */
public enum DnsType {
    TYPE_LOCAL(0),
    TYPE_HTTP(1),
    TYPE_EXT(2);

    private final int value;

    DnsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
