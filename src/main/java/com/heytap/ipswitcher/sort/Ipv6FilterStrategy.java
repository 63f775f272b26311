/*
 * Filters a list of IpInfo down to the entries whose address is a non-loopback IPv6 address,
 * keeping their relative order. sort fills a new ArrayList and leaves the input unchanged. Entries
 * with a null or IPv4 address are dropped, and an empty input gives an empty list.
 */
package com.heytap.ipswitcher.sort;

import kotlin.jvm.internal.Intrinsics;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * 筛选非回环的IPv6地址。
 */
public final class Ipv6FilterStrategy implements IpSortStrategy {
    /**
     * Table for decode; only the full 13-entry range is used, to name the parameter in the null
     * check.
     */
    private static short[] encoded = {9328, 9335, 9340, 9325, 9304, 9341, 9341, 9323, 9340, 9322, 9322, 9340, 9322};
    @Override
    public final List<IpInfo> sort(List<IpInfo> list) {
        Intrinsics.checkParameterIsNotNull(list, decode(0, 13, 9241));
        Iterable<IpInfo> iterable = list;
        Collection arrayList = new ArrayList();
        for (Object obj : iterable) {
            IpInfo ipInfo = (IpInfo) obj;
            // i works as a keep flag: it stays 0 unless the address is an Inet6Address and not
            // loopback. A null address fails instanceof, so it is dropped.
            int i = 0;
            if (ipInfo.getInetAddress() instanceof Inet6Address) {
                InetAddress inetAddress = ipInfo.getInetAddress();
                if (inetAddress == null) {
                    Intrinsics.throwNpe();
                }
                i = !inetAddress.isLoopbackAddress() ? 1 : 0;
            }
            if (i != 0) {
                arrayList.add(obj);
            }
        }
        // Always a new list, never the argument, so later changes to one list do not affect the
        // other.
        return (List) arrayList;
    }
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (key ^ encoded[start + k]);
        }
        return new String(chars);
    }
}
