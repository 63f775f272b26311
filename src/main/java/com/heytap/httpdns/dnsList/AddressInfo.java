/*
 * Holds one host's resolved addresses with their expiry; DnsCacheManager builds it from a server
 * answer, keeps it in memory and the database, and checks isAddressAvailable before serving its
 * ipList.
 */
package com.heytap.httpdns.dnsList;

import com.heytap.cache.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * A host's resolved addresses for one carrier and dns type, with when they expire.
 */
public final class AddressInfo {
    private String host = "";
    private int dnsType;
    private String carrier = "";
    private long expiredTime;
    private String dnUnitSet = "";
    /**
     * Marked transient, so serialization that honours the modifier leaves out the addresses and
     * latest address.
     */
    private transient List<IpInfo> ipList = new ArrayList<>();
    private transient IpInfo latelyIp;
    private long updateTime;

    public AddressInfo() {
    }

    /**
     * The mask marks arguments left at their defaults (bit n for argument n), as a Kotlin
     * default-argument call passes them.
     */
    public AddressInfo(String host, int dnsType, String carrier, long expiredTime, String dnUnitSet,
            List<IpInfo> ipList, long updateTime, int mask, Object marker) {
        this.host = host;
        this.dnsType = dnsType;
        this.carrier = carrier;
        // Bits 8, 16, 32 and 64 are arguments three to six, counting from zero; DnsCacheManager
        // passes mask 0, so every value it gives is kept.
        this.expiredTime = (mask & 8) != 0 ? 0L : expiredTime;
        this.dnUnitSet = (mask & 16) != 0 || dnUnitSet == null ? "" : dnUnitSet;
        // The list is copied, so later changes to the caller's list leave this entry unchanged.
        this.ipList = (mask & 32) != 0 || ipList == null ? new ArrayList<IpInfo>() : new ArrayList<>(ipList);
        this.updateTime = (mask & 64) != 0 ? 0L : updateTime;
    }

    public String getHost() {
        return host;
    }

    public int getDnsType() {
        return dnsType;
    }

    public String getCarrier() {
        return carrier;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getDnUnitSet() {
        return dnUnitSet;
    }

    public List<IpInfo> getIpList() {
        return ipList;
    }

    public IpInfo getLatelyIp() {
        return latelyIp;
    }

    public void setLatelyIp(IpInfo latelyIp) {
        this.latelyIp = latelyIp;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Usable while unexpired and some address has not failed.
     */
    public boolean isAddressAvailable() {
        // DnsCacheManager sets expiry to the resolve time plus the smallest ttl in milliseconds,
        // so ttls 60 and 30 resolved at T expire at T + 30000.
        if (TimeUtil.now() >= expiredTime) {
            return false;
        }
        for (IpInfo ip : ipList) {
            if (ip.getFailCount() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return host + " " + carrier + " " + ipList;
    }
}
