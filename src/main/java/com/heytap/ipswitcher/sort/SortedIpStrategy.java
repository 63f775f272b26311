/*
 * Orders a list of IpInfo by SortedIpComparator. sort returns a new list from Kotlin's sortedWith,
 * which leaves the input unmodified and keeps equal elements in their input order.
 */
package com.heytap.ipswitcher.sort;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * 排序策略，按 SortedIpComparator 的顺序对IP列表排序。
 */
public final class SortedIpStrategy implements IpSortStrategy {
    private static short[] encoded = {2399, 2392, 2387, 2370, 2423, 2386, 2386, 2372, 2387, 2373, 2373, 2387, 2373};
    @Override
    public final List<IpInfo> sort(List<IpInfo> list) {
        Intrinsics.checkParameterIsNotNull(list, decode(0, 13, 2358));
        // An input of zero or one element still comes back as a new list, not the argument.
        return CollectionsKt.sortedWith(list, SortedIpComparator.INSTANCE);
    }
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encoded[start + k] ^ key);
        }
        return new String(chars);
    }
}
