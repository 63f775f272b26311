/*
 * Maps a configured strategy name to an IpSortStrategy that reorders or filters a list of IpInfo
 * entries. StrategyNames holds five name strings, which it builds at class load by XOR-ing slices
 * of its encoded table with per-name keys. Factory.create compares its argument with four of those
 * names and returns the matching implementation, or NoOpIpSortStrategy when none match. Defaults
 * exposes the fifth name. Callers pick a strategy by name and call sort without knowing the
 * concrete class.
 */
package com.heytap.ipswitcher.sort;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * IP排序策略接口。
 */
public interface IpSortStrategy {
    /**
     * Reading this constant loads StrategyNames, which runs its static block, so every name is
     * filled before any getter is used through it.
     */
    StrategyNames names = StrategyNames.INSTANCE;

    /**
     * Implementations here return the argument itself, a new filtered list or a new sorted list,
     * so callers should treat the result as possibly the same object as the input.
     */
    List<IpInfo> sort(List<IpInfo> list);

    /**
     * 策略工厂，根据名称创建对应的 IpSortStrategy 实例。
     */
    final class Factory {
        /**
         * Table for decode; the only range used is the whole eight entries, which give the
         * parameter name reported by the null check in create.
         */
        private static short[] encoded = {7928, 7935, 7929, 7914, 7935, 7918, 7916, 7922};
        public static final Factory INSTANCE = new Factory();

        /**
         * Matches by exact string equality against the first four names, in this order. Any other
         * value, including the default name, yields NoOpIpSortStrategy.
         */
        public static IpSortStrategy create(String str) {
            // Throws before any comparison if str is null, so a null name never falls through to
            // NoOpIpSortStrategy.
            Intrinsics.checkParameterIsNotNull(str, decode(0, 8, 7819));
            if (Intrinsics.areEqual(str, StrategyNames.getSortedAltName())) {
                return new SortedIpStrategyAlt();
            }
            if (Intrinsics.areEqual(str, StrategyNames.getSortedName())) {
                return new SortedIpStrategy();
            }
            if (Intrinsics.areEqual(str, StrategyNames.getIpv6FilterName())) {
                return new Ipv6FilterStrategy();
            }
            return Intrinsics.areEqual(str, StrategyNames.getIpv4FilterName()) ? new Ipv4FilterStrategy() : new NoOpIpSortStrategy();
        }

        /**
         * Builds a string of end - start chars, each one the XOR of one encoded entry with key;
         * start 0 and end 8 reads entries 0 to 7. An end past encoded.length makes the loop throw
         * ArrayIndexOutOfBoundsException.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int k = 0; k < end - start; k++) {
                chars[k] = (char) (encoded[start + k] ^ key);
            }
            return new String(chars);
        }

        private Factory() {
        }
    }

    /**
     * What a host resolves to before any ip config is loaded.
     */
    final class Defaults {
        private Defaults() {
        }

        public static String defaultIp() {
            // The value comes from StrategyNames, so it is fixed once that class's static block
            // has run.
            return StrategyNames.getDefaultName();
        }
    }

    /**
     * 策略名称常量。
     */
    final class StrategyNames {
        /**
         * Packed table that decode slices into names: entries 0 to 44 feed the static block and
         * entries 45 to 89 feed the field initializers, each slice with its own XOR key.
         */
        private static short[] encoded = {
                6828, 6837, 6835, 6899, 6810, 6819, 6828, 6839, 6838, 6833, 12282, 12259, 12261, 12199, 12236, 12277,
                12282, 12257, 12256, 12263, 5554, 5547, 5549, 5613, 5508, 5556, 5557, 5559, 5538, 3974, 3999, 3993,
                4059, 4016, 3968, 3969, 3971, 3990, 5898, 5899, 5896, 5903, 5915, 5890, 5914, 841, 848, 854, 790,
                895, 838, 841, 850, 851, 852, 5637, 5660, 5658, 5720, 5683, 5642, 5637, 5662, 5663, 5656, 3403, 3410,
                3412, 3348, 3453, 3405, 3404, 3406, 3419, 8090, 8067, 8069, 8135, 8108, 8092, 8093, 8095, 8074, 1136,
                1137, 1138, 1141, 1121, 1144, 1120
        };
        static final StrategyNames INSTANCE;
        /**
         * Initial values come from the second half of the table; the static block below reassigns
         * all five.
         */
        private static String sortedAltName = decode(45, 55, 800);
        private static String defaultName = decode(83, 90, 1044);
        private static String ipv4FilterName = decode(74, 83, 8179);
        private static String sortedName = decode(55, 65, 5740);
        private static String ipv6FilterName = decode(65, 74, 3362);

        public static String getSortedAltName() {
            return sortedAltName;
        }

        public static String getSortedName() {
            return sortedName;
        }

        public static String getIpv6FilterName() {
            return ipv6FilterName;
        }

        public static String getIpv4FilterName() {
            return ipv4FilterName;
        }

        public static String getDefaultName() {
            return defaultName;
        }

        /**
         * Same scheme as Factory.decode; key ^ entry gives the same char as entry ^ key.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int k = 0; k < end - start; k++) {
                chars[k] = (char) (key ^ encoded[start + k]);
            }
            return new String(chars);
        }

        private StrategyNames() {
        }

        static {
            INSTANCE = new StrategyNames();
            // Java runs static initializers in textual order, so these assignments come after the
            // field initializers above and are the values the getters return; encoded is already
            // set because its initializer comes first.
            sortedAltName = decode(0, 10, 6853);
            sortedName = decode(10, 20, 12179);
            ipv6FilterName = decode(20, 29, 5595);
            ipv4FilterName = decode(29, 38, 4079);
            defaultName = decode(38, 45, 5998);
        }
    }
}
