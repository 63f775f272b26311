package com.heytap.ipswitcher.sort;

import java.util.Comparator;

import okhttp3.httpdns.IpInfo;

/**
 * Addresses that failed less come first; among equals the higher weight leads.
 */
final class SortedIpComparator implements Comparator<IpInfo> {
    static final SortedIpComparator INSTANCE = new SortedIpComparator();

    @Override
    public int compare(IpInfo a, IpInfo b) {
        int byFailures = Integer.compare(a.getFailCount(), b.getFailCount());
        return byFailures != 0 ? byFailures : Integer.compare(b.getWeight(), a.getWeight());
    }
}
