package com.heytap.ipswitcher.sort;

import java.util.Comparator;

import okhttp3.httpdns.IpInfo;

/**
 * Higher weight first; among equals the address that failed longer ago leads.
 */
final class SortedIpAltComparator implements Comparator<IpInfo> {
    static final SortedIpAltComparator INSTANCE = new SortedIpAltComparator();

    @Override
    public int compare(IpInfo a, IpInfo b) {
        int byWeight = Integer.compare(b.getWeight(), a.getWeight());
        return byWeight != 0 ? byWeight : Long.compare(a.getFailTime(), b.getFailTime());
    }
}
