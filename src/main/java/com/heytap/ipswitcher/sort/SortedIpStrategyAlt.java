/*
 * Orders a list of IpInfo by SortedIpAltComparator. sort returns a new list from Kotlin's
 * sortedWith, leaving the input unmodified and keeping equal elements in input order.
 */
package com.heytap.ipswitcher.sort;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * Factory.create returns this class for the name held in StrategyNames.getSortedAltName().
 */
public final class SortedIpStrategyAlt implements IpSortStrategy {
    private static short[] encoded = {647, 640, 651, 666, 687, 650, 650, 668, 651, 669, 669, 651, 669};
    @Override
    public final List<IpInfo> sort(List<IpInfo> list) {
        Intrinsics.checkParameterIsNotNull(list, decode(0, 13, 750));
        return CollectionsKt.sortedWith(list, SortedIpAltComparator.INSTANCE);
    }
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (key ^ encoded[start + k]);
        }
        return new String(chars);
    }
}
