/*
 * One stored white-list host with the time it was fetched; requestWhiteList stamps every host of
 * one answer with the same time.
 */
package com.heytap.httpdns.whilteList;

/**
 * A host that http dns resolves.
 */
public final class DomainWhiteEntity {
    private String host = "";
    private long updateTime;

    public DomainWhiteEntity() {
    }

    public DomainWhiteEntity(String host, long updateTime) {
        this.host = host;
        this.updateTime = updateTime;
    }

    public String getHost() {
        return host;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
