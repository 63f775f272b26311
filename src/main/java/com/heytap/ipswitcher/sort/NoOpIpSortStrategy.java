/*
 * Passes an IpInfo list through untouched: after a null check, sort returns the very list object
 * it received.
 */
package com.heytap.ipswitcher.sort;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * 空策略，不修改原始的IP列表顺序。
 */
public final class NoOpIpSortStrategy implements IpSortStrategy {
        private static short[] encoded = {7572, 7571, 7576, 7561, 7612, 7577, 7577, 7567, 7576, 7566, 7566, 7576, 7566};
        @Override
        public final List<IpInfo> sort(List<IpInfo> list) {
            Intrinsics.checkParameterIsNotNull(list, decode(0, 13, 7677));
            // No copy is made, so a caller that changes the result also changes its own input
            // list.
            return list;
        }
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int k = 0; k < end - start; k++) {
                chars[k] = (char) (encoded[start + k] ^ key);
            }
            return new String(chars);
        }
    }
