/*
 * Holds one stored host-to-unit record with its expiry time; the fields start as empty strings and
 * zero, so a record built with the no-argument constructor has empty text rather than null.
 */
package com.heytap.httpdns.domainUnit;

/**
 * The server unit that serves a host, as the dns server named it.
 */
public final class DomainUnitEntity {
    private String host = "";
    private String aug = "";
    private String dnUnitSet = "";
    private long expiredTime;

    public DomainUnitEntity() {
    }

    public DomainUnitEntity(String host, String aug, String dnUnitSet, long expiredTime) {
        this.host = host;
        this.aug = aug;
        this.dnUnitSet = dnUnitSet;
        this.expiredTime = expiredTime;
    }

    public String getHost() {
        return host;
    }

    public String getAug() {
        return aug;
    }

    public String getDnUnitSet() {
        return dnUnitSet;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    @Override
    public String toString() {
        // Joins host and unit set with "@", e.g. host "h" with set "s" gives "h@s"; aug and the
        // expiry are left out.
        return host + "@" + dnUnitSet;
    }
}
